/*
 * Exercises SelectAudioActivity's online catalogue: a category strip over a ViewPager of song
 * pages, search within a page, downloading a song and previewing one already saved. Results arrive
 * over time, so tests poll with waitFor. waitFor advances the main looper and also sleeps in real
 * time so that work on other threads can finish. loaded() counts a page as ready once its rows
 * match and no progress dialog is showing. Glide's requested image address is read by reflection.
 */
package com.pelbebex.rapmaker;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.SingleRequest;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelbebex.rapmaker.Adapter.SonglistAPiAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    static final List<String> HIPHOP = List.of("Boom bap beat", "Old school groove", "Street corner");
    static final List<String> TRAP = List.of("808 rolls", "Heavy bass", "Night drive");
    SelectAudioActivity activity;
    File folder;

    @Before
    public void setUp() {
        TestHost.setUp();
        // songlist, catagory and the adapter's player are static, so they are reset here;
        // otherwise they would carry over from an earlier test in the same JVM.
        SelectAudioActivity.songlist.clear();
        SelectAudioActivity.catagory = null;
        SonglistAPiAdapter.mediaPlayer = new MediaPlayer();
        // This path is only computed here. Tests that need a file in it create that file
        // themselves, and the download test expects its song to land here.
        folder = new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker/onlinesong");
    }

    void open() throws InterruptedException {
        activity = TestHost.start(SelectAudioActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectAudioActivity.class));
        waitFor(() -> loaded(0, HIPHOP));
    }

    /** The page lists these songs and no load is under way (each shows a progress dialog). */
    boolean loaded(int page, List<String> songs) {
        return rows(page).equals(songs) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows 20 s of real time. Each turn moves the main looper 100 ms of fake time, then
        // sleeps 20 ms so that other threads can deliver their results.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    View page(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; a page
        // that has not been created yet gives null.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.songviewpager + ":" + position);
        return page == null ? null : page.getView();
    }

    View row(int page, int position) {
        return ((RecyclerView) page(page).findViewById(R.id.songlistrecycleview)).getChildAt(position);
    }

    /**
     * Returns an empty list while the page or its list is absent, so polling through loaded()
     * keeps waiting instead of throwing. Only rows currently attached to the RecyclerView are
     * read.
     */
    List<String> rows(int position) {
        List<String> names = new ArrayList<>();
        View page = page(position);
        RecyclerView list = page == null ? null : page.findViewById(R.id.songlistrecycleview);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_song_name)).getText().toString());
        }
        return names;
    }

    /** The address Glide was asked to show in the category strip's item. */
    String image(int position) throws Exception {
        // The strip's item view is itself the ImageView that Glide loads into.
        View item = ((RecyclerView) activity.findViewById(R.id.recycleview)).getChildAt(position);
        // Glide keeps its request on the view, so a new target over the same view returns that
        // request. Its private model field holds what was passed to load().
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(new DrawableImageViewTarget((ImageView) item).getRequest());
    }

    static int drawable(View view, int id) {
        // Robolectric records the resource id each drawable was built from, so icons can be
        // compared as R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoriesFillStripAndPagesWithTheirSongs() throws Exception {
        open();
        // The activity's token must equal the one Firebase reports for this install.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), activity.token);
        ViewPager pager = activity.findViewById(R.id.songviewpager);
        RecyclerView strip = activity.findViewById(R.id.recycleview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, strip.getChildCount());
        // The selected category shows its image from the press folder. Hiphop starts selected;
        // clicking trap moves the press image to trap and the pager to page 1.
        assertTrue(image(0).endsWith("/categories/press/hiphop.png"));
        assertTrue(image(1).endsWith("/categories/trap.png"));

        strip.getChildAt(1).performClick();
        waitFor(() -> loaded(1, TRAP));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(image(0).endsWith("/categories/hiphop.png"));
        assertTrue(image(1).endsWith("/categories/press/trap.png"));
    }

    @Test
    public void searchNarrowsListAndBackClosesItBeforeLeaving() throws Exception {
        open();
        SearchView search = page(0).findViewById(R.id.edit_search);
        search.performClick();
        // An upper-case query still matches "Old school groove", so the filter ignores case.
        search.setQuery("GROOVE", false);
        waitFor(() -> rows(0).equals(List.of("Old school groove")));

        // The first back only iconifies the search, and the full list returns; only the second
        // back finishes the activity.
        activity.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(activity.isFinishing());
        waitFor(() -> rows(0).equals(HIPHOP));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingSongDownloadsItWithProgressThenShowsUseButton() throws Exception {
        open();
        // This is where the first hiphop row's download is expected to land.
        File song = new File(folder, "boom_bap_beat.mp3");
        row(0, 0).findViewById(R.id.text_song_name).performClick();
        waitFor(() -> drawable(row(0, 0), R.id.img_downloading) == R.drawable.use_btn);
        // The saved bytes must equal the stub file at this path, which is relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/songs/hiphop/boom_bap_beat.mp3").toPath()), Files.readAllBytes(song.toPath()));
        assertEquals("100%", ((TextView) row(0, 0).findViewById(R.id.text_downloadingprogress)).getText().toString());
        assertEquals(View.INVISIBLE, row(0, 0).findViewById(R.id.relative_progess).getVisibility());
        // Only the tapped row changes; its neighbour keeps the download icon.
        assertEquals(R.drawable.download_pressed, drawable(row(0, 1), R.id.img_downloading));
    }

    @Test
    public void downloadedSongPreviewsAndNextOpensTrim() throws Exception {
        // The file is created before the activity opens, so the last hiphop row counts as
        // downloaded and its icon opens a preview.
        File song = TestHost.tone(new File(folder, "street_corner.mp3"), 440, 2);
        open();
        row(0, 2).findViewById(R.id.img_downloading).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals("Street corner", ((TextView) preview.findViewById(R.id.text_songname)).getText().toString());
        MediaPlayer player = SonglistAPiAdapter.mediaPlayer;
        assertTrue(player.isPlaying());
        preview.findViewById(R.id.preview_play_pause).performClick();
        assertFalse(player.isPlaying());
        preview.findViewById(R.id.preview_play_pause).performClick();
        assertTrue(player.isPlaying());

        // Next stops playback, closes the dialog, passes the file's absolute path to
        // TrimSongActivity as FILE_PATH and finishes the catalogue.
        preview.findViewById(R.id.preview_next).performClick();
        assertFalse(player.isPlaying());
        assertFalse(preview.isShowing());
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimSongActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), trim.getStringExtra("FILE_PATH"));
        assertTrue(activity.isFinishing());
    }
}

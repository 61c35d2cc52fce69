/*
 * Drives SonglistAPiAdapter under Robolectric, with each check binding rows into fresh holders and
 * then reading or clicking their views. Tests that need other rows replace the adapter field.
 * mediaPlayer and previewsong are static on the adapter class and outlive a test, so preview()
 * installs a new player first and the playing tests stop it at the end. Tests that play a written
 * tone or download from the content server call TestHost.setUp first.
 */
package com.pelbebex.rapmaker;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbebex.rapmaker.Adapter.SonglistAPiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SonglistAPiAdapterTest {
    /**
     * The download test compares each saved song with the file of the same name under
     * stubs/catalogue/songs/trap/.
     */
    static final String SONGS = "http://localhost:18231/songs/trap/";
    /**
     * The shown name comes from the URL's last segment: DARK_Night_ride.mp3 must read Dark night
     * ride, so the extension goes, underscores become spaces and only the first letter stays upper
     * case.
     */
    SonglistAPiAdapter adapter = new SonglistAPiAdapter(new ArrayList<>(List.of(SONGS + "DARK_Night_ride.mp3",
            SONGS + "808_rolls.mp3", SONGS + "heavy_bass.mp3")), RuntimeEnvironment.getApplication());

    /**
     * Binds every current row anew and collects its title, so the list follows the item count
     * after a filter.
     */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((TextView) row(i).itemView.findViewById(R.id.text_song_name)).getText().toString());
        }
        return names;
    }

    /**
     * Filter.filter works off the calling thread and calls the listener only after publishing, so
     * done turns true once the adapter holds the filtered list.
     */
    List<String> filter(String query) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(query, count -> done.set(true));
        CatalogueTest.waitFor(done::get);
        return names();
    }

    @Test
    public void namesShowCapitalisedWithSpacesAndFilterMatchesThemIgnoringCase() throws Exception {
        assertEquals(List.of("Dark night ride", "808 rolls", "Heavy bass"), names());
        assertEquals(List.of("Dark night ride"), filter("nIGHT"));
        assertEquals(List.of(), filter("jazz"));
        assertEquals(List.of("Dark night ride", "808 rolls", "Heavy bass"), filter(""));
    }

    @Test
    public void tappingADownloadedSongWithADotInItsNamePreviewsIt() {
        TestHost.setUp();
        // tone writes a one-second 440 Hz file under the createDirs folder, so the tapped song
        // exists on disk.
        preview(TestHost.tone(downloaded("night.drive.mp3"), 440, 1));
        // The file name has two dots, and the title Night.drive shows that only the last extension
        // is dropped.
        assertEquals("Night.drive", ((TextView) SonglistAPiAdapter.previewsong.findViewById(R.id.text_songname)).getText().toString());
        // The player is static, so if it were left playing it would still run in later tests.
        SonglistAPiAdapter.mediaPlayer.stop();
    }

    /**
     * Each call makes and binds a new holder in a bare FrameLayout parent, so a click acts on an
     * untouched view.
     */
    SonglistAPiAdapter.myholder row(int position) {
        SonglistAPiAdapter.myholder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, position);
        return row;
    }

    /** Opens the preview of a downloaded song by tapping its row; returns the play button. */
    View preview(File song) {
        SonglistAPiAdapter.mediaPlayer = new MediaPlayer();
        adapter = new SonglistAPiAdapter(new ArrayList<>(List.of(SONGS + song.getName())), RuntimeEnvironment.getApplication());
        row(0).itemView.findViewById(R.id.text_song_name).performClick();
        return SonglistAPiAdapter.previewsong.findViewById(R.id.preview_play_pause);
    }

    File downloaded(String name) {
        return new File(SonglistAPiAdapter.createDirs(RuntimeEnvironment.getApplication()), name);
    }

    @Test
    public void twoDownloadsStartedTogetherEachSaveTheirOwnSong() throws Exception {
        TestHost.setUp();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued instead of run, so both downloads start before either runs; a
        // download that took its URL or target from shared state at run time would save the wrong
        // bytes.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        adapter = new SonglistAPiAdapter(new ArrayList<>(List.of(SONGS + "808_rolls.mp3", SONGS + "heavy_bass.mp3")), RuntimeEnvironment.getApplication());
        row(0).itemView.findViewById(R.id.img_downloading).performClick();
        row(1).itemView.findViewById(R.id.img_downloading).performClick();
        tasks.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        for (String name : List.of("808_rolls.mp3", "heavy_bass.mp3")) {
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/catalogue/songs/trap/" + name).toPath()), Files.readAllBytes(downloaded(name).toPath()));
        }
    }

    @Test
    public void downloadCutOffPartwayLeavesNoSongBehind() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) {
                    // the request's headers end with a blank line
                }
                OutputStream out = socket.getOutputStream();
                // Chunked headers, then a chunk announced as 0x2000 = 8192 bytes of which only
                // 4096 are sent before the socket closes, so the client's read fails partway.
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2000\r\n".getBytes());
                out.write(new byte[4096]);
            } catch (IOException ignored) {
            }
        }).start();
        // With an inline executor the download runs during performClick on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        adapter = new SonglistAPiAdapter(new ArrayList<>(List.of("http://localhost:" + server.getLocalPort() + "/cut_off.mp3")), RuntimeEnvironment.getApplication());
        row(0).itemView.findViewById(R.id.img_downloading).performClick();
        ShadowLooper.idleMainLooper();
        server.close();
        assertFalse(downloaded("cut_off.mp3").exists());
    }

    @Test
    public void previewPlayedToTheEndPlaysAgainOnPlay() {
        TestHost.setUp();
        View play = preview(TestHost.tone(downloaded("short_beat.mp3"), 440, 1));
        // As on a device, a call the player's state does not allow is not carried out.
        shadowOf(SonglistAPiAdapter.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Two seconds of looper clock pass the end of the one-second tone, so playback completes
        // and play must start it again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(SonglistAPiAdapter.mediaPlayer.isPlaying());
        play.performClick();
        assertTrue(SonglistAPiAdapter.mediaPlayer.isPlaying());
        SonglistAPiAdapter.mediaPlayer.stop();
    }

    @Test
    public void closingThePreviewEndsItsTimer() throws Exception {
        TestHost.setUp();
        // Threads alive before the preview; the wait ends once no added thread carries the Timer-
        // prefix that java.util.Timer gives its threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        preview(TestHost.tone(downloaded("short_beat.mp3"), 440, 1));
        SonglistAPiAdapter.previewsong.findViewById(R.id.preview_cancel).performClick();
        CatalogueTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }

    @Test
    public void songThatCannotBePreparedOpensNoPreview() throws Exception {
        // A file holding only the letters ID3, with a prepare error registered for its path, so
        // preparing it throws.
        File song = Files.write(downloaded("broken_beat.mp3").toPath(), "ID3".getBytes()).toFile();
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getAbsolutePath()), new IOException("Prepare failed."));
        preview(song);
        assertFalse(SonglistAPiAdapter.previewsong.isShowing());
    }

    @Test
    public void getTimeGivesHoursMinutesSeconds() {
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s; 3599999 ms gives 00:59:59, so leftover
        // milliseconds are dropped, not rounded up.
        assertEquals("01:02:05", adapter.getTime(3725000));
        assertEquals("00:59:59", adapter.getTime(3599999));
    }
}

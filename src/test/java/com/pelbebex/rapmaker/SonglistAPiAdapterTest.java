package com.pelbebex.rapmaker;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbebex.rapmaker.Adapter.SonglistAPiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SonglistAPiAdapterTest {
    static final String SONGS = "http://localhost:18231/songs/trap/";
    SonglistAPiAdapter adapter = new SonglistAPiAdapter(new ArrayList<>(List.of(SONGS + "DARK_Night_ride.mp3",
            SONGS + "808_rolls.mp3", SONGS + "heavy_bass.mp3")), RuntimeEnvironment.getApplication());

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SonglistAPiAdapter.myholder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.text_song_name)).getText().toString());
        }
        return names;
    }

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
        TestHost.tone(new File(SonglistAPiAdapter.createDirs(RuntimeEnvironment.getApplication()), "night.drive.mp3"), 440, 1);
        adapter = new SonglistAPiAdapter(new ArrayList<>(List.of(SONGS + "night.drive.mp3")), RuntimeEnvironment.getApplication());
        SonglistAPiAdapter.myholder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.text_song_name).performClick();
        assertEquals("Night.drive", ((TextView) SonglistAPiAdapter.previewsong.findViewById(R.id.text_songname)).getText().toString());
        SonglistAPiAdapter.mediaPlayer.stop();
    }

    @Test
    public void getTimeGivesHoursMinutesSeconds() {
        assertEquals("01:02:05", adapter.getTime(3725000));
        assertEquals("00:59:59", adapter.getTime(3599999));
    }
}

/*
 * Opens TrimSongActivity on the file named in the FILE_PATH extra and checks both outcomes of
 * trimming. Success is a cut saved under Download/Rap Maker and handed to RecordAudioActivity;
 * failure is a toast with no next screen. TestHost.setUp lets the player read each tone's real
 * length.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimSongTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    TrimSongActivity open(File song) {
        return TestHost.start(TrimSongActivity.class, new Intent().putExtra("FILE_PATH", song.getPath()));
    }

    @Test
    public void cutsTheChosenPartAndOpensTheRecorder() {
        TrimSongActivity trim = open(TestHost.tone(new File(tmp.getRoot(), "beat.mp3"), 440, 6));
        // A six-second tone gives labels from 00:00 to 00:06.
        assertEquals("00:00", ((TextView) trim.findViewById(R.id.txt_start)).getText().toString());
        assertEquals("00:06", ((TextView) trim.findViewById(R.id.txt_end)).getText().toString());

        ((RangeSeekBar) trim.findViewById(R.id.trim_seekbar)).setProgress(1000, 4000);
        trim.findViewById(R.id.img_trim_done).performClick();
        Intent record = shadowOf(trim).getNextStartedActivity();
        assertEquals(RecordAudioActivity.class.getName(), record.getComponent().getClassName());
        File cut = new File(record.getStringExtra("filepathforsong"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker").getAbsolutePath(), cut.getParent());
        String seconds = TestHost.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", cut.getPath());
        assertEquals(3.0, Double.parseDouble(seconds.trim()), 0.1);
    }

    @Test
    public void failsWithAMessageAndNoNextScreen() throws Exception {
        File text = tmp.newFile("notes.mp3");
        Files.writeString(text.toPath(), "not audio");
        // A text file named .mp3 whose prepare is made to throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource(text.getPath()), new IOException("Prepare failed"));
        TrimSongActivity trim = open(text);
        assertEquals("Can't open this song", ShadowToast.getTextOfLatestToast());
        assertTrue(trim.isFinishing());
        assertNull(shadowOf(trim).getNextStartedActivity());

        File song = TestHost.tone(new File(tmp.getRoot(), "gone.mp3"), 440, 2);
        trim = open(song);
        // Deleted after opening, so the screen loaded but the cut has no input when done is
        // tapped.
        song.delete();
        trim.findViewById(R.id.img_trim_done).performClick();
        assertEquals("Failed to trim. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(trim).getNextStartedActivity());
        // A failed cut keeps the screen open, unlike the unreadable song, which closes it.
        assertFalse(trim.isFinishing());
    }
}

/*
 * Checks FirstActivity's list of saved mixes. Empty files with chosen modification times are
 * placed in Download/Rap Maker. Only the RapBeatMaker_*.mp3 files may be listed, newest first. A
 * row must open AudioPlayerActivity, and the make-rap button must open SelectAudioActivity. file()
 * and texts() are shared with PhoneStorageTest.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void listsSavedMixesNewestFirstAndOpensThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker");
        long now = System.currentTimeMillis();
        // These times give the order 2 (now), 3 (now minus 30 s), 1 (now minus 60 s). Trim_4 and
        // the .wav file are just as new but must be left out, one by prefix and one by extension.
        file(folder, "RapBeatMaker_1.mp3", now - 60000);
        File newest = file(folder, "RapBeatMaker_2.mp3", now);
        file(folder, "RapBeatMaker_3.mp3", now - 30000);
        file(folder, "Trim_4.mp3", now);
        file(folder, "RapBeatMaker_5.wav", now);
        FirstActivity home = TestHost.start(FirstActivity.class, new Intent());
        // Runs the work queued on the main looper during start, so the list is filled.
        shadowOf(home.getMainLooper()).idle();

        RecyclerView list = home.findViewById(R.id.recycle_songs);
        assertEquals(List.of("RapBeatMaker_2.mp3", "RapBeatMaker_3.mp3", "RapBeatMaker_1.mp3"), texts(list, R.id.song_name));
        list.getChildAt(0).findViewById(R.id.liner_backgreound).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), play.getStringExtra("pathofsong"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the button ignores taps in its first second
        home.findViewById(R.id.img_make_rap).performClick();
        assertEquals(SelectAudioActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Creates the folder if needed, then an empty file, then stamps its modification time; returns
     * the file.
     */
    static File file(File folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        folder.mkdirs();
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    /**
     * Reads the text of the given view id from each attached row, in layout order.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}

/*
 * Tests RecordAudioActivity, which keeps lyrics and records a take over a beat. open() creates the
 * beat at a chosen length through TestHost.tone and starts the activity with it as
 * filepathforsong. record() confirms the headphone dialog and waits out the 4 s countdown, after
 * which the beat plays and the recording file is set. A take ends either on a second tap or when
 * the beat runs out, and both endings must open BeatEditActivity with the voice and beat paths.
 */
package com.pelbebex.rapmaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
    File beat;

    @Before
    public void setUp() {
        TestHost.setUp();
        // Every test uses this same path; open() passes it to TestHost.tone with the length each
        // test needs.
        beat = new File(Environment.getExternalStorageDirectory(), "onlinesong/beat.mp3");
    }

    ActivityController<RecordAudioActivity> controller;

    RecordAudioActivity open(double beatSeconds) {
        TestHost.tone(beat, 220, beatSeconds);
        controller = Robolectric.buildActivity(RecordAudioActivity.class, new Intent().putExtra("filepathforsong", beat.getPath())).setup();
        return controller.get();
    }

    @Test
    public void lyricsShowSaveRefuseEmptyAndClear() {
        // Lyrics are stored in the "lyrics" preferences file under the key "lyrics". A value is
        // seeded before the activity opens so that loading can be checked.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lyrics", Context.MODE_PRIVATE);
        prefs.edit().putString("lyrics", "old verse").commit();
        RecordAudioActivity activity = open(1);
        EditText text = activity.findViewById(R.id.edit_rhyming);
        assertEquals("old verse", text.getText().toString());

        text.setText("new verse");
        activity.findViewById(R.id.img_save).performClick();
        assertEquals("new verse", prefs.getString("lyrics", null));

        // An empty text is refused with a toast, and the stored verse stays in place.
        text.setText("");
        activity.findViewById(R.id.img_save).performClick();
        assertEquals("Please Enter Lyrics", ShadowToast.getTextOfLatestToast());
        assertEquals("new verse", prefs.getString("lyrics", null));

        text.setText("draft");
        activity.findViewById(R.id.img_clear).performClick();
        // Clearing completes only after the main looper runs. Then the field is empty, and the key
        // is removed rather than set to an empty string.
        ShadowLooper.idleMainLooper();
        assertEquals("", text.getText().toString());
        assertFalse(prefs.contains("lyrics"));
    }

    /** Taps record, confirms the headphone dialog and runs the 4 s countdown; returns the voice file. */
    File record(RecordAudioActivity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.imng_recoding).performClick();
        Dialog headphones = ShadowDialog.getLatestDialog();
        headphones.findViewById(R.id.img_ok_headphone).performClick();
        // At 3.9 s the beat is silent and there is no file yet; at 4 s both must appear.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertNull(activity.recordingFile);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(beat.getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        File voice = activity.recordingFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker/rocodingaudio"), voice.getParentFile());
        // Fills the take at the activity's path with a 2 s TestHost.tone and returns that file.
        return TestHost.tone(voice, 440, 2);
    }

    @Test
    public void secondTapStopsAndOpensBeatEdit() throws Exception {
        RecordAudioActivity activity = open(10);
        File voice = record(activity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds into the take, the activity's count reads 3.
        assertEquals(3, activity.count);
        activity.findViewById(R.id.imng_recoding).performClick();
        // The second tap ends the take. The next screen gets the voice as songpath and the beat as
        // audiopath, playback stops and the recorder finishes.
        Intent next = TestHost.waitForStart(activity, 5);
        assertEquals(BeatEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(voice.getPath(), next.getStringExtra("songpath"));
        assertEquals(beat.getPath(), next.getStringExtra("audiopath"));
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headphoneDialogClosedWithoutOkLetsTheNextTapStartAgain() {
        RecordAudioActivity activity = open(10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.imng_recoding).performClick();
        Dialog headphones = ShadowDialog.getLatestDialog();
        // The dialog is cancelled rather than confirmed. A later tap must then show a new dialog
        // and start no activity.
        headphones.cancel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.imng_recoding).performClick();
        assertNotSame(headphones, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheCountdownStartsNoTake() {
        RecordAudioActivity activity = open(10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.imng_recoding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_ok_headphone).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The activity is destroyed 2 s into the 4 s countdown. Idling 3 s more passes the
        // countdown's end, and no recording file may appear.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(activity.recordingFile);
    }

    @Test
    public void beatEndStopsAndOpensBeatEdit() throws Exception {
        // A 2 s beat with no second tap: the beat ending alone must end the take and open
        // BeatEditActivity, which is waited for with a limit of 10.
        RecordAudioActivity activity = open(2);
        File voice = record(activity);
        Intent next = TestHost.waitForStart(activity, 10);
        assertEquals(BeatEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(voice.getPath(), next.getStringExtra("songpath"));
        assertEquals(beat.getPath(), next.getStringExtra("audiopath"));
        assertTrue(activity.isFinishing());
    }
}

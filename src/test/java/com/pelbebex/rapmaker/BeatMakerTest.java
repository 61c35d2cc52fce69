/*
 * Drives BeatMakerActivity under Robolectric, passing two TestHost.tone files as the beat
 * (audiopath) and the voice (songpath) with an audio_duration of 1000. start() keeps the
 * controller so that tests can run lifecycle steps later. Each test then checks the two players'
 * shadow states and volumes and what back navigation starts.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeatMakerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These are recreated in tmp for each test, and JUnit deletes that folder afterwards, so no
     * test sees another test's files.
     */
    File beat, voice;

    @Before
    public void setUp() {
        TestHost.setUp();
        beat = TestHost.tone(new File(tmp.getRoot(), "beat.mp3"), 440, 3);
        voice = TestHost.tone(new File(tmp.getRoot(), "voice.wav"), 660, 3);
    }

    ActivityController<BeatMakerActivity> controller;

    /**
     * setup() runs create, start and resume, so both players exist and are already playing when
     * this returns.
     */
    BeatMakerActivity start() {
        controller = Robolectric.buildActivity(BeatMakerActivity.class, new Intent(RuntimeEnvironment.getApplication(), BeatMakerActivity.class)
                .putExtra("audiopath", beat.getPath()).putExtra("songpath", voice.getPath()).putExtra("audio_duration", 1000)).setup();
        return controller.get();
    }

    void assertState(ShadowMediaPlayer.State state, MediaPlayer... players) {
        for (MediaPlayer player : players) {
            assertEquals(state, shadowOf(player).getState());
        }
    }

    /**
     * The flag is checked with a mask rather than by equality, so other flags on the home intent
     * do not fail the test.
     */
    void assertBackGoesHome(BeatMakerActivity activity) {
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void playsBothUntilTheDurationWithAVolumeEach() {
        BeatMakerActivity activity = start();
        assertEquals(beat.getPath(), TestHost.pathOf(shadowOf(activity.mediaPlayer1).getDataSource()));
        assertEquals(voice.getPath(), TestHost.pathOf(shadowOf(activity.mediaPlayer2).getDataSource()));
        // The test pins the resulting volumes, not a formula. After 90 on recodingsong and 50 on
        // music, the beat player sits at 0.5 and the voice player at 0.15. Moving music to 100
        // then puts the voice player at 1.
        activity.recodingsong.setProgress(90);
        activity.music.setProgress(50);
        assertEquals(0.5f, shadowOf(activity.mediaPlayer1).getLeftVolume(), 0.01f);
        assertEquals(0.15f, shadowOf(activity.mediaPlayer2).getLeftVolume(), 0.01f);
        activity.music.setProgress(100);
        assertEquals(1f, shadowOf(activity.mediaPlayer2).getLeftVolume(), 0f);
        // At 900 ms of the 1000 ms duration both players are still playing; another 200 ms crosses
        // the limit and both must be stopped.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertState(ShadowMediaPlayer.State.STARTED, activity.mediaPlayer1, activity.mediaPlayer2);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertState(ShadowMediaPlayer.State.STOPPED, activity.mediaPlayer1, activity.mediaPlayer2);
        assertBackGoesHome(activity);
    }

    @Test
    public void backWhilePlayingStopsBoth() {
        BeatMakerActivity activity = start();
        assertBackGoesHome(activity);
        assertState(ShadowMediaPlayer.State.STOPPED, activity.mediaPlayer1, activity.mediaPlayer2);
    }

    @Test
    public void leavingReleasesBothPlayers() {
        BeatMakerActivity activity = start();
        // Runs the full teardown, then idles 2 s so callbacks posted earlier also run. Both
        // players must end in END, MediaPlayer's state after release().
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertState(ShadowMediaPlayer.State.END, activity.mediaPlayer1, activity.mediaPlayer2);
    }
}

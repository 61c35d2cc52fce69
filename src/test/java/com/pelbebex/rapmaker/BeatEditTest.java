/*
 * Robolectric tests of BeatEditActivity running the real BASS engine on generated beat and voice
 * files. They check that the effect switches attach and detach BASS effects and that taps on the
 * seek bars reach effect parameters and track volumes. They also check that streams are freed when
 * the screen closes and that switches still work after recreation. Other tests cover voice
 * profiles, saving a real mp3 mix, and how a missing or unreadable voice file is handled. Files
 * written by the save tests are checked with ffprobe and ffmpeg run through TestHost.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.pelbebex.rapmaker.AllFragment.DuetFragment;
import com.pelbebex.rapmaker.AllFragment.EqualizerFragment;
import com.pelbebex.rapmaker.AllFragment.ReverbFragment;
import com.pelbebex.rapmaker.AllFragment.VoiceChangerFragment;
import com.pelbebex.rapmaker.modelClass.AudioProfile;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeatEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File beat, voice;
    BeatEditActivity activity;
    ActivityController<BeatEditActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The adapter is static, so it is reset here; otherwise idleUntil could see the previous
        // test's load and not wait for this one.
        VoiceChangerFragment.superHero_adapter = null;
        beat = TestHost.tone(tmp.newFile("beat.mp3"), 220, 3);
        voice = TestHost.tone(tmp.newFile("voice.mp3"), 440, 2);
    }

    @After
    public void tearDown() {
        // Playback and scheduled work are stopped, so they do not run into the next test.
        if (activity != null) {
            activity.pauseAllEvents();
        }
    }

    /**
     * The beat goes in as "audiopath" and the voice as "songpath". The controller is kept for the
     * lifecycle tests.
     */
    BeatEditActivity open(String voicePath) {
        controller = Robolectric.buildActivity(BeatEditActivity.class, new Intent().putExtra("audiopath", beat.getPath()).putExtra("songpath", voicePath)).setup();
        activity = controller.get();
        return activity;
    }

    <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the requested type; the AssertionError names the missing
        // type, so a wrong layout fails clearly.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A down and an up at the same point and time form a tap, which moves the nearest thumb to
     * that spot.
     */
    static void touch(View bar, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Polls for up to 10 seconds, advancing main-looper time and also sleeping real time so
     * background threads can finish.
     */
    void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void effectsAndVolumesReachBass() throws Exception {
        open(voice.getPath());
        assertFalse(activity.isFinishing());
        View eq = fragment(EqualizerFragment.class).getView();
        View reverb = fragment(ReverbFragment.class).getView();
        View duet = fragment(DuetFragment.class).getView();

        eq.findViewById(R.id.LowPassSwitch).performClick();
        reverb.findViewById(R.id.reverbSwitch).performClick();
        duet.findViewById(R.id.chrousSwitch).performClick();
        // BASS_FXSetParameters succeeds only on a live effect handle, so true here means each
        // effect was attached.
        assertTrue(BASS.BASS_FXSetParameters(activity.lowPassHandle, activity.biQuadLowPass));
        assertTrue(BASS.BASS_FXSetParameters(activity.reverbHandle, activity.freeverb));
        assertTrue(BASS.BASS_FXSetParameters(activity.chorusHandle, activity.chorus));

        View reverbSeek = reverb.findViewById(R.id.reverbSeek);
        ((RangeSeekBar) reverbSeek).setProgress(75);
        // Setting progress from code leaves the room size at 0.5; only the tap at the right end
        // moves it, to 2.
        assertEquals(0.5f, activity.freeverb.fRoomSize, 0f);
        touch(reverbSeek, reverbSeek.getWidth(), reverbSeek.getHeight() / 2f);
        assertEquals(2f, activity.freeverb.fRoomSize, 0f);
        View center = eq.findViewById(R.id.lowPassfCenterSeek);
        touch(center, center.getWidth(), center.getHeight() / 2f);
        // The low-pass centre tops out 2 below half of 44100, which is 22048.
        assertEquals(44100 / 2 - 2, activity.biQuadLowPass.fCenter, 0f);
        View depth = duet.findViewById(R.id.fDepth);
        touch(depth, 0, depth.getHeight() / 2f);
        assertEquals(0f, activity.chorus.fDepth, 0f);

        View beatBar = activity.findViewById(R.id.beatSeekBar);
        View voiceBar = activity.findViewById(R.id.voiceOneSeekbar);
        touch(beatBar, beatBar.getWidth() / 2f, 0);
        // The volume bars read the y position. Per the assertions, the top gives 1 for the beat
        // and the bottom gives 0 for the voice.
        touch(voiceBar, voiceBar.getWidth() / 2f, voiceBar.getHeight());
        assertEquals(1f, activity.beatVolume, 0f);
        assertEquals(0f, activity.voiceVolume, 0f);

        eq.findViewById(R.id.LowPassSwitch).performClick();
        reverb.findViewById(R.id.reverbSwitch).performClick();
        duet.findViewById(R.id.chrousSwitch).performClick();
        // After switching off, the same handles are rejected, so each effect was removed rather
        // than just muted.
        assertFalse(BASS.BASS_FXSetParameters(activity.lowPassHandle, activity.biQuadLowPass));
        assertFalse(BASS.BASS_FXSetParameters(activity.reverbHandle, activity.freeverb));
        assertFalse(BASS.BASS_FXSetParameters(activity.chorusHandle, activity.chorus));

        // High pass goes on both tracks and comes off both.
        eq.findViewById(R.id.highPassSwitch).performClick();
        eq.findViewById(R.id.highPassSwitch).performClick();
        assertFalse(BASS.BASS_FXSetParameters(activity.highPassHandle, activity.biQuadHighPass));
        // A new effect handle is taken on chan1, and every smaller handle number must fail to
        // remove. So none of the effects set earlier is still on that channel.
        int fresh = BASS.BASS_ChannelSetFX(activity.chan1, BASS_FX.BASS_FX_BFX_BQF, 0);
        for (int fx = 1; fx < fresh; fx++) {
            assertFalse(BASS.BASS_ChannelRemoveFX(activity.chan1, fx));
        }
    }

    @Test
    public void leavingFreesTheStreams() {
        open(voice.getPath());
        // After destroy, BASS returns -1 for the length of a freed handle; all three handles, for
        // both tracks and the mixer, must be gone.
        controller.pause().stop().destroy();
        for (int stream : new int[]{activity.chan1, activity.chan2, activity.mixerChannel}) {
            assertEquals(-1, BASS.BASS_ChannelGetLength(stream, BASS.BASS_POS_BYTE));
        }
    }

    @Test
    public void filterSwitchesStillWorkAfterTheScreenIsRecreated() {
        open(voice.getPath());
        fragment(EqualizerFragment.class).getView().findViewById(R.id.LowPassSwitch).performClick();
        // The recreated activity starts with its filters off. The asserts check that the restored
        // fragments' clicks reach the new instance, not the destroyed one.
        activity = controller.recreate().get();
        fragment(EqualizerFragment.class).getView().findViewById(R.id.LowPassSwitch).performClick();
        fragment(ReverbFragment.class).getView().findViewById(R.id.reverbSwitch).performClick();
        assertTrue(activity.isLowPassEnabled);
        assertTrue(activity.isFreeverbEnabled);
    }

    @Test
    public void voiceProfilesLoadAndApply() throws Exception {
        open(voice.getPath());
        // Profiles load off the main thread, so the test waits until the adapter appears.
        idleUntil(() -> VoiceChangerFragment.superHero_adapter != null);
        List<AudioProfile> profiles = VoiceChangerFragment.superHero_adapter.getList();
        String[][] expected = {{"robot", "Robot"}, {"giant", "Giant"}, {"chipmunk", "Chipmunk"}, {"echo", "Echo"}};
        assertEquals(expected.length, profiles.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], profiles.get(i).getId());
            assertEquals(expected[i][1], profiles.get(i).getTitle());
        }
        // The id under "" is also read as the dx8 chorus object: that throws, and the effects and
        // pitch after it are never read.
        assertNull(profiles.get(1).getDx8Parameq());
        // Because reading stops early, the tempo pitch keeps its default of 0.
        assertEquals(0f, profiles.get(1).getTempoPitch(), 0f);

        View changer = fragment(VoiceChangerFragment.class).getView();
        changer.findViewById(R.id.voiceChangeSwitch).performClick();
        RecyclerView list = changer.findViewById(R.id.superhero_list);
        idleUntil(() -> list.getChildCount() > 1);
        // Rows bind asynchronously; the second row is clicked once it exists, and the active
        // profile must be that exact object.
        list.getChildAt(1).performClick();
        assertTrue(activity.isVoiceChangeEnabled);
        assertSame(profiles.get(1), activity.currentAudioProfile);
    }

    @Test
    public void saveMixesVoiceOverBeatIntoMp3() throws Exception {
        open(voice.getPath());
        // On this screen img_trim_done is the save button.
        activity.findViewById(R.id.img_trim_done).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker");
        // The mix is made off the main thread: it is written while the main looper stands still.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (folder.list((dir, name) -> name.startsWith("RapBeatMaker_")).length == 0) {
            assertTrue("no mix written", System.nanoTime() < end);
            Thread.sleep(50);
        }
        // The player screen must receive the new mix's path as "pathofsong", and the file must sit
        // directly in the Rap Maker folder.
        Intent next = TestHost.waitForStart(activity, 60);
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        File mix = new File(next.getStringExtra("pathofsong"));
        assertEquals(folder, mix.getParentFile());
        assertTrue(mix.getName().matches("RapBeatMaker_\\d+\\.mp3"));
        // ffprobe prints "format_name,duration" as one CSV line; the duration is allowed 0.1 s of
        // tolerance.
        String[] probe = TestHost.run("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration", "-of", "csv=p=0", mix.getPath()).trim().split(",");
        assertEquals("mp3", probe[0]);
        assertEquals(2.0, Double.parseDouble(probe[1]), 0.1);

        File[] rendered = new File(folder, "tempaudio").listFiles();
        // Exactly one intermediate render is kept in tempaudio. Its RIFF and WAVE markers sit at
        // byte offsets 0 and 8, as in every WAV header.
        assertEquals(1, rendered.length);
        byte[] header = Files.readAllBytes(rendered[0].toPath());
        assertEquals("RIFF", new String(header, 0, 4));
        assertEquals("WAVE", new String(header, 8, 4));
    }

    @Test
    public void highPassIsSavedOnTheBeatAsItPlays() throws Exception {
        open(voice.getPath());
        View eq = fragment(EqualizerFragment.class).getView();
        eq.findViewById(R.id.highPassSwitch).performClick();
        ((RangeSeekBar) eq.findViewById(R.id.highPassSeek)).setProgress(20);
        ((RangeSeekBar) activity.findViewById(R.id.voiceOneSeekbar)).setProgress(0);
        activity.findViewById(R.id.img_trim_done).performClick();
        Intent next = TestHost.waitForStart(activity, 60);
        // Gain 0.5 and amix's halving leave the beat 12 dB down; the 20 dB shelf from 100 Hz lifts
        // its 220 Hz tone above where it started.
        assertTrue(meanVolume(next.getStringExtra("pathofsong")) > meanVolume(beat.getPath()));
    }

    static double meanVolume(String path) {
        // ffmpeg's volumedetect filter prints mean_volume while decoding to a null output; the
        // assertion fails if that line is missing.
        Matcher m = Pattern.compile("mean_volume: (\\S+) dB").matcher(TestHost.run("ffmpeg", "-i", path, "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void voiceGoneBeforeSaveEndsTheSaveWithAMessage() throws Exception {
        open(voice.getPath());
        // The voice is removed after the screen opened it, so only the save step hits the missing
        // file.
        assertTrue(voice.delete());
        activity.findViewById(R.id.img_trim_done).performClick();
        idleUntil(() -> !activity.savingdailog.isShowing());
        assertEquals("Failed to save.Please try again", ShadowToast.getTextOfLatestToast());
        // No screen may start after a failed save.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void voiceThatCannotBeOpenedClosesTheScreen() throws Exception {
        // Both a missing file and a text file with an mp3 name must close the screen at once.
        assertTrue(open(new File(tmp.getRoot(), "missing.mp3").getPath()).isFinishing());
        File text = tmp.newFile("notes.mp3");
        Files.write(text.toPath(), "not audio".getBytes());
        assertTrue(open(text.getPath()).isFinishing());
    }
}

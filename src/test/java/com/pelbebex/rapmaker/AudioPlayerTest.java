/*
 * Robolectric tests of AudioPlayerActivity: sharing a mix as a content URI, deleting only after a
 * yes, shutting down timers and the player on close, keeping a pause across a background trip, and
 * the time format. Media files are generated by TestHost, and a fake media provider records rows
 * so deletions can be counted.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void sharesAndDeletesAMix() throws Exception {
        TestHost.setUp();
        // Registered under the "media" authority, so the activity's MediaStore calls reach this
        // provider and its rows list.
        PhoneStorageTest.Media media = Robolectric.setupContentProvider(PhoneStorageTest.Media.class, "media");
        File mix = media.add(TestHost.tone(new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker/RapBeatMaker_1.mp3"), 440, 1));
        AudioPlayerActivity player = TestHost.start(AudioPlayerActivity.class, new Intent().putExtra("pathofsong", mix.getPath()));
        // Advancing a second of main-looper time lets the player prepare and its first updates
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        player.findViewById(R.id.share).performClick();
        // A chooser wraps the ACTION_SEND intent; the inner intent carries the stream.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.pelbebex.rapmaker", stream.getAuthority());
        // The shared URI must resolve through the app's own provider and report the mix's real
        // name and size.
        try (Cursor shared = player.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(mix.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(mix.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        player.findViewById(R.id.delete).performClick();
        // "No" must leave the file, its media row and the screen untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        assertTrue(mix.exists());
        assertEquals(1, media.rows.size());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.delete).performClick();
        // "Yes" removes both the file and the row, then finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertFalse(mix.exists());
        assertEquals(0, media.rows.size());
        assertTrue(player.isFinishing());
    }

    /**
     * setup runs create, start and resume. A different file name from the share test keeps the two
     * tests' files apart.
     */
    ActivityController<AudioPlayerActivity> open() {
        TestHost.setUp();
        File mix = TestHost.tone(new File(Environment.getExternalStorageDirectory(), "Download/Rap Maker/RapBeatMaker_2.mp3"), 440, 1);
        return Robolectric.buildActivity(AudioPlayerActivity.class, new Intent().putExtra("pathofsong", mix.getPath())).setup();
    }

    /**
     * java.util.Timer names its threads "Timer-N", so this counts live timer threads.
     */
    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void closingStopsItsTimersAndReleasesThePlayer() throws Exception {
        // The baseline is taken first, because threads left by earlier tests also count.
        long timers = timerThreads();
        ActivityController<AudioPlayerActivity> screen = open();
        AudioPlayerActivity player = screen.get();
        TextView time = player.findViewById(R.id.txt_song_current_duration);
        screen.pause().stop().destroy();
        // The label is blanked after destroy, so any tick still running would write a time back
        // into it.
        time.setText("");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The real sleep gives a timer thread time to fire or exit; END means release was called
        // on the player.
        Thread.sleep(600);
        assertEquals("", time.getText().toString());
        assertEquals(timers, timerThreads());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void aPausedSongStaysPausedWhenTheScreenReturns() {
        ActivityController<AudioPlayerActivity> screen = open();
        AudioPlayerActivity player = screen.get();
        // After setup the song is playing, so this click pauses it.
        player.findViewById(R.id.img_play_pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        // A full stop and restart cycle must not resume a song the user paused.
        screen.pause().stop().restart().start().resume();
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void formatsTimeAsHoursMinutesSeconds() {
        // get without setup skips onCreate; getTime needs no views.
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class).get();
        assertEquals("00:00:59", player.getTime(59999));
        assertEquals("01:02:05", player.getTime(3725000));
        // 59999 ms truncates to 59 s, and hours do not wrap, so 100 hours prints as "100:00:00".
        assertEquals("100:00:00", player.getTime(360000000));
    }
}

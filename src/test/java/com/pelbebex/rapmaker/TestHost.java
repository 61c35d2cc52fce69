package com.pelbebex.rapmaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app in the tests: the content server stand-in, the media durations an
 * Android MediaPlayer would read, audio files, and a wait that runs the main looper.
 */
public class TestHost {

    public static void setUp() {
        ContentServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String path = Uri.decode(pathOf(dataSource).replaceFirst("^file://", ""));
            if (!new File(path).exists()) {
                return null;
            }
            String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
            return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds) * 1000), 0);
        });
    }

    static String pathOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a sine tone of the given length with ffmpeg, in the format the file name asks for.
     */
    public static File tone(File file, int hz, double seconds) {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds, file.getPath());
        return file;
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + ": " + out);
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (and its clock) until the activity has started another one, or fails
     * after the given seconds. Work on other threads (network, FFmpeg) goes on meanwhile.
     */
    public static Intent waitForStart(Activity activity, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.nanoTime() > end) {
                throw new AssertionError("nothing started by " + activity.getClass().getSimpleName());
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return next;
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}

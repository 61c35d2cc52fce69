/*
 * Prepares a MediaPlayer on the song and binds a range seek bar spanning its whole length in
 * milliseconds; the bar's callbacks keep startMs and endMs and the time labels current. Play seeks
 * to startMs and posts pauseAtEnd after the range length, and every pause path cancels that post.
 * Done calls FFmpeg synchronously on the calling thread, then moves on or stays with a message.
 * The player is paused in onPause and released in onDestroy.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Picks the part of FILE_PATH to rap over, cuts it with FFmpeg and hands the cut file to
 * RecordAudioActivity as filepathforsong.
 */
public class TrimSongActivity extends AppCompatActivity {
    ImageView img_back, img_trim_done, img_play_pause;
    TextView header_text, songname, txt_start, txt_end;
    RangeSeekBar trim_seekbar;
    /**
     * Created with the activity and released in onDestroy; it must not be touched after that.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run on the
     * main looper.
     */
    Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks in pause can cancel exactly the auto-stop that play
     * posted.
     */
    Runnable pauseAtEnd = this::pause;
    String filepath;
    /**
     * The chosen part, in milliseconds of the song.
     */
    int startMs, endMs;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_song);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadBanner();

        img_back = findViewById(R.id.img_back);
        img_trim_done = findViewById(R.id.img_trim_done);
        img_play_pause = findViewById(R.id.img_play_pause);
        header_text = findViewById(R.id.header_text);
        songname = findViewById(R.id.songname);
        txt_start = findViewById(R.id.txt_start);
        txt_end = findViewById(R.id.txt_end);
        trim_seekbar = findViewById(R.id.trim_seekbar);
        header_text.setText("Trim Song");

        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(findViewById(R.id.tool_bar_header), 1080, 150, true);
        HelperResizer.setSize(img_back, 90, 90, true);
        HelperResizer.setSize(img_trim_done, 90, 90, true);
        HelperResizer.setSize(img_play_pause, 158, 158, true);

        filepath = getIntent().getStringExtra("FILE_PATH");
        songname.setText(new File(filepath).getName());
        // If opening fails, the screen finishes before the seek bar is set up; onDestroy still
        // releases the unprepared player.
        try {
            mediaPlayer.setDataSource(filepath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Toast.makeText(this, "Can't open this song", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        trim_seekbar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_RANGE);
        // Values are milliseconds; a 3:30 song gives a range of 0 to 210000.
        trim_seekbar.setRange(0, mediaPlayer.getDuration());
        trim_seekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The float thumb positions are truncated to whole milliseconds.
                startMs = (int) leftValue;
                endMs = (int) rightValue;
                txt_start.setText(getTime(startMs));
                txt_end.setText(getTime(endMs));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Playback stops when a thumb is grabbed, so the pending auto-stop cannot fire
                // against a range that is changing.
                pause();
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
        trim_seekbar.setProgress(0, mediaPlayer.getDuration());

        img_back.setOnClickListener(v -> onBackPressed());
        // Play always starts at the chosen start and stops at the chosen end.
        img_play_pause.setOnClickListener(v -> {
            // The stop delay is wall-clock time, not player position. For a range of 30000 to
            // 45000, play seeks to 30000 and pause runs after 15000 ms.
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                mediaPlayer.seekTo(startMs);
                mediaPlayer.start();
                img_play_pause.setImageResource(R.drawable.pause_button);
                handler.postDelayed(pauseAtEnd, endMs - startMs);
            }
        });
        img_trim_done.setOnClickListener(v -> trim());
    }

    private void trim() {
        // Playback is stopped before the cut, since FFmpeg.execute blocks this thread until it
        // finishes.
        pause();
        String folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? BeatEditActivity.createDirs(this)
                : BeatEditActivity.creatsDirsbelow10(getResources().getString(R.string.app_name));
        // The millisecond timestamp keeps each cut's name distinct.
        String trimmed = folder + "/Trim_" + System.currentTimeMillis() + ".mp3";
        // Times go in seconds as decimals: startMs 30500 becomes "30.5", and a 15000 ms length
        // becomes "15.0". -ss placed before -i seeks the input, and -y overwrites any existing
        // file.
        int rc = FFmpeg.execute(new String[]{"-y", "-ss", String.valueOf(startMs / 1000f), "-i", filepath,
                "-t", String.valueOf((endMs - startMs) / 1000f), trimmed});
        if (rc == Config.RETURN_CODE_SUCCESS) {
            Intent intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("filepathforsong", trimmed);
            startActivity(intent);
            // The trim screen finishes after handing off, so back from recording skips it. On
            // failure the user stays here to try again.
            finish();
        } else {
            Toast.makeText(this, "Failed to trim. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void pause() {
        // Also callable when idle: it always cancels the pending stop and resets the icon.
        handler.removeCallbacks(pauseAtEnd);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        img_play_pause.setImageResource(R.drawable.play_button);
    }

    static String getTime(int ms) {
        // Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops audio and any pending auto-stop.
        pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_trimSong);
        adContainerView.addView(adView);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
        adView.setAdSize(adSize);
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}

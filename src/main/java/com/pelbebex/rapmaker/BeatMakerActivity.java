/*
 * Plays a recording and a backing song together, from the "audiopath" and "songpath" extras, each
 * with its own 0 to 100 volume slider, and stops both once "audio_duration" milliseconds have
 * passed. Both players start in onCreate, a Handler holds the timed stop, and onDestroy cancels
 * that stop before releasing both. Going back stops playback and opens FirstActivity.
 */
package com.pelbebex.rapmaker;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class BeatMakerActivity extends AppCompatActivity {
    String TAG = "BEATMAKERACTIVITY";
    SeekBar recodingsong;
    SeekBar music;
    AudioManager audioManager;
    MediaPlayer mediaPlayer1 = new MediaPlayer();
    MediaPlayer mediaPlayer2 = new MediaPlayer();
    Handler handler;

    /**
     * Top of both sliders' range, and the base of the logarithm in the volume curve.
     */
    private static final int MAX_VOLUME = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_maker);
        recodingsong = findViewById(R.id.recodingsong);
        music = findViewById(R.id.music);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        recodingsong.setMax(MAX_VOLUME);
        // Both sliders start at the stream volume scaled to 0 to 100 with integer division: 10 of
        // 15 gives 1000 / 15 = 66. The listeners are attached afterwards, so these starting
        // positions do not change either player's volume.
        recodingsong.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * MAX_VOLUME / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        music.setMax(MAX_VOLUME);
        music.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * MAX_VOLUME / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        Log.d(TAG, "onCreate: max" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * MAX_VOLUME / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        recodingsong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Map the linear slider position to a logarithmic volume.
                final float volume = (float) (1 - (Math.log(Math.max(1, MAX_VOLUME - progress)) / Math.log(MAX_VOLUME)));
                Log.d(TAG, "onProgressChanged: " + volume);
                // Sample values: progress 0 gives volume 0, 50 gives about 0.15, 90 gives 0.5 and
                // 99 and 100 give 1.0. Low slider positions change loudness only slightly.
                mediaPlayer1.setVolume(volume, volume);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same curve as the recording slider, applied to the song player; progress 75
                // gives 1 - log 25 / log 100, about 0.30.
                final float volume = (float) (1 - (Math.log(Math.max(1, MAX_VOLUME - progress)) / Math.log(MAX_VOLUME)));
                Log.d(TAG, "onProgressChanged:music " + volume);
                mediaPlayer2.setVolume(volume, volume);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each player is loaded in its own try, so an IOException on one file leaves the other
        // playing; prepare blocks until the file is ready.
        try {
            mediaPlayer1.reset();
            mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer1.setDataSource(getIntent().getStringExtra("audiopath"));
            mediaPlayer1.prepare();
            mediaPlayer1.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer2.reset();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer2.setDataSource(getIntent().getStringExtra("songpath"));
            mediaPlayer2.prepare();
            mediaPlayer2.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stop both players once the recorded audio's duration has elapsed.
        handler = new Handler();
        // A missing "audio_duration" extra gives -1, and Handler treats a negative delay as 0, so
        // both players would stop right after starting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaPlayer1.stop();
                mediaPlayer2.stop();
            }
        }, getIntent().getIntExtra("audio_duration", -1));

    }

    /**
     * super is not called, so this activity is not finished here; with CLEAR_TOP, an existing
     * FirstActivity in the task has the activities above it, this one included, cleared.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer1.isPlaying()) {
            mediaPlayer1.stop();
        }
        if (mediaPlayer2.isPlaying()) {
            mediaPlayer2.stop();
        }
        Intent intent = new Intent(BeatMakerActivity.this, FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The stop must not run on released players.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer1.release();
        mediaPlayer2.release();
        super.onDestroy();
    }
}

/*
 * Plays one audio file, named by the "pathofsong" extra, with a play and pause toggle, a seek bar,
 * elapsed and total time, share and delete buttons, and an adaptive banner ad. A single
 * MediaPlayer serves every callback: playmedia loads and starts it in onCreate, a Timer and a
 * main-thread Handler poll its position, onPause and onResume pause and resume it through
 * playOnResume, and onDestroy stops the polling before releasing it. Leaving through onBackPressed
 * may show an interstitial first.
 */
package com.pelbebex.rapmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.pelbebex.rapmaker.modelClass.SongModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AudioPlayerActivity extends AppCompatActivity {
    AdView adView;
    private FrameLayout adContainerView;
    InterstitialAd interstitialAd;

    String TAG = "MY_CREATION_PLAY_ACTIVTY";
    ImageView img_back;
    TextView header_text;
    TextView songname;
    TextView txt_song_current_duration;
    TextView song_max_durationl;
    ImageView img_play_pause;
    ImageView delete;
    ImageView share;

    /**
     * Lives as long as the activity; once onDestroy releases it, it must not be touched, which is
     * why the timer and handler are stopped first.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    Timer seekTimer;
    android.os.Handler handlercurenttime;
    /**
     * Set in onPause to whether audio was playing, and read in onResume to decide whether to
     * restart it.
     */
    boolean playOnResume;
    /**
     * Position in milliseconds, rewritten by the 500 ms timer and by the seek bar when a drag
     * ends.
     */
    int currentduration;
    int progresschange;
    SeekBar seekArcl;
    int audioSessionId;
    String songpath;
    ArrayList<SongModel> songModels;

    FileManager_main manager;
    /**
     * Time of the last accepted share tap, on the elapsedRealtime clock; starting at 0 lets the
     * first tap through.
     */
    private long mLastClickTime = 0;
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED; the delete flow hands it to FileManager_main.delete.
     */
    private final ActivityResultLauncher<IntentSenderRequest> launcher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Close the player once the user has confirmed the deletion.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                finish();
                            }
                        }
                    }
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Requested up front, since onBackPressed reads interstitialAd.
        loadInterstitial();
        loadBanner();
        // Ui must run before any listener is attached, because it assigns the view fields used
        // below.
        Ui();
        // songpath has to be set before playmedia runs, which builds its File from it.
        songpath = getIntent().getStringExtra("pathofsong");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_text.setText("Song");
        // A missing "pathofsong" extra makes new File throw NullPointerException here, so the
        // extra is required.
        File file = new File(getIntent().getStringExtra("pathofsong"));
        Log.e(TAG, "onCreate: " + file);
        // If the file is absent the title stays as laid out, and playmedia also skips loading,
        // leaving nothing to play.
        if (file.exists()) {
            songname.setSelected(true);
            songname.setText(file.getName());
        }
        playmedia();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                img_play_pause.setImageResource(R.drawable.play_button_creation);
            }
        });
        // Runs on a background timer thread every 500 ms and keeps currentduration and the seek
        // position in step with playback, until onDestroy cancels it.
        seekTimer = new Timer();

        seekTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                currentduration = mediaPlayer.getCurrentPosition();
                seekArcl.setProgress(mediaPlayer.getCurrentPosition());
            }
        }, 0, 500);
        // Built on the main thread, so the text update runs on the UI thread; it reposts itself
        // every 1000 ms until onDestroy removes it.
        handlercurenttime = new android.os.Handler();
        handlercurenttime.postDelayed(new Runnable() {
            @Override
            public void run() {
                txt_song_current_duration.setText(getTime(mediaPlayer.getCurrentPosition()));
                handlercurenttime.postDelayed(this, 1000);
            }
        }, 1000);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int totaltimeinmillisec = mp.getDuration();
                song_max_durationl.setText(getTime(totaltimeinmillisec));
                seekArcl.setMax(totaltimeinmillisec);
            }
        });
        seekArcl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progresschange = progress;
                Log.d(TAG, "onProgressChanged: " + progresschange);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens once, when the thumb is released, rather than on every progress
                // change during a drag.
                currentduration = seekArcl.getProgress();
                mediaPlayer.seekTo(currentduration);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps less than 1000 ms after the last accepted one are dropped: with an accepted
                // tap at 5000 ms, a tap at 5600 returns here and one at 6100 goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Playback is paused before the chooser opens, and the icon is set to match.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    img_play_pause.setImageResource(R.drawable.play_button_creation);
                }

                final File songFile = new File(getIntent().getStringExtra("pathofsong"));
                Log.d(TAG, "onCreate: " + songFile);
                if (songFile.exists()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The package name serves as the FileProvider authority, so a provider with
                    // exactly that authority must be declared, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri contentUri = FileProvider.getUriForFile(AudioPlayerActivity.this, getPackageName(),
                            songFile);
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    share.setType("*/*");
                    share.putExtra(Intent.EXTRA_STREAM, contentUri);
                    view.getContext().startActivity(Intent.createChooser(share, "Share image using"));

                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog delete_dialog = new Dialog(AudioPlayerActivity.this);
                delete_dialog.setContentView(R.layout.custom_delete_dialog);

                ImageView yes_btn = delete_dialog.findViewById(R.id.yes_btn);
                ImageView no_btn = delete_dialog.findViewById(R.id.no_btn);
                ImageView title_background = delete_dialog.findViewById(R.id.title_background);
                ImageView delete_icon = delete_dialog.findViewById(R.id.delete_icon);

                HelperResizer.getheightandwidth(AudioPlayerActivity.this);
                HelperResizer.setSize(yes_btn, 222, 83, true);
                HelperResizer.setSize(no_btn, 222, 83, true);
                HelperResizer.setSize(title_background, 870, 270, true);
                HelperResizer.setSize(delete_icon, 158, 215, true);
                HelperResizer.setSize(delete_dialog.findViewById(R.id.popup_bg), 870, 656, true);

                yes_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete_dialog.dismiss();
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            img_play_pause.setImageResource(R.drawable.play_button_creation);
                        }
                        File file = new File(getIntent().getStringExtra("pathofsong"));
                        Log.e(TAG, "onClick: " + file);
                        if (file.exists()) {
                            // The result of delete is only logged; the steps below run whether or
                            // not it succeeded.
                            boolean delete = file.delete();

                            // onBackPressed may start an interstitial whose close also finishes;
                            // after that the path is handed to FileManager_main.delete with the
                            // MediaStore audio collection and the launcher, whose RESULT_OK
                            // callback finishes too, and finish is then called directly.
                            onBackPressed();
                            Log.i(TAG, "onClick: after call" + delete);
                            manager = new FileManager_main(AudioPlayerActivity.this);
                            manager.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    file.getAbsolutePath(), launcher);
                            finish();
                        }
                    }
                });

                no_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete_dialog.dismiss();
                    }
                });
                delete_dialog.show();
            }
        });
    }

    /**
     * Binds every view field that onCreate uses and sizes the controls through HelperResizer after
     * measuring the screen.
     */
    private void Ui() {
        img_back = findViewById(R.id.img_back);
        header_text = findViewById(R.id.header_text);
        songname = findViewById(R.id.songname);
        txt_song_current_duration = findViewById(R.id.txt_song_current_duration);
        song_max_durationl = findViewById(R.id.song_max_durationl);
        img_play_pause = findViewById(R.id.img_play_pause);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        seekArcl = findViewById(R.id.seekArc);
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(img_back, 90, 90, false);
        HelperResizer.setSize(findViewById(R.id.topbar), 1080, 150, false);
        HelperResizer.setSize(findViewById(R.id.img_music_bg), 788, 788, false);
        HelperResizer.setSize(img_play_pause, 158, 158, false);
        HelperResizer.setSize(share, 90, 90, false);
        HelperResizer.setSize(delete, 90, 90, false);
    }

    /**
     * Public with a View parameter, the shape a layout onClick attribute needs; it pauses when
     * playing and starts otherwise, with the icon showing the action the next tap will take.
     */
    public void play_pause_click(View view) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            img_play_pause.setImageResource(R.drawable.play_button_creation);
        } else {
            img_play_pause.setImageResource(R.drawable.pause_button_creation);
            mediaPlayer.start();
        }
    }

    /**
     * Splits milliseconds into hours, the minutes left after whole hours, and the seconds left
     * after whole minutes: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
     * seconds, so "01:02:05". Hours past 99 print with more than two digits.
     */
    public String getTime(int songduration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(songduration),
                TimeUnit.MILLISECONDS.toMinutes(songduration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(songduration)),
                TimeUnit.MILLISECONDS.toSeconds(songduration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(songduration))
        );
    }

    /**
     * Loads the file named by songpath and starts it; a missing file does nothing, and an
     * IOException is logged and playback does not begin.
     */
    public void playmedia() {
        try {
            File audiofile = new File(songpath);
            if (audiofile.exists()) {
                Log.d("audiopath", audiofile + "");
                // reset returns the player to the idle state, the only one in which setDataSource
                // is allowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, Uri.fromFile(audiofile));
                // prepare is synchronous and blocks the calling main thread until the file is
                // ready to play.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("audiopath", e + "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the pause in onPause, so playback continues only if onPause paused it.
        if (playOnResume) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onBackPressed() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // A non-empty "BeatEditActivity" extra skips the ad and closes at once; a missing or empty
        // one takes the ad path.
        String beatedit = getIntent().getStringExtra("BeatEditActivity");
        if (beatedit != null && !beatedit.isEmpty()) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            // When the ad is ready, finishing waits for onAdClosed, and needToShow stays true
            // while the ad is on screen; without a loaded ad the activity closes directly.
            if (interstitialAd.isLoaded()) {
                MyApplication.needToShow = true;
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MyApplication.needToShow = false;
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                finish();
            }
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        // The flag records the state just before pausing, so audio the user had already paused
        // stays paused after onResume.
        playOnResume = mediaPlayer.isPlaying();
        if (playOnResume) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer and handler are stopped before release so none of their callbacks reach a
        // released player.
        seekTimer.cancel();
        handlercurenttime.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * The ad unit id comes from SplashActivity and the request from ConsentSDK; onBackPressed
     * shows the ad only if it has loaded by then.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_audioPlayer);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(AudioPlayerActivity.this));
    }

    /**
     * The AdView is added to its container, given an adaptive size from getAdSize, and only then
     * asked to load.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);

        // Create an ad view
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_audioPlayer);
        adContainerView.addView(adView);

        // Set the adaptive banner size.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(ConsentSDK.getAdRequest(AudioPlayerActivity.this));
    }

    /**
     * Turns the display width from pixels into density-independent pixels for the adaptive banner:
     * 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}

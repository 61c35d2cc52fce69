/*
 * Records the user's voice over a chosen backing track while showing saved lyrics, then hands both
 * files to BeatEditActivity. A tap on the record button opens a headphone notice, and its OK
 * button starts a countdown. Four seconds after OK, the backing track at realpath starts playing
 * and a new MediaRecorder starts writing to a fresh file under filepath. The take ends either on a
 * second tap or when the backing track completes. Both paths stop the player and recorder and pass
 * recordingFile and realpath on, and the completion path first shows the interstitial if it is
 * loaded. The play flag, handler, recorder and mediaPlayer carry state between these steps.
 */
package com.pelbebex.rapmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class RecordAudioActivity extends AppCompatActivity{
    String TAG = "RECODINGAUDIOACTIVITY";
    ImageView img_back, imng_recoding,img_trim_done;
    TextView header_text;
    LinearLayout mainliner;
    Context context;
    TextView recoding_txt;
    String realpath;
    EditText edit_rhyming;
    SharedPreferences sharedpreferences;
    File recordingFile;
    String filepath;
    /**
     * Time of the last accepted record tap. Taps that come less than 1000 ms after it are ignored.
     */
    private long mLastClickTime = 0;
    /**
     * True when the next record tap should start a take. It turns false as soon as the notice
     * opens and returns to true on a stop tap or when the notice is cancelled.
     */
    Boolean play = true;
    /**
     * Value shown by the countdown. It goes from 3 down to 0 and is set back to 3 when recording
     * starts.
     */
    int count = 3;
    int songpos;

    AdView adView;
    private FrameLayout adContainerView;

    /**
     * Plays the backing track during a take, and its completion listener ends the take.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Created new for each take in the countdown's last step and null until the first take.
     */
    private MediaRecorder recorder = null;
    /**
     * Runs the countdown; onDestroy drops what it still holds.
     */
    Handler handler;
    InterstitialAd interstitialAd;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);

        context = RecordAudioActivity.this;

        // Banner Ads
        loadBanner();

        // Interstitial Ads
        loadInterstitial();

        imng_recoding = findViewById(R.id.imng_recoding);
        mainliner = findViewById(R.id.mainliner);
        header_text = findViewById(R.id.header_text);
        img_back = findViewById(R.id.img_back);

        recoding_txt = findViewById(R.id.recoding_txt);
        edit_rhyming = findViewById(R.id.edit_rhyming);


        header_text.setText("Record Audio");

        HelperResizer.getheightandwidth(RecordAudioActivity.this);
        HelperResizer.setHeight(1080);

        HelperResizer.setSize(findViewById(R.id.tool_bar_header), 1080, 150, true);
        HelperResizer.setSize(img_back, 90, 90, true);
        HelperResizer.setSize(findViewById(R.id.liner_rhyming), 994, 1164, true);
        HelperResizer.setSize(findViewById(R.id.img_clear), 260, 104, true);
        HelperResizer.setSize(findViewById(R.id.img_save), 260, 104, true);
        HelperResizer.setSize(findViewById(R.id.imng_recoding), 200, 200, true);


        sharedpreferences = getSharedPreferences("lyrics", Context.MODE_PRIVATE);
        // Get value from SharedPreferences;
        String lyrics = sharedpreferences.getString("lyrics", "");
        edit_rhyming.setText(lyrics);

        if (edit_rhyming.getText().toString().length() == 0) {
            Toast.makeText(this, "Please enter lyrics ", Toast.LENGTH_SHORT).show();
        }

        //dismis click and back press
        img_back.setOnClickListener(v -> {
            onBackPressed();
        });

        Log.i(TAG, "onCreate: " + getIntent().getStringExtra("filepathforsong"));
        // Path of the backing track given by the starting screen. It is the player's data source
        // and is passed on as audiopath.
        realpath = getIntent().getStringExtra("filepathforsong");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On Android 10 (Q) and above, recordings go to Download/<app name>/rocodingaudio under
        // external storage, created by createDirs. On older versions they go to <app
        // name>/rocodingaudio/ at the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filepath=   RecordAudioActivity.createDirs(context);
            Log.d(TAG, "btnsubmit:path10 "+filepath);
        } else {
            filepath = RecordAudioActivity.creatsDirsbelow10(getResources().getString(R.string.app_name) + "/rocodingaudio/");
            Log.d(TAG, "btnsubmit:path9 "+filepath);
        }

        imng_recoding.setOnClickListener(v -> {

            // Drops a tap that comes too soon after the last accepted one. For example, a tap at
            // 10.4 s after one accepted at 10.0 s is ignored.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();
            // The first tap only opens the headphone notice. The recorder starts after the
            // countdown.
            if (play) {
                startRecording();
                play = false;
            } else {
                // The second tap stops the take and goes straight to BeatEditActivity without an
                // ad.
                try {
                    stopRecording();
                    play = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }




                Intent it_beat = new Intent(RecordAudioActivity.this, BeatEditActivity.class);
                it_beat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it_beat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it_beat.putExtra("songpath", recordingFile.getPath());
                it_beat.putExtra("audiopath", realpath);
                startActivity(it_beat);
                // Finishing here keeps this screen off the back stack behind the editor.
                finish();


            }


        });


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                try {
                    stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With an interstitial ready, navigation waits for the ad to close. needToShow
                // stays true from just before the ad is shown until it closes.
                if (interstitialAd.isLoaded()) {
                    MyApplication.needToShow = true;
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            MyApplication.needToShow = false;
                            Intent it_beat = new Intent(RecordAudioActivity.this, BeatEditActivity.class);
                            it_beat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it_beat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it_beat.putExtra("songpath", recordingFile.getPath());
                            it_beat.putExtra("audiopath", realpath);
                            startActivity(it_beat);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    Intent it_beat = new Intent(RecordAudioActivity.this, BeatEditActivity.class);
                    it_beat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it_beat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it_beat.putExtra("songpath", recordingFile.getPath());
                    it_beat.putExtra("audiopath", realpath);
                    startActivity(it_beat);
                    finish();
                }


            }
        });
    }

    /**
     * Only changes the label and opens the notice. Nothing is recorded until the countdown runs
     * out.
     */
    private void startRecording() {

        recoding_txt.setText("Stop Recording");

        openrecodingdailog();


    }

    /**
     * Each stop has its own try block, so one failing stop does not prevent the other. This covers
     * a player that is not started, a recorder that never started, and a null recorder, which
     * throws NullPointerException. The recorder is not released here; onDestroy releases it.
     */
    private void stopRecording() {
        recoding_txt.setText("Start Recording");
        imng_recoding.setImageResource(R.drawable.recoder_pressed);
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onPrepared: "+songpos);

    }

    @Override
    public void onBackPressed() {
        // A take is stopped only while the backing track is still playing. Otherwise the screen
        // just finishes.
        if (mediaPlayer.isPlaying()) {
            try {
                stopRecording();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        finish();
    }

    /**
     * An existing folder is kept with all its files. For a missing folder, listFiles returns null,
     * so nothing is deleted and the folder is then created. The absolute path is returned in both
     * cases.
     */
    public static String creatsDirsbelow10( String dirname) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+dirname);
        if (file.exists()) {
            file.mkdirs();

        }
        else
        {
            try {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f2 : files) {
                        f2.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds <external storage>/Download/<app name>/rocodingaudio. If the folder already exists,
     * each entry directly inside it is deleted, so earlier takes there are removed every time this
     * screen opens on Android 10 and above.
     */
    public static String createDirs( Context context) {

        String dirPath = File.separator + Environment.DIRECTORY_DOWNLOADS +
                File.separator + context.getResources().getString(R.string.app_name)+
                File.separator+"rocodingaudio";


        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath);

        if (!file.exists()) {
            file.mkdirs();


        } else {
            File[] child = file.listFiles();
            for (File f2 : child) {
                f2.delete();
            }
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Empties the text box and removes every key in the lyrics preferences file, not just the
     * lyrics entry.
     */
    public void edit_clere_click(View v) {
        edit_rhyming.getText().clear();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Hides the soft keyboard when the surrounding layout is tapped.
     */
    public void main_liner_click(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainliner.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen during a take stops the player and recorder, but the take is not
        // passed on to the editor.
        if (mediaPlayer.isPlaying()) {
            try {
                stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // A countdown still running must not start the recorder once the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The player is released whether or not it was used, and the recorder is released only if
        // a take ever created one.
        mediaPlayer.release();
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }

    /**
     * Shows the headphone notice. Its OK button dismisses the notice and starts the countdown.
     */
    private void openrecodingdailog() {
        final Dialog recodingdailog = new Dialog(this);
        recodingdailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        recodingdailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recodingdailog.setContentView(R.layout.record_notification_dialogue);

        LinearLayout headphone_background = recodingdailog.findViewById(R.id.headphone_background);
        ImageView img_ok_headphone = recodingdailog.findViewById(R.id.img_ok_headphone);

        HelperResizer.getheightandwidth(RecordAudioActivity.this);
        HelperResizer.setSize(headphone_background, 870, 656, true);
        HelperResizer.setSize(img_ok_headphone, 264, 99, true);


        // Closing the dialog without OK records nothing, so the next tap starts a take again.
        recodingdailog.setOnCancelListener(dialog -> {
            play = true;
            recoding_txt.setText("Start Recording");
        });
        img_ok_headphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recodingdailog.dismiss();
                countdowntimer();


            }
        });
        recodingdailog.show();
    }


    /**
     * Two tasks share the handler. The first runs at 1, 2 and 3 s, showing 2, 1 and then 0 as
     * count goes 3→2→1→0, and stops reposting at 0. The second runs once at 4 s and starts the
     * take, so 0 stays on screen for about a second.
     */
    private void countdowntimer() {

        final Dialog recodingdailogcount = new Dialog(this);
        recodingdailogcount.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        recodingdailogcount.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recodingdailogcount.setContentView(R.layout.dailog_count_recoding);
        // The countdown always ends in a take, so it cannot be closed on the way.
        recodingdailogcount.setCancelable(false);

        TextView count_text = recodingdailogcount.findViewById(R.id.count_text);
        ImageView gif = recodingdailogcount.findViewById(R.id.gif);

        HelperResizer.setSize(count_text, 400, 400, true);
        HelperResizer.setSize(gif, 400, 400, true);


        try {
            // A failure to load the GIF is swallowed, and the countdown text still runs.
            Glide.with(RecordAudioActivity.this).asGif().load(R.drawable.count_gif).into(gif);

        } catch (Exception e) {
            e.getMessage();
        }


        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                count--;
                if (count == 0) {
                    count_text.setText(0 + "");

                } else {
                    count_text.setText(count + "");
                }
                if (count > 0) {
                    handler.postDelayed(this, 1000);
                }

            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The name is the current time in milliseconds followed by audio.mp3, so each take
                // gets its own file. The recorder writes 3GPP with AMR narrowband audio into it.
                recordingFile = new File(filepath + File.separator + System.currentTimeMillis() + "audio.mp3");
                count = 3;
                recodingdailogcount.dismiss();
                imng_recoding.setImageResource(R.drawable.recording_button_press);
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);


                Log.d(TAG, "startRecording: " + filepath);
                recorder.setOutputFile(recordingFile.getPath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                try {

                    // reset puts the player back into the idle state, which lets a player used by
                    // an earlier take accept a new data source.
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(realpath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Preparing comes after the source, format, output file and encoder are set above.
                // If the backing track failed to load, the error was printed and recording still
                // starts here.
                try {
                    recorder.prepare();
                    recorder.start();
                } catch (IOException e) {
                    Log.e("RecodingAudioActivity", "prepare() failed");
                }

            }
        }, 4000);
        recodingdailogcount.show();
    }

    public void lyrics_save(View view) {
        String edit_text = edit_rhyming.getText().toString();
        // An empty box is refused with a prompt. Otherwise the text is saved with commit, which
        // writes before returning, and the keyboard is hidden.
        if (edit_text!=null&&!edit_text.isEmpty()){
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("lyrics", edit_rhyming.getText().toString());
            editor.commit();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit_rhyming.getWindowToken(), 0);
            Toast.makeText(this, "Lyrics Save Successfully..", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Please Enter Lyrics", Toast.LENGTH_SHORT).show();
        }

    }



    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a static field on SplashActivity, like the banner's.
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_recordAudio);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_recordAudio);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp for the adaptive banner. For example, 720 px
        // at density 2.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}

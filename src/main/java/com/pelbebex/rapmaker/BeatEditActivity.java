/*
 * Plays a beat and a recorded voice together through BASS, lets the user change their volumes and
 * the voice effects from four tabbed fragments, and then renders a mixed file with FFmpeg.
 * onCreate builds the screen and calls initMusicFiles. That method opens both files as decode
 * streams, wraps each in a looping tempo stream and starts a 100 ms timer that keeps the seek bar
 * and the loop restart in step with the shorter channel. The fragment callbacks write into shared
 * parameter objects and enable flags, and add or remove FX on the live channels. saveAudioAsync
 * then runs saveAudio off the UI thread, which rebuilds the enabled voice effects from those same
 * flags and parameters into a temporary file. FFmpeg finally mixes that file with the beat at
 * beatVolume and voiceVolume.
 */
package com.pelbebex.rapmaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.pelbebex.rapmaker.AllFragment.DuetFragment;
import com.pelbebex.rapmaker.AllFragment.EqualizerFragment;
import com.pelbebex.rapmaker.AllFragment.ReverbFragment;
import com.pelbebex.rapmaker.AllFragment.VoiceChangerFragment;
import com.pelbebex.rapmaker.harry.Dhiraj_MixingVolumeVisualizerView;
import com.pelbebex.rapmaker.harry.Dhiraj_MixingVolumeVisulizationView;
import com.pelbebex.rapmaker.modelClass.AudioProfile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSenc;
import com.un4seen.bass.BASSmix;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * The activity is the listener for all four fragment interfaces and for the main seek bar, so
 * every control change lands in one of the callback methods below, and those methods write the
 * fields that saveAudio later reads.
 */
public class BeatEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, EqualizerFragment.BiQuadEventListener, ReverbFragment.ReverbFragEventListener, DuetFragment.ChorusFragEventListener, VoiceChangerFragment.VoiceChangeListener {
    /**
     * The range seek bars report 0 to 100, and dividing by this gives a BASS gain from 0 to 1. For
     * example, a slider at 50 gives a gain of 0.5.
     */
    private static final int MAX_VOLUME = 100;
    public static int ads;
    /**
     * Static, so the path of the last successful mix is still there after this activity finishes.
     * It is set in onPostExecute only when FFmpeg returns success.
     */
    public static String mMusicPath;
    ImageView img_trim_done;
    Dhiraj_MixingVolumeVisualizerView beatVolumeVisualize;
    Dhiraj_MixingVolumeVisulizationView voiceOneVolumeVisualizer;
    SeekBar song_playseekbar;
    VerticalRangeSeekBar beatSeek, voiceOneSeekbar;
    ImageView img_back;
    Dialog savingdailog;
    ImageView img_song_play_pause;
    boolean playpause = true;
    MediaPlayer mediaPlayer1 = new MediaPlayer();
    MediaPlayer mediaPlayer2 = new MediaPlayer();
    /**
     * Each call to reScheduleTimer replaces this timer, and pauseAllEvents cancels it. A cancelled
     * java.util.Timer cannot be scheduled again, so a new one is built every time playback starts.
     */
    Timer timerBeatPos;
    timerTask_BeatPos timerTaskBeatPos;
    boolean isFreeverbEnabled = false;
    PagerAdapter pagerAdapter;
    ViewPager viewpager;
    TabLayout tab_layout;
    /**
     * Both are filled from the decode sources in initMusicFiles; voiceInfo.freq later sets the
     * equalizer's frequency range.
     */
    BASS.BASS_CHANNELINFO beatInfo = new BASS.BASS_CHANNELINFO();
    BASS.BASS_CHANNELINFO voiceInfo = new BASS.BASS_CHANNELINFO();
    /**
     * Starts true because initMusicFiles starts both channels playing right away.
     */
    boolean isMusicPlaying = true;
    boolean isLowPassEnabled = false, isHighPassEnabled = false;
    /**
     * Gains for the beat and the voice in the range 0 to 1. They are applied live to the BASS
     * channels and passed again to the FFmpeg volume filters when saving, so both places use the
     * same mix.
     */
    float beatVolume = 0.5f;
    float voiceVolume = 0.5f;
    /**
     * The last pitch and rate from the voice changer sliders. They are applied live to chan2 and
     * reused by saveAudio when isVoiceChangeEnabled is set, unless a preset is selected.
     */
    float tempoPitch = 0f;
    float tempoRate = 0f;
    /**
     * These enable flags are the only record saveAudio uses to decide which effects to build again
     * on the render chain, so each switch callback must set its flag.
     */
    boolean isChorusEnabled = false;
    boolean isVoiceChangeEnabled = false;
    /**
     * Nine slots, one per effect type in applyAudioProfiles (0 autowah through 8 freeverb).
     * initMusicFiles fills them with 0 so that handles.set and handles.get do not go out of
     * bounds.
     */
    ArrayList<Integer> handles = new ArrayList<>();
    /**
     * These parameter structs are shared by the live FX and by saveAudio, so whatever the sliders
     * last set is what gets rendered.
     */
    BASS_FX.BASS_BFX_BQF biQuadHighPass = new BASS_FX.BASS_BFX_BQF();
    BASS_FX.BASS_BFX_BQF biQuadLowPass = new BASS_FX.BASS_BFX_BQF();
    BASS_FX.BASS_BFX_FREEVERB freeverb = new BASS_FX.BASS_BFX_FREEVERB();
    BASS.BASS_DX8_CHORUS chorus = new BASS.BASS_DX8_CHORUS();
    /**
     * These are aliases of the low-pass and high-pass structs above, so writing through either
     * name changes the same object.
     */
    BASS_FX.BASS_BFX_BQF bass_bfx_bqf = biQuadLowPass;
    BASS_FX.BASS_BFX_BQF bass_bfx_bqf2 = biQuadHighPass;
    BASS.BASS_DX8_PARAMEQ dx8Parameq = new BASS.BASS_DX8_PARAMEQ();
    /**
     * Each handle is returned by BASS_ChannelSetFX when the matching switch is turned on, and it
     * is passed back to BASS_ChannelRemoveFX when that switch is turned off.
     */
    int lowPassHandle, highPassHandle, reverbHandle, chorusHandle;
    /**
     * The high-pass filter on the beat; highPassHandle is the one on the voice.
     */
    int beatHighPassHandle;
    /**
     * chan1 is the beat tempo stream and chan2 is the voice tempo stream; all voice effects go on
     * chan2.
     */
    int chan1, chan2, mixerChannel;
    AudioManager audioManager;
    /**
     * The channel with fewer bytes and its byte length. They set the seek bar's maximum and decide
     * when both channels restart.
     */
    int shortestChannel, shortestLength;
    TextView header_text;
    String TAG = "BEATEDITACTIVITY";
    Context context;
    /**
     * The output folder chosen in saveAudioAsync.onPreExecute. saveAudio builds its temporary path
     * from it, so it must run after onPreExecute.
     */
    String songfolder;
    ImageView tab1, tab2, tab3, tab4;
    ProgressDialog progress;
    /**
     * The preset last chosen in the voice changer; toggling the voice switch sets it back to null.
     * When it is not null, saveAudio uses its pitch, rate and effects.
     */
    AudioProfile currentAudioProfile;
    private FrameLayout adContainerView;
    AdView adView;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_edit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs the activity full screen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ads = 1;
        context = BeatEditActivity.this;
        beatVolumeVisualize = findViewById(R.id.beatMixingVolume);
        voiceOneVolumeVisualizer = findViewById(R.id.voiceOneMixingVolume);
        song_playseekbar = findViewById(R.id.song_playseekbar);
        beatSeek = findViewById(R.id.beatSeekBar);
        voiceOneSeekbar = findViewById(R.id.voiceOneSeekbar);
        img_song_play_pause = findViewById(R.id.img_song_play_pause);
        img_trim_done = findViewById(R.id.img_trim_done);
        header_text = findViewById(R.id.header_text);
        img_back = findViewById(R.id.img_back);

        img_trim_done.setVisibility(View.VISIBLE);
        header_text.setText("Edit Audio");

        // Both ads are requested at creation, so the interstitial has time to load before the user
        // saves.
        loadBanner();
        loadInterstitial();

        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(findViewById(R.id.tool_bar_header), 1080, 150, true);
        HelperResizer.setSize(img_back, 80, 80, true);
        HelperResizer.setSize(img_trim_done, 80, 80, true);
        HelperResizer.setSize(findViewById(R.id.liner_audio), 468, 603, true);
        HelperResizer.setSize(findViewById(R.id.liner_music), 468, 603, true);
        HelperResizer.setSize(findViewById(R.id.beatMixingVolume), 116, 333, true);
        HelperResizer.setSize(findViewById(R.id.beatSeekBar), 75, 364, true);
        HelperResizer.setSize(findViewById(R.id.voiceOneMixingVolume), 116, 333, true);
        HelperResizer.setSize(findViewById(R.id.voiceOneSeekbar), 75, 364, true);
        HelperResizer.setSize(findViewById(R.id.img_song_play_pause), 158, 158, true);
        HelperResizer.setSize(findViewById(R.id.img_visualizer_audio), 116, 333, false);
        HelperResizer.setSize(findViewById(R.id.img_visualizer_bg_music), 116, 333, true);
        HelperResizer.setSize(findViewById(R.id.beat_bg), 184, 404, false);
        HelperResizer.setSize(findViewById(R.id.audio_beats_bg), 184, 404, false);
        HelperResizer.setHeight(BeatEditActivity.this, findViewById(R.id.tab_lay), 150);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Playback is paused first so the live channels stop while the render runs. The background
        // task then does the slow decode and FFmpeg work off the UI thread.
        img_trim_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMusicPlaying = false;
                pauseAllEvents();
                new saveAudioAsync().execute();

            }
        });
        // Built once here, shown in onPreExecute and dismissed in each branch of onPostExecute.
        savingdailog = new Dialog(this);
        savingdailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        savingdailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        savingdailog.setContentView(R.layout.custom_save_dailog);
        RelativeLayout linear = savingdailog.findViewById(R.id.liner_save);
        ImageView loading = savingdailog.findViewById(R.id.img_loading);
        // If Glide fails to load the animation, the exception is caught and ignored, and the
        // dialog still shows without it.
        try {
            Glide.with(BeatEditActivity.this)
                    .asGif()
                    .load(R.drawable.sc_9_gif)
                    .into(loading);
        } catch (Exception e) {
            e.getMessage();
        }

        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(linear, 688, 411, true);
        HelperResizer.setSize(loading, 250, 250, true);
        tab_layout = findViewById(R.id.tab_layout);
        viewpager = findViewById(R.id.viewpager);
        // The limit of 10 is above the four pages, so every fragment stays alive and keeps its
        // controls and listener link when the user switches tabs.
        viewpager.setOffscreenPageLimit(10);
        // Four tabs are added. Their count goes to the adapter, and positions 0 to 3 match the
        // cases in getItem and the image swaps below.
        tab_layout.addTab(tab_layout.newTab());
        tab_layout.addTab(tab_layout.newTab());
        tab_layout.addTab(tab_layout.newTab());
        tab_layout.addTab(tab_layout.newTab());

        tab1 = (ImageView) getLayoutInflater().inflate(R.layout.row_custom_tab_item, null);
        tab2 = (ImageView) getLayoutInflater().inflate(R.layout.row_custom_tab_item, null);
        tab3 = (ImageView) getLayoutInflater().inflate(R.layout.row_custom_tab_item, null);
        tab4 = (ImageView) getLayoutInflater().inflate(R.layout.row_custom_tab_item, null);

        tab1.setImageResource(R.drawable.equalizer_button_press);
        tab2.setImageResource(R.drawable.reverb_button);
        tab3.setImageResource(R.drawable.duet_button);
        tab4.setImageResource(R.drawable.voice_changer_button);

        tab_layout.getTabAt(0).setCustomView(tab1);
        tab_layout.getTabAt(1).setCustomView(tab2);
        tab_layout.getTabAt(2).setCustomView(tab3);
        tab_layout.getTabAt(3).setCustomView(tab4);


        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(tab1, 276, 134, true);
        HelperResizer.setSize(tab2, 276, 134, true);
        HelperResizer.setSize(tab3, 276, 134, true);
        HelperResizer.setSize(tab4, 276, 134, true);


        pagerAdapter = new TabviewpagerAdapter(getSupportFragmentManager(), tab_layout.getTabCount());
        viewpager.setAdapter(pagerAdapter);

        // Shows the pressed image only on the selected tab and the plain image on the other three.
        // For example, selecting position 2 leaves only duet_button_press showing.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {

                    tab1.setImageResource(R.drawable.equalizer_button_press);
                    tab2.setImageResource(R.drawable.reverb_button);
                    tab3.setImageResource(R.drawable.duet_button);
                    tab4.setImageResource(R.drawable.voice_changer_button);

                } else if (tab.getPosition() == 1) {


                    tab1.setImageResource(R.drawable.equalizer_button);
                    tab2.setImageResource(R.drawable.reverb_button_press);
                    tab3.setImageResource(R.drawable.duet_button);
                    tab4.setImageResource(R.drawable.voice_changer_button);
                } else if (tab.getPosition() == 2) {

                    tab1.setImageResource(R.drawable.equalizer_button);
                    tab2.setImageResource(R.drawable.reverb_button);
                    tab3.setImageResource(R.drawable.duet_button_press);
                    tab4.setImageResource(R.drawable.voice_changer_button);

                } else if (tab.getPosition() == 3) {
                    tab1.setImageResource(R.drawable.equalizer_button);
                    tab2.setImageResource(R.drawable.reverb_button);
                    tab3.setImageResource(R.drawable.duet_button);
                    tab4.setImageResource(R.drawable.voice_changer_button_press);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Swiping the pager selects the matching tab, which in turn runs onTabSelected and updates
        // the tab images.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));


        Log.d(TAG, "onCreate: " + getIntent().getStringExtra("songpath"));
        // finish() only schedules the activity to close, so the rest of onCreate still runs even
        // when a file fails to open.
        initMusicFiles();

        initAudioSettings();

        // 50 matches the 0.5 gain set in initMusicFiles and the 0.5 defaults of beatVolume and
        // voiceVolume.
        beatSeek.setProgress(50);
        voiceOneSeekbar.setProgress(50);

        beatSeek.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (view.getId() == R.id.beatSeekBar) {
                    // The left value becomes a gain: a slider at 80 sets chan1 to 0.8 and stores
                    // 0.8 in beatVolume for the FFmpeg mix.
                    beatVolumeVisualize.setAnimationPart(leftValue / MAX_VOLUME);
                    changeVolumeOfChannel(chan1, leftValue / MAX_VOLUME);
                    beatVolume = leftValue / MAX_VOLUME;


                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        voiceOneSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Same mapping as the beat slider, but applied to the voice channel and stored in
                // voiceVolume.
                voiceOneVolumeVisualizer.setAnimationPart(leftValue / MAX_VOLUME);
                changeVolumeOfChannel(chan2, leftValue / MAX_VOLUME);
                voiceVolume = leftValue / MAX_VOLUME;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // The activity handles this seek bar itself in onProgressChanged.
        song_playseekbar.setOnSeekBarChangeListener(this);
    }


    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged: ");

        // Only drags by the user seek the channels. The timer's own setProgress calls also fire
        // this method, with fromUser false, and without this check every tick would seek the
        // channels back onto themselves.
        if (seek.getId() == R.id.song_playseekbar) {
            if (fromUser) {
                // The progress value is a byte offset, because the bar's maximum is shortestLength
                // in bytes.
                setChannelProgress(progress);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        // Leaves without saving; onDestroy frees the channels.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Freeing the tempo streams frees their decoders too (BASS_FX_FREESOURCE).
        BASS.BASS_StreamFree(chan1);
        BASS.BASS_StreamFree(chan2);
        BASS.BASS_StreamFree(mixerChannel);
        super.onDestroy();
    }


    /**
     * Default parameters of the reverb, chorus, filter and equalizer effects
     */
    private void initAudioSettings() {
        freeverb.fRoomSize = 0.5f;
        freeverb.fWidth = 1;
        freeverb.fDamp = 0.5f;
        freeverb.fWetMix = 0.9f;
        freeverb.fDryMix = 0.3f;
        freeverb.lMode = 0;
        // -1 in lChannel makes the effect apply to all channels of the stream; the same value is
        // used for both filters below.
        freeverb.lChannel = -1;


        chorus.lWaveform = 1;
        chorus.lPhase = 4;
        // The DX8 chorus takes its wet/dry mix as a percentage, so 50 is an even blend.
        chorus.fWetDryMix = 50f;
        chorus.fFrequency = 5.8f;
        chorus.fFeedback = -50;
        chorus.fDepth = 100;
        chorus.fDelay = 5;

        biQuadLowPass.fBandwidth = 0f;
        // fCenter is in hertz: the low-pass filter starts at 200 Hz and the high-pass at 100 Hz,
        // until the equalizer tab changes them.
        biQuadLowPass.fCenter = 200;
        biQuadLowPass.fGain = 0;
        biQuadLowPass.fQ = 0;
        biQuadLowPass.fS = 1;
        biQuadLowPass.lChannel = -1;
        biQuadLowPass.lFilter = 7;

        biQuadHighPass.fBandwidth = 0f;
        biQuadHighPass.fCenter = 100;
        biQuadHighPass.fGain = 0;
        biQuadHighPass.fQ = 0;
        biQuadHighPass.fS = 1;
        biQuadHighPass.lChannel = -1;
        biQuadHighPass.lFilter = 8;

        dx8Parameq.fGain = 0f;
        dx8Parameq.fBandwidth = 18;
        dx8Parameq.fCenter = 100;
    }


    @Override
    protected void onPause() {
        // The player pauses only if it was playing, so isMusicPlaying stays correct. Playback does
        // not resume by itself when the activity returns; the user must press play.
        if (isMusicPlaying) {
            isMusicPlaying = false;
            pauseAllEvents();
        }


        super.onPause();
    }


    /**
     * Toggles between the two states from the play button, keeping the flag and the actual
     * playback state in step.
     */
    public void playMusic(View view) {
        if (isMusicPlaying) {
            isMusicPlaying = false;
            pauseAllEvents();
        } else {
            isMusicPlaying = true;
            playAllEvents();
        }
    }


    /**
     * Starts both channels, then the visualizers, then a fresh position timer, because the earlier
     * timer was cancelled on pause.
     */
    public void playAllEvents() {

        playAllMusic();
        playVisualizerAnim();
        reScheduleTimer();
    }


    public void pauseAllEvents() {
        pauseAllMusic();
        pauseVisualizerAnim();
        // The timer is null when initMusicFiles stopped before calling reScheduleTimer.
        if (timerBeatPos != null) {
            timerBeatPos.cancel();
        }
    }

    public void playAllMusic() {

        img_song_play_pause.setImageResource(R.drawable.pause_button_beat_edit);
        BASS.BASS_ChannelPlay(chan1, false);
        BASS.BASS_ChannelPlay(chan2, false);
    }

    public void pauseAllMusic() {
        img_song_play_pause.setImageResource(R.drawable.play_button_beat_edit);
        BASS.BASS_ChannelPause(chan1);
        BASS.BASS_ChannelPause(chan2);
    }

    public void playVisualizerAnim() {
        beatVolumeVisualize.setAnimate(true);
        voiceOneVolumeVisualizer.setAnimate(true);
    }

    public void pauseVisualizerAnim() {
        beatVolumeVisualize.setAnimate(false);
        voiceOneVolumeVisualizer.setAnimate(false);
    }

    public void reScheduleTimer() {
        // The timer thread is a daemon, so it does not keep the process alive. The first tick
        // comes after 100 ms, then one every 100 ms, and the task runs off the UI thread.
        timerBeatPos = new Timer("alertTimer", true);
        timerTaskBeatPos = new timerTask_BeatPos();
        timerBeatPos.schedule(timerTaskBeatPos, 100, 100);
    }


    public void changeVolumeOfChannel(int channel, float volume) {
        // BASS_ATTRIB_VOL takes a gain from 0 (silent) to 1 (full).
        BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_VOL, volume); // setting volume
    }

    //initialisingMusic
    public void initMusicFiles() {
        // Opens output device 1 at 44100 Hz. A failure is only logged, and setup continues.
        if (!BASS.BASS_Init(1, 44100, 0)) {
            Log.e(TAG, "init: failed to init BASS " + BASS.BASS_ErrorGetCode());
        }

        // Frees streams from any earlier call so that calling this again does not leave them open.
        // On the first call chan1 and chan2 are still 0.
        BASS_FX.BASS_FX_BPM_Free(0);
        BASS.BASS_StreamFree(chan1);
        BASS.BASS_StreamFree(chan2);

        // A decode-only stream is not played directly; it becomes the source of the tempo stream
        // below. If the file does not open as a stream, loading it as a MOD music file is tried
        // next.
        chan1 = BASS.BASS_StreamCreateFile(getIntent().getStringExtra("audiopath"), 0, 0, BASS.BASS_STREAM_DECODE);
        if (chan1 == 0) chan1 = BASS.BASS_MusicLoad(getIntent().getStringExtra("audiopath"), 0, 0, BASS.BASS_MUSIC_DECODE | BASS.BASS_MUSIC_PRESCAN | BASS.BASS_MUSIC_RAMP, 1);
        // finish() does not return from this method, so the code below still runs, with chan1
        // still 0.
        if (chan1 == 0) {

            finish();

        }

        chan2 = BASS.BASS_StreamCreateFile(getIntent().getStringExtra("songpath"), 0, 0, BASS.BASS_STREAM_DECODE);
        if (chan2 == 0)
            chan2 = BASS.BASS_MusicLoad(getIntent().getStringExtra("songpath"), 0, 0, BASS.BASS_MUSIC_DECODE | BASS.BASS_MUSIC_PRESCAN | BASS.BASS_MUSIC_RAMP, 1);
        if (chan2 == 0) {
            finish();
        }

        // The info is read from the decode sources before they are replaced. The equalizer tab
        // takes voiceInfo.freq (the voice sample rate) from here.
        BASS.BASS_ChannelGetInfo(chan1, beatInfo);
        BASS.BASS_ChannelGetInfo(chan2, voiceInfo);

        // The argument chan1 is still the decode handle, because Java evaluates it before the
        // field is reassigned. The tempo wrapper provides the pitch and tempo attributes used by
        // the voice changer, FREESOURCE frees the decoder along with it, and LOOP makes each
        // channel repeat.
        this.chan1 = BASS_FX.BASS_FX_TempoCreate(chan1, BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_SAMPLE_LOOP);
        this.chan2 = BASS_FX.BASS_FX_TempoCreate(chan2, BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_SAMPLE_LOOP);
        // If either wrapper fails, both are freed and the activity closes.
        if (chan1 == 0 || chan2 == 0) {
            BASS.BASS_StreamFree(chan1);
            BASS.BASS_StreamFree(chan2);
            finish();
        } else {


            BASS.BASS_ChannelSetAttribute(chan1, BASS.BASS_ATTRIB_VOL, 0.5f);
            BASS.BASS_ChannelSetAttribute(chan2, BASS.BASS_ATTRIB_VOL, 0.5f);
            beatVolumeVisualize.setAnimationPart(0.5f);
            voiceOneVolumeVisualizer.setAnimationPart(0.5f);


            long len1 = BASS.BASS_ChannelGetLength(chan1, BASS.BASS_POS_BYTE);
            long len2 = BASS.BASS_ChannelGetLength(chan2, BASS.BASS_POS_BYTE);
            Log.d(TAG, "initMusicFiles: " + len1);
            Log.d(TAG, "initMusicFiles:2 " + len2);
            // The shorter channel in bytes drives the seek bar. For example, len1 = 5,000,000 and
            // len2 = 3,000,000 give shortestChannel = chan2 and a bar maximum of 3,000,000. Equal
            // lengths pick chan1.
            if (len1 > len2) {
                shortestChannel = chan2;
                song_playseekbar.setMax((int) (len2));
                shortestLength = (int) len2;

            } else {
                shortestChannel = chan1;
                song_playseekbar.setMax((int) (len1));
                shortestLength = (int) len1;
            }

            // Both channels start together, which matches the initial isMusicPlaying = true.
            BASS.BASS_ChannelPlay(chan1, false);
            BASS.BASS_ChannelPlay(chan2, false);

            // Creates a mono mixer stream at 44100 Hz.
            mixerChannel = BASSmix.BASS_Mixer_StreamCreate(44100, 1, 0);
            BASS.BASS_ChannelSetAttribute(mixerChannel, 86016, 2);

            // The position timer starts at once because playback has already begun.
            reScheduleTimer();
            // Exactly nine slots, matching indexes 0 to 8 in applyAudioProfiles.
            for (int i = 0; i < 9; i++) {
                handles.add(0);
            }
            setDx8Parameq();
            setFreeVerb();
        }
    }

    private void setDx8Parameq() {
        BASS.BASS_FXSetParameters(handles.get(1), dx8Parameq);

    }

    private void setFreeVerb() {
        BASS.BASS_FXSetParameters(handles.get(0), freeverb);
    }


    /**
     * Runs on the timer thread. It reads BASS positions there and moves only the seek bar update
     * to the UI thread.
     */
    public class timerTask_BeatPos extends TimerTask {

        private timerTask_BeatPos() {
        }

        @Override
        public void run() {
            long len = BASS.BASS_ChannelGetLength(shortestChannel, BASS.BASS_POS_BYTE);
            long pos = BASS.BASS_ChannelGetPosition(shortestChannel, BASS.BASS_POS_BYTE);
            double loopLength = BASS.BASS_ChannelBytes2Seconds(shortestChannel, len);
            double currentProgress = BASS.BASS_ChannelBytes2Seconds(shortestChannel, pos);
            // restart both channels when the shorter one reaches its end
            if (Math.abs(loopLength - currentProgress) < 0.05) {
                setChannelProgress(0);
            }
            // The view must be changed on the UI thread. pos is captured from the timer tick, and
            // a bar already past shortestLength restarts both channels instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shortestLength >= song_playseekbar.getProgress())
                        song_playseekbar.setProgress((int) (pos));
                    else
                        setChannelProgress(0);

                }
            });
        }
    }

    /**
     * Moves both channels to the same byte offset so that beat and voice stay aligned. It is
     * called from the seek bar, from the timer thread and from the UI runnable.
     */
    public void setChannelProgress(int progress) {
        BASS.BASS_ChannelSetPosition(chan1,
                progress,

                BASS.BASS_POS_BYTE);
        BASS.BASS_ChannelSetPosition(chan2,
                progress,

                BASS.BASS_POS_BYTE);


    }

    @Override
    public void onHighPassFCenterChange(float value) {
        Log.d(TAG, "onHighPassFCenterChange: f" + value);
        biQuadHighPass.fCenter = value;
        Log.d(TAG, "onHighPassFCenterChange: " + biQuadHighPass.fCenter);
        applyHighPassFilter();
    }

    @Override
    public void onHighPassRangeChange(float value) {
        Log.d(TAG, "onHighPassRangeChange: f" + value);
        biQuadHighPass.fGain = value;
        Log.d(TAG, "onHighPassRangeChange: " + biQuadHighPass.fGain);
        applyHighPassFilter();
    }

    @Override
    public void onHighPassSwitchCheckChange(boolean isChecked) {
        isHighPassEnabled = isChecked;
        if (isChecked) {
            beatHighPassHandle = BASS.BASS_ChannelSetFX(chan1, BASS_FX.BASS_FX_BFX_BQF, 0);
            highPassHandle = BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_BQF, 0);
            applyHighPassFilter();

        } else {

            BASS.BASS_ChannelRemoveFX(chan1, beatHighPassHandle);
            BASS.BASS_ChannelRemoveFX(chan2, highPassHandle);

        }
    }

    @Override
    public void onLowPassFCenterChange(float value) {
        Log.d(TAG, "onLowPassFCenterChange: f" + value);
        biQuadLowPass.fCenter = value;
        Log.d(TAG, "onLowPassFCenterChange: " + biQuadLowPass.fCenter);
        applyLowPassFilter();
    }

    @Override
    public void onLowPassRangeChange(float value) {
        Log.d(TAG, "onLowPassRangeChange: f=" + value);
        biQuadLowPass.fGain = value;
        Log.d(TAG, "onLowPassRangeChange: " + biQuadLowPass.fGain);
        applyLowPassFilter();
    }

    @Override
    public void onLowPassSwitchCheckChange(boolean isChecked) {
        isLowPassEnabled = isChecked;
        if (isChecked) {
            lowPassHandle = BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_BQF, 0);
            applyLowPassFilter();
        } else {
            BASS.BASS_ChannelRemoveFX(chan2, lowPassHandle);
        }
    }

    public void applyHighPassFilter() {
        // The same struct is sent to both the beat and the voice filters.
        Log.d(TAG, "applyHighPassFilter: " + highPassHandle + biQuadHighPass);
        BASS.BASS_FXSetParameters(beatHighPassHandle, biQuadHighPass);
        BASS.BASS_FXSetParameters(highPassHandle, biQuadHighPass);
    }

    public void applyLowPassFilter() {
        Log.d(TAG, "applyHighPassFilter: " + lowPassHandle);
        BASS.BASS_FXSetParameters(lowPassHandle, biQuadLowPass);
    }

    @Override
    public void onReverbSeekChange(float value) {
        Log.d(TAG, "onReverbSeekChange: " + value);
        freeverb.fRoomSize = value;
        Log.d(TAG, "onReverbSeekChange: " + freeverb.fRoomSize);
        applyReverb();
    }

    @Override
    public void onReverbSwitchChange(boolean isChecked) {
        isFreeverbEnabled = isChecked;
        Log.d(TAG, "onReverbSwitchChange: " + isFreeverbEnabled);
        if (isChecked) {

            reverbHandle = BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_FREEVERB, 0);
            applyReverb();
        } else {

            BASS.BASS_ChannelRemoveFX(chan2, reverbHandle);


        }
    }

    public void applyReverb() {
        BASS.BASS_FXSetParameters(reverbHandle, freeverb);
        Log.d(TAG, "applyReverb: " + reverbHandle);
    }

    @Override
    public void fDelayChange(float value) {
        Log.d(TAG, "fDelayChange:f " + value);
        chorus.fDelay = value;
        Log.d(TAG, "fDelayChange:" + chorus.fDelay);
        applyChorus();
    }

    @Override
    public void fDepthChange(float value) {
        chorus.fDepth = value;
        Log.i(TAG, "fDepthChange: " + value);
        applyChorus();
    }

    @Override
    public void fFeedbackChange(float value) {
        chorus.fFeedback = value;
        Log.i(TAG, "fFeedbackChange: " + value);
        applyChorus();
    }

    @Override
    public void fFrequencyChange(float value) {
        chorus.fFrequency = value;
        Log.i(TAG, "fFrequencyChange: " + value);
        applyChorus();
    }

    @Override
    public void fWetDryMixChange(float value) {
        chorus.fWetDryMix = value;
        Log.i(TAG, "fWetDryMixChange: " + value);
        applyChorus();
    }

    public void applyChorus() {
        BASS.BASS_FXSetParameters(chorusHandle, chorus);
        Log.d(TAG, "applyChorus: " + chorusHandle);
    }


    @Override
    public void onChorusSwitchChange(boolean isChecked) {
        isChorusEnabled = isChecked;
        if (isChecked) {
            chorusHandle = BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_CHORUS, 0);
            applyChorus();


        } else {

            BASS.BASS_ChannelRemoveFX(chan2, chorusHandle);


        }
    }

    //super Hero click
    public void superHeroClick(AudioProfile audioProfile, int pos) {
        currentAudioProfile = audioProfile;
        VoiceChangerFragment.superHero_adapter.setPos(pos);
        applyAudioProfiles(audioProfile);

    }

    /**
     * Resets the fragment sliders through static fields and sets tempo and pitch back to 0, which
     * means no change. It then removes the FX of every handle slot; slots never set still hold 0.
     */
    public void setDefaultAudioProfile() {
        VoiceChangerFragment.voiceTempoPitch.setProgress(0);
        VoiceChangerFragment.voiceTempoRate.setProgress(0);
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, 0);
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0);
        for (int i = 0; i < handles.size(); i++) {
            BASS.BASS_ChannelRemoveFX(chan2, handles.get(i));
        }
    }

    /**
     * Each parameter set that is not null gets a fixed slot. For example, a preset with only echo2
     * and freeverb fills slots 7 and 8 and leaves the others as they were.
     */
    public void applyAudioProfiles(AudioProfile audioProfile) {
        if (audioProfile.getAutowah() != null) {
            handles.set(0, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_AUTOWAH, 0));
            BASS.BASS_FXSetParameters(handles.get(0), audioProfile.getAutowah());
        }
        if (audioProfile.getChorus() != null) {
            handles.set(1, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_CHORUS, 0));
            BASS.BASS_FXSetParameters(handles.get(1), audioProfile.getChorus());
        }
        if (audioProfile.getDx8Chorus() != null) {
            handles.set(2, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_CHORUS, 0));
            BASS.BASS_FXSetParameters(handles.get(2), audioProfile.getDx8Chorus());
        }
        if (audioProfile.getDx8Distortion() != null) {
            handles.set(3, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_DISTORTION, 0));
            BASS.BASS_FXSetParameters(handles.get(3), audioProfile.getDx8Distortion());
        }
        if (audioProfile.getDx8Flanger() != null) {
            handles.set(4, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_FLANGER, 0));
            BASS.BASS_FXSetParameters(handles.get(4), audioProfile.getDx8Flanger());
        }
        if (audioProfile.getDx8Parameq() != null) {
            handles.set(5, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_PARAMEQ, 0));
            BASS.BASS_FXSetParameters(handles.get(5), audioProfile.getDx8Parameq());
        }
        if (audioProfile.getDx8Reverb() != null) {
            handles.set(6, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_REVERB, 0));
            BASS.BASS_FXSetParameters(handles.get(6), audioProfile.getDx8Reverb());
        }
        if (audioProfile.getEcho2() != null) {
            handles.set(7, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_ECHO2, 0));
            BASS.BASS_FXSetParameters(handles.get(7), audioProfile.getEcho2());
        }
        if (audioProfile.getFreeverb() != null) {
            handles.set(8, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_FREEVERB, 0));
            BASS.BASS_FXSetParameters(handles.get(8), audioProfile.getFreeverb());
        }

        // Pitch and rate are always taken from the preset, even when it sets no effects.
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, audioProfile.getTempoPitch());
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, audioProfile.getTempoRate());
    }

    @Override
    public void onTempoPitchChange(float value) {
        Log.i(TAG, "onTempoPitchChange: pitch " + value);
        tempoPitch = value;
        applyVoiceChangeFilter();
    }

    @Override
    public void onTempoRateChange(float value) {
        Log.i(TAG, "onTempoRateChange: rate " + value);
        tempoRate = value;
        applyVoiceChangeFilter();
    }

    @Override
    public void onVoiceSwitchChange(boolean isChecked) {
        isVoiceChangeEnabled = isChecked;
        VoiceChangerFragment.superHero_adapter.setPos(0);
        currentAudioProfile = null;
        if (isChecked) {
            applyVoiceChangeFilter();
        } else {
            applyVoiceChangeFilter(0f, 0f);
        }
    }

    private void applyVoiceChangeFilter() {
        // Sends the stored slider values to the live voice channel.
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempoPitch);
        Log.d(TAG, "applyVoiceChangeFilter: " + tempoPitch);
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, tempoRate);
        Log.d(TAG, "applyVoiceChangeFilter: " + tempoRate);
    }

    /**
     * Used to switch the voice change off without losing the stored slider values.
     */
    private void applyVoiceChangeFilter(float pitch, float rate) {
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch);
        Log.d(TAG, "applyVoiceChangeFilter: " + pitch);

        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, rate);
        Log.d(TAG, "applyVoiceChangeFilter: " + rate);
    }

    /**
     * Encode the voice file with all enabled sound effects into a temporary file
     *
     * @return path of the file saved, or null on failure
     */
    public String saveAudio() {
        // Effects are rendered into a tempaudio subfolder of songfolder.
        File songFolder = new File(songfolder + "/tempaudio");

        // An existing folder is emptied first, so only the file from this save remains there.
        if (!songFolder.exists()) {
            songFolder.mkdirs();//create file if not exits
        } else {
            try {
                File[] files = songFolder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            songFolder.mkdir();
        }
        // The millisecond timestamp gives each render its own file name.
        String str = songFolder + "/" + System.currentTimeMillis() + "Saved.mp3 ";
        Log.d(TAG, "saveAudio: " + str);
        // The voice file is opened again, not taken from the playing chan2, so the render always
        // starts at the beginning, whatever the playback position is.
        int chan = BASS.BASS_StreamCreateFile(getIntent().getStringExtra("songpath"), 0, 0, BASS.BASS_STREAM_DECODE);
        // Each ChannelGetData call asks for up to this many bytes.
        int packlen = 20000;
        // make sure it opened ok...
        if (chan == 0) {
            BASS.BASS_StreamFree(chan);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BeatEditActivity.this, "Failed to save.Please try again", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        // A decode-only tempo stream lets the effects be pulled through by ChannelGetData instead
        // of played. FREESOURCE frees chan when tempo is freed.
        final int tempo = BASS_FX.BASS_FX_TempoCreate(chan, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
        // The slider pitch and rate are set first and then overwritten by the preset when one is
        // selected, so a chosen preset decides the rendered voice.
        if (isVoiceChangeEnabled) {
            BASS.BASS_ChannelSetAttribute(tempo, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempoPitch);
            BASS.BASS_ChannelSetAttribute(tempo, BASS_FX.BASS_ATTRIB_TEMPO, tempoRate);
            if (currentAudioProfile != null) {
                BASS.BASS_ChannelSetAttribute(tempo, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, currentAudioProfile.getTempoPitch());
                BASS.BASS_ChannelSetAttribute(tempo, BASS_FX.BASS_ATTRIB_TEMPO, currentAudioProfile.getTempoRate());
                if (currentAudioProfile.getAutowah() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_AUTOWAH, 0), currentAudioProfile.getAutowah());
                }
                if (currentAudioProfile.getChorus() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_CHORUS, 0), currentAudioProfile.getChorus());
                }
                if (currentAudioProfile.getFreeverb() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_FREEVERB, 0), currentAudioProfile.getFreeverb());
                }
                if (currentAudioProfile.getDx8Chorus() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_CHORUS, 0), currentAudioProfile.getDx8Chorus());
                }
                if (currentAudioProfile.getDx8Distortion() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_DISTORTION, 0), currentAudioProfile.getDx8Distortion());
                }
                if (currentAudioProfile.getDx8Flanger() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_FLANGER, 0), currentAudioProfile.getDx8Flanger());
                }
                if (currentAudioProfile.getDx8Parameq() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_PARAMEQ, 0), currentAudioProfile.getDx8Parameq());
                }
                if (currentAudioProfile.getDx8Reverb() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_REVERB, 0), currentAudioProfile.getDx8Reverb());
                }
                if (currentAudioProfile.getEcho2() != null) {
                    BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_ECHO2, 0), currentAudioProfile.getEcho2());
                }
            }
        }
        // These effects are rebuilt from the same structs the live FX use, so the file matches
        // what was heard. The high-pass added here is for the voice; the beat's high pass is done
        // by FFmpeg.
        if (isChorusEnabled) {
            Log.i(TAG, "saveAudio: chorus applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_CHORUS, 0), chorus);
        }
        if (isFreeverbEnabled) {
            Log.i(TAG, "saveAudio: freever applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_FREEVERB, 0), freeverb);
        }
        if (isLowPassEnabled) {
            Log.i(TAG, "saveAudio: lowpass applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_BQF, 0), biQuadLowPass);
        }
        if (isHighPassEnabled) {
            Log.i(TAG, "saveAudio: highpass applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_BQF, 0), biQuadHighPass);
        }


        // The encoder is attached to the tempo channel and writes the samples as PCM as they are
        // decoded. If it fails to start, nothing is written and null is returned.
        if (BASSenc.BASS_Encode_Start(tempo, str, BASSenc.BASS_ENCODE_PCM, null, 0) != 0) {
            try {
                ByteBuffer b = ByteBuffer.allocateDirect(packlen);
                // decoding the stream feeds the encoder until the end is reached
                int read = 0;
                // Loops until ChannelGetData returns -1 at the end of the stream or on an error.
                // Each pass decodes a block, runs it through the FX and feeds it to the encoder.
                while (read != -1) {
                    Log.d(TAG, "saveAudio: ongoing " + read);
                    read = BASS.BASS_ChannelGetData(tempo, b, b.capacity());
                }
            } catch (Exception es) {
                es.printStackTrace();
                Log.d(TAG, "saveAudio: ", es);
                return null;
            }
        } else {
            str = null;
        }

        // Freeing the tempo stream also ends the encoder attached to it and, through FREESOURCE,
        // the decoder.
        BASS.BASS_StreamFree(tempo);

        return str;
    }


    /**
     * Fragments are created fresh in getItem and linked back to the activity there, so every page
     * reports to this activity's callbacks.
     */
    public class TabviewpagerAdapter extends FragmentPagerAdapter {
        private int numoftabs;

        public TabviewpagerAdapter(FragmentManager Fragment, int numoftabs) {
            super(Fragment);
            this.numoftabs = numoftabs;


        }


        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:


                    EqualizerFragment tab1 = new EqualizerFragment();
                    tab1.connectInterFace(BeatEditActivity.this);
                    // The voice's Nyquist frequency minus 2 sets the upper bound of both ranges.
                    // For example, a 44100 Hz voice gives 1 to 22048.
                    tab1.setRange(1, voiceInfo.freq / 2 - 2, 1, voiceInfo.freq / 2 - 2);
                    return tab1;
                case 1:


                    ReverbFragment tab2 = new ReverbFragment();
                    tab2.connectInterFace(BeatEditActivity.this);
                    return tab2;

                case 2:


                    DuetFragment tab3 = new DuetFragment();
                    tab3.connectInterFace(BeatEditActivity.this);
                    return tab3;
                case 3:


                    VoiceChangerFragment tab4 = new VoiceChangerFragment();
                    tab4.setOnChangeListener(BeatEditActivity.this);
                    return tab4;

                default:
                    // Not reached while the tab count is four.
                    return null;

            }
        }


        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild the pages whenever the adapter is notified of
            // a change.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return numoftabs;
        }

    }


    /**
     * create directory inside the external storage root
     *
     * @param dirname folder name
     * @return absolute path
     */
    public static String creatsDirsbelow10(String dirname) {
        // The folder sits directly under the external storage root. The result of mkdirs is not
        // checked, so the path is returned even if creation failed.
        File folder2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                dirname);

        if (!folder2.exists()) {
            folder2.mkdirs();//If there is no folder it will be created.
        }

        return folder2.getAbsolutePath();
    }

    public static String createDirs(Context context) {
        // Builds Downloads/<app name> on external storage; onPreExecute uses this folder on API
        // level 29 and above.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator +
                context.getResources().getString(R.string.app_name);

        File projDir = new File(dirPath);
        if (!projDir.exists())
            projDir.mkdirs();

        return projDir.getAbsolutePath();
    }

    /**
     * onPreExecute picks the folder and shows the dialog on the UI thread, doInBackground renders
     * and mixes, and onPostExecute reports the result from rc back on the UI thread.
     */
    private class saveAudioAsync extends AsyncTask<Void, Void, String> {
        /**
         * Set by doInBackground: where the mix goes, and FFmpeg's return code (1, a failure, when
         * the voice could not be rendered).
         */
        String finalPath;
        int rc = 1;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Chooses between the two folder layouts by API level; the other branch uses a folder
            // named after the app at the storage root.
            if (Build.VERSION.SDK_INT >= 29) {
                songfolder = createDirs(context);
                Log.d(TAG, "btnsubmit:path10 " + songfolder);
            } else {
                songfolder = creatsDirsbelow10(getResources().getString(R.string.app_name));
                Log.d(TAG, "btnsubmit:path9 " + songfolder);
            }
            savingdailog.show();
        }

        @Override
        public String doInBackground(Void... voids) {
            // saveAudio reads songfolder, which was set in onPreExecute just before this.
            String pathToLocalAudioFile = saveAudio();
            finalPath = songfolder + "/RapBeatMaker_" + System.currentTimeMillis() + ".mp3";
            Log.d(TAG, "onPostExecute: " + getIntent().getStringExtra("songpath") + "str1" + finalPath + "volume1" + beatVolume + "vol2" + voiceVolume + "string" + finalPath);
            // Input 0 is the beat at gain beatVolume, through the same high shelf as in playback
            // when high pass is on, and input 1 is the rendered voice at gain voiceVolume.
            // duration=shortest ends the mix with the shorter input, the same rule playback uses
            // through shortestChannel.
            if (pathToLocalAudioFile != null) {
                // -y overwrites any existing output. For example, with high pass off, beatVolume
                // 0.8 and voiceVolume 0.5, the filter is "[0:0]volume=0.8[a];[1:0]volume=
                // 0.5[b];[a][b]amix=inputs=2:duration=shortest[z]".
                rc = FFmpeg.execute(new String[]{"-y", "-i", getIntent().getStringExtra("audiopath"), "-i", pathToLocalAudioFile, "-filter_complex", "[0:0]" + (isHighPassEnabled ? "highshelf=f=" + biQuadHighPass.fCenter + ":g=" + biQuadHighPass.fGain + ":t=s:w=" + biQuadHighPass.fS + "," : "") + "volume=" + beatVolume + "[a];[1:0]volume= " + voiceVolume + "[b];[a][b]amix=inputs=2:duration=shortest[z]", "-map", "[z]", "-preset", "ultrafast", finalPath});
            }
            // onPostExecute uses only rc and finalPath, not this temporary path.
            return pathToLocalAudioFile;
        }

        @Override
        public void onPostExecute(String pathToLocalAudioFile) {
            Log.d(TAG, "onPostExecute: " + finalPath);
            super.onPostExecute(pathToLocalAudioFile);


            if (rc == RETURN_CODE_SUCCESS) {

                savingdailog.dismiss();
                mMusicPath = finalPath;


                // When an ad is ready, opening the player waits until the ad closes. needToShow is
                // true while the ad is on screen and false once it closes.
                if (interstitialAd.isLoaded()) {
                    MyApplication.needToShow = true;
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            MyApplication.needToShow = false;
                            Intent i = new Intent(BeatEditActivity.this, AudioPlayerActivity.class);
                            // The player opens with the path of the new mix and a marker saying it
                            // came from this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("pathofsong", finalPath);
                            i.putExtra("BeatEditActivity", "BeatEditActivity");
                            startActivity(i);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }
               else{
                    Intent i = new Intent(BeatEditActivity.this, AudioPlayerActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("pathofsong", finalPath);
                    i.putExtra("BeatEditActivity", "BeatEditActivity");
                    startActivity(i);
                    finish();
                }

                finish();


            } else if (rc == RETURN_CODE_CANCEL) {
                Log.i(Config.TAG, "Command execution cancelled by user.");
                savingdailog.dismiss();
            } else {
                Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
                savingdailog.dismiss();
                Toast.makeText(BeatEditActivity.this, "Failed to save.Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_beatEdit);

        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The container's height is set from the ad's height in dp converted to pixels, so the
        // layout reserves space before the ad arrives.
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    // Determine the screen width to use for the ad width.
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depending on the orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitial() {
        // Loaded at creation so that it can be shown when a save succeeds.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_beatEdit);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}

/*
 * Home screen that preloads a banner and two interstitials: one shown before opening
 * SelectAudioActivity, the other before finishing on back. Views are sized from a 1080-wide design
 * once HelperResizer has read the screen. onResume rebuilds the list from the mix files on disk
 * each time the screen comes back. onCreate asks for audio and storage permissions, in a single
 * request, whenever any one of them is missing.
 */
package com.pelbebex.rapmaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbebex.rapmaker.Adapter.SongAdapter;
import com.pelbebex.rapmaker.modelClass.SongModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen: starts a new rap and lists the saved mixes, newest first.
 */
public class FirstActivity extends AppCompatActivity {
    ImageView img_back, img_make_rap;
    TextView header_text;
    RecyclerView recycle_songs;
    /**
     * Cleared and refilled in onResume, so it always mirrors the folder at that moment.
     */
    ArrayList<SongModel> songModels = new ArrayList<>();
    /**
     * Each is loaded once in onCreate; showInterstitialThen falls through to the action when one
     * has not finished loading.
     */
    InterstitialAd interstitialAd, exitInterstitialAd;
    AdView adView;
    /**
     * Starts at 0, so the first tap passes. Example: taps at 5000 and 5600 ms differ by 600, which
     * is under 1000, so the second is ignored; a tap at 6100 is accepted.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadBanner();
        interstitialAd = loadInterstitial(SplashActivity.fullscreen_first);
        exitInterstitialAd = loadInterstitial(SplashActivity.fullscreen_exit);

        img_back = findViewById(R.id.img_back);
        img_make_rap = findViewById(R.id.img_make_rap);
        header_text = findViewById(R.id.header_text);
        recycle_songs = findViewById(R.id.recycle_songs);
        header_text.setText("My Creations");

        // Must run before the setSize calls, which scale by the stored screen size. On a
        // 720-pixel-wide screen, 620 x 150 becomes 413 x 99, because integer division truncates
        // both values.
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(findViewById(R.id.tool_bar_header), 1080, 150, true);
        HelperResizer.setSize(img_back, 90, 90, true);
        HelperResizer.setSize(img_make_rap, 620, 150, true);

        img_back.setOnClickListener(v -> onBackPressed());
        img_make_rap.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            showInterstitialThen(interstitialAd, () -> startActivity(new Intent(FirstActivity.this, SelectAudioActivity.class)));
        });
        recycle_songs.setLayoutManager(new LinearLayoutManager(this));

        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested, with request code 1, as soon as one permission is
                // missing; the break keeps it to one request per onCreate.
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }
    }

    /**
     * Runs on every return to this screen, so a mix saved meanwhile shows at the top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Android 10 and above uses createDirs with this context; older versions use
        // creatsDirsbelow10 with the app name. Both give the folder path as a string.
        String folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? BeatEditActivity.createDirs(this)
                : BeatEditActivity.creatsDirsbelow10(getResources().getString(R.string.app_name));
        // listFiles returns null when the folder is missing or unreadable, which the check below
        // turns into an empty list.
        File[] files = new File(folder).listFiles((dir, name) -> name.startsWith("RapBeatMaker_") && name.endsWith(".mp3"));
        songModels.clear();
        if (files != null) {
            for (File file : files) {
                // The last-modified time is passed as milliseconds in string form, which is what
                // the comparator sorts by.
                songModels.add(new SongModel(file.getAbsolutePath(), file.getName(), String.valueOf(file.lastModified())));
            }
        }
        Collections.sort(songModels, SongModel.newestFirst);
        // A new adapter replaces the old one on every resume instead of notifying the existing
        // one.
        recycle_songs.setAdapter(new SongAdapter(songModels, this));
    }

    @Override
    public void onBackPressed() {
        // Without a loaded exit ad the screen finishes at once.
        showInterstitialThen(exitInterstitialAd, this::finish);
    }

    /**
     * needToShow stays true while the interstitial is on screen, as on the other screens.
     */
    private void showInterstitialThen(InterstitialAd ad, Runnable next) {
        if (ad.isLoaded()) {
            MyApplication.needToShow = true;
            // The listener is replaced on every show, so next runs only after the current ad
            // closes.
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    MyApplication.needToShow = false;
                    next.run();
                }
            });
            ad.show();
        } else {
            next.run();
        }
    }

    /**
     * Returns immediately. The load is asynchronous, and isLoaded stays false until it completes.
     */
    private InterstitialAd loadInterstitial(String adUnitId) {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(adUnitId);
        ad.loadAd(ConsentSDK.getAdRequest(this));
        return ad;
    }

    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_creation);
        adContainerView.addView(adView);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density. For example, 1080 px at density 3 gives a 360
        // dp banner.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
        adView.setAdSize(adSize);
        // The holder is set to the banner's height in pixels before the ad loads, so space is
        // reserved and the layout does not jump.
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}

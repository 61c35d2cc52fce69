/*
 * Lets the user pick a song from device storage. At creation it reads every audio row in the
 * MediaStore, groups the rows by the name of each one's parent folder and shows those groups in a
 * horizontal list. When the folder adapter calls folderclick, the screen lists that folder's audio
 * files straight from the file system into a second list. Both steps share audioModels, which
 * folderclick empties before getallAudio refills it and hands it to a new AudioallAdapter.
 * Playback lives in AudioallAdapter's static mediaPlayer, which this screen stops on a folder
 * change, on back and on pause.
 */
package com.pelbebex.rapmaker;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.pelbebex.rapmaker.Adapter.AudioallAdapter;
import com.pelbebex.rapmaker.Adapter.Audiofolderadapter;
import com.pelbebex.rapmaker.modelClass.AudioModel;
import com.pelbebex.rapmaker.modelClass.AudioalbumModel;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Receives folder taps from Audiofolderadapter through the Adapterclick callback, which is why
 * this activity is passed to that adapter as its listener.
 */
public class PhoneStorageActivity extends AppCompatActivity implements Audiofolderadapter.Adapterclick {
    String TAG="SONGSTORAGEACTIVY";
    ImageView img_back;
    TextView header_text;
    RecyclerView recycle_horizontal;
    RecyclerView recycle_all_song;
    ArrayList<AudioalbumModel> audioalbumModels=new ArrayList<>();
    Audiofolderadapter audiofolderadapter;
    AudioallAdapter audioallAdapter;
    /**
     * Backs the song list and is handed to each new AudioallAdapter, so clearing it here also
     * empties what that adapter shows.
     */
    ArrayList<AudioModel> audioModels=new ArrayList<>();

    AdView adView;
    private FrameLayout adContainerView;

    public InterstitialAd interstitialAd;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_storage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Banner Ads
        loadBanner();

        // Interstitial Ads
        loadInterstitial();


        img_back=findViewById(R.id.img_back);
        header_text=findViewById(R.id.header_text);

        HelperResizer.getheightandwidth(PhoneStorageActivity.this);

        HelperResizer.setSize(findViewById(R.id.tool_bar_header),1080,150,true);
        HelperResizer.setSize(findViewById(R.id.tab_bar),1080,245,true);
        HelperResizer.setSize(img_back,90,90,true);


        header_text.setText("Select Song");

        img_back.setOnClickListener(v -> {
            onBackPressed();
        });


        // Any exception in this block is logged and the remaining steps are skipped, including a
        // NullPointerException from new File(null) inside getAudio when a row's path cannot be
        // resolved.
        try{
            ArrayList<AudioalbumModel> audio = getAudio();
            recycle_horizontal = findViewById(R.id.recycle_horizontal);
            audiofolderadapter = new Audiofolderadapter(audio, PhoneStorageActivity.this, this);
            recycle_horizontal.setLayoutManager(new LinearLayoutManager(PhoneStorageActivity.this, RecyclerView.HORIZONTAL, false));
            recycle_horizontal.setAdapter(audiofolderadapter);

            recycle_all_song = findViewById(R.id.recycle_all_song);
            recycle_all_song.setHasFixedSize(true);
            audioModels.clear();
        }catch (Exception e){
            Log.e(TAG, "onCreate: " + e.getMessage());
        }

    }

    /**
     * Builds one entry per folder name. For example, /storage/emulated/0/Music/a.mp3 and
     * /storage/emulated/0/Music/b.mp3 give one "Music" entry with a count of 2, the first song's
     * id and the folder path /storage/emulated/0/Music.
     */
    private ArrayList<AudioalbumModel> getAudio() {
        ArrayList<AudioalbumModel> audios = new ArrayList<>();
        ArrayList<String> folder_name = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM};

        Cursor cursor =getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            try {
                // Both calls move to the first row, so an empty result skips the loop and the
                // method returns an empty list.
                if (cursor.moveToFirst() && cursor.moveToPosition(0)) {
                    do {
                        AudioalbumModel album = new AudioalbumModel();
                        int audioID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        // The file path comes from a second query per row, made on the audio
                        // content URI with the row's id appended.
                        String path = getRealPathFromURI(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + audioID));
                        Log.d(TAG, "getAudio:path " + path);
                        Log.d(TAG, "getfolderdata: data " + path);
                        File file = new File(path);
                        String foldername = file.getParent();
                        // Keeps only the text after the last slash. For example,
                        // /storage/emulated/0/Music becomes Music.
                        foldername = foldername.substring(foldername.lastIndexOf("/") + 1, (foldername.length()));
                        Log.d(TAG, "getfoldername:folderame " + foldername);
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioID);
                        String folderpath = file.getParent();
                        Log.d(TAG, "getAudio:folderpath " + file.getParent());
                        // Folders are matched by their last path segment alone, so /a/Music and
                        // /b/Music share whichever entry was created first, including its bucket
                        // path and id.
                        if (!folder_name.contains(foldername)) {
                            folder_name.add(foldername);
                            Log.d(TAG, "getAudio:id " + audioID);
                            Log.d(TAG, "getAudio:setBucket_name " + foldername);
                            Log.d(TAG, "getAudio:setBucketpath " + folderpath);
                            Log.d(TAG, "getAudio:setAudiothumnail " + contentUri);
                            album.setAUDIO_ID(audioID);
                            album.setBucket_name(foldername);
                            album.addAudiocount();
                            album.setBucketpath(folderpath);
                            album.setAudiothumnail(String.valueOf(contentUri));
                            audios.add(album);
                        } else {
                            // A later song in a known folder adds one to that entry's count and
                            // replaces its thumbnail URI, so each entry ends with the URI of its
                            // last song in cursor order.
                            for (int a = 0; a < audios.size(); a++) {
                                if (audios.get(a).getBucket_name().equals(foldername)) {
                                    audios.get(a).setAudiothumnail(String.valueOf(contentUri));
                                    audios.get(a).addAudiocount();
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Runs even when a row throws, so the cursor is closed on both the normal and the
                // failing path.
                cursor.close();
            }
        }
        return audios;
    }
    /**
     * Lists only the top level of folderpath and keeps names ending in .mp3, .m4a, .ogg or .wav.
     * The check is case-sensitive, so song.MP3 is left out. Files are appended to audioModels, so
     * a caller must clear the list first, as folderclick does.
     */
    public void getallAudio( String folderpath) {
        File directory = new File(folderpath);
        Log.d(TAG, "getallAudio: "+directory);
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".ogg") || name.endsWith(".wav");
            }
        });
        // An empty folder, or one that can't be listed (null), still reaches the adapter below,
        // which replaces the previous folder's list with an empty one.
        if (files == null || files.length == 0) {
            Toast.makeText(this, "No Data Found", Toast.LENGTH_SHORT).show();
        }
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                Log.d(TAG, "onCreate: file path =" + file.lastModified());
                Log.d(TAG, "onCreate: file name =" + file.getName());
                // Uri.parse on an absolute path gives a Uri without a scheme. The last three
                // arguments are fixed at an empty string and two zeros.
                audioModels.add(new AudioModel(Uri.parse(files[i].getAbsolutePath()), files[i].getName(), "", 0, 0));
            }
        }
        // Each folder tap sets a new adapter and a new layout manager on the same RecyclerView.
        audioallAdapter = new AudioallAdapter(audioModels, PhoneStorageActivity.this);
        recycle_all_song.setLayoutManager(new LinearLayoutManager(PhoneStorageActivity.this));
        recycle_all_song.setAdapter(audioallAdapter);
    }

    @Override
    public void onBackPressed() {
        // Stops the player shared through AudioallAdapter so a preview does not keep playing after
        // this screen finishes.
        if (AudioallAdapter.mediaPlayer.isPlaying()) {
            AudioallAdapter.mediaPlayer.stop();
        }
        finish();
    }

    @Override
    protected void onPause() {
        // The shared preview player is stopped before the activity pauses, so audio does not
        // continue while the screen is hidden.
        if (AudioallAdapter.mediaPlayer.isPlaying()) {
            AudioallAdapter.mediaPlayer.stop();
        }
        super.onPause();
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if(cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }



    @Override
    public String folderclick(String folderpath) {
        audioModels.clear();
        if (AudioallAdapter.mediaPlayer.isPlaying()) {
            AudioallAdapter.mediaPlayer.stop();
        }
        getallAudio(folderpath);
        return folderpath;
    }




    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_phoneStorage);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_phoneStorage);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The ad holder is set to the banner's height converted from dp to pixels, so its space is
        // reserved before the ad arrives.
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(),this);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp for the adaptive banner. For example, 1080
        // px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}

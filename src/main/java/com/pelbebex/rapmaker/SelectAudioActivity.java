/*
 * Shows a screen for choosing a music category. On create it sizes the top bar, loads a banner
 * only when online, always loads an interstitial, and requests a Firebase instance token that
 * OkHttpAsync posts to the categories URL off the main thread. Each returned post's file_name is
 * appended to the static songlist and shown in a horizontal RecyclerView, and a ViewPager gets one
 * AllFragment page per post. Tapping a category moves the pager and stores the name in the static
 * catagory field, while swiping the pager copies the page index into the list adapter's pos. The
 * list adapter and pager adapter exist only after a fetch has succeeded.
 */
package com.pelbebex.rapmaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.pelbebex.rapmaker.Adapter.SonglistAPiAdapter;
import com.pelbebex.rapmaker.Adapter.SonglistcategoryAdapter;
import com.pelbebex.rapmaker.AllFragment.AllFragment;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAudioActivity extends AppCompatActivity implements SonglistcategoryAdapter.Catagoryclick {

    String TAG = "MAKERRAPACTIVITY";
    TextView header_text;
    ImageView img_back, img_phone_storage;
    Bundle bundle;
    ProgressDialog progress;
    /**
     * Static, so it outlives this activity; listCategory appends to it, and it is cleared before
     * each fetch.
     */
    public static ArrayList<String> songlist = new ArrayList<>();
    RecyclerView recycleview;
    ViewPager songviewpager;
    PagerAdapter pagerAdapter;

    /**
     * Public and static, set only by categoryclick; it keeps the last tapped category after this
     * activity is gone.
     */
    public static String catagory;
    String token;
    /**
     * Sent as the "package" form field with every category request.
     */
    String id = "EarSwift_RapMaker_Music_Categories";
    ArrayList<String> songcatagory = new ArrayList<>();
    SonglistcategoryAdapter songlistAdapter;
    AdView adView;
    private FrameLayout adContainerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(isNetworkAvailable()){
            loadBanner();
        }

        // Unlike the banner, the interstitial is requested whether or not a network is connected.
        loadInterstitial();

        img_back = findViewById(R.id.img_back);
        header_text = findViewById(R.id.header_text);
        img_phone_storage = findViewById(R.id.img_phone_storage);
        songviewpager = findViewById(R.id.songviewpager);

        header_text.setText("Select music");

        HelperResizer.getheightandwidth(this);

        HelperResizer.setHeight(1080);

        HelperResizer.setSize(findViewById(R.id.topbar), 1080, 150, true);
        HelperResizer.setSize(img_back, 90, 90, true);
        HelperResizer.setSize(img_phone_storage, 620, 150, true);

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                Log.d(TAG, "onSuccess: " + instanceIdResult.getToken());
                token = instanceIdResult.getToken();

                // Without this clear, opening the screen a second time would append every category
                // again to the shared static list.
                songlist.clear();

                // The token is passed as the task parameter, and doInBackground turns it back into
                // a string with "" + objects[0].
                new OkHttpAsync().execute(instanceIdResult.getToken());
            }
        }).addOnFailureListener(new OnFailureListener() {
            // On failure nothing is fetched, so the list stays empty and the pager never gets an
            // adapter.
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        songviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);


                // Pages only exist once onPostExecute has set the pager adapter, and by then
                // listCategory has assigned songlistAdapter for any non-empty result.
                songlistAdapter.pos = position;
                // Posting runs the refresh from the RecyclerView's message queue after this pager
                // callback returns, rather than inside it.
                recycleview.post(new Runnable() {
                    @Override
                    public void run() {
                        songlistAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Every call rebuilds the layout manager and adapter over the whole list, so N posts create N
     * adapters and only the last one is kept; the returned true is ignored by the caller.
     */
    private boolean listCategory(String category) {


        Log.d(TAG, "listCategory: " + category);

        songlist.add(category);

        recycleview = findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(SelectAudioActivity.this, LinearLayoutManager.HORIZONTAL, false));
        songlistAdapter = new SonglistcategoryAdapter(songlist, SelectAudioActivity.this, this);
        recycleview.setAdapter(songlistAdapter);

        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // For a FragmentPagerAdapter, instantiateItem returns the fragment already attached at
            // the current position. That fragment's onBackPressed decides whether the activity may
            // close.
            AllFragment fragment = (AllFragment) songviewpager.getAdapter().instantiateItem(songviewpager, songviewpager.getCurrentItem());
            HelperResizer.checkAds = 0;
            if (fragment.onBackPressed())
                super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();

        }


    }

    private long mLastClickTime = 0;

    public void phone_storage(View view) {

        // Ignores taps within 1000 ms of the last accepted one; with an accepted tap at t=5000,
        // taps at 5600 are dropped and one at 6100 opens the screen.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        startActivity(new Intent(SelectAudioActivity.this, PhoneStorageActivity.class));

    }

    @Override
    public String categoryclick(String category, int pos) {
        // Called by SonglistcategoryAdapter with the tapped name and its index, which also serves
        // as the pager page index.
        catagory = category;

        Log.d(TAG, "categoryclick: " + catagory);
        songviewpager.setCurrentItem(pos);
        // Because getItemPosition returns POSITION_NONE, this notify destroys and recreates every
        // page.
        pagerAdapter.notifyDataSetChanged();

        return catagory;
    }

    /**
     * The page count is fixed when it is constructed, and every position is served by a fresh
     * AllFragment.
     */
    public class Songviewpager extends FragmentPagerAdapter {
        private int numoftabs;

        public Songviewpager(FragmentManager fm, int numofTabs) {
            super(fm);
            this.numoftabs = numofTabs;

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return new AllFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;

        }


        @Override
        public int getCount() {
            return numoftabs;
        }
    }

    public class OkHttpAsync extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks input until onPostExecute dismisses it, whatever
            // the result.
            progress = new ProgressDialog(SelectAudioActivity.this);
            progress.setMessage("Please wait...Files are loading");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();


        }

        @Override
        protected String doInBackground(Object... objects) {
            return getCategoryList("" + objects[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();
            // A null result (a network error or a non-2xx reply) leaves the screen without
            // categories or pages.
            if (s != null) {

                try {

                    // Expects {"data":{"posts":[{"file_name":...}, ...]}}. A missing key throws
                    // JSONException, which keeps any categories already listed but skips creating
                    // the pager adapter.
                    JSONObject json = new JSONObject(s);
                    JSONObject data = json.getJSONObject("data");
                    JSONArray postarray = data.getJSONArray("posts");

                    for (int i = 0; i < postarray.length(); i++) {

                        JSONObject jsonObject = postarray.getJSONObject(i);

                        String folder_name = jsonObject.getString("file_name");

                        listCategory(folder_name);


                    }
                    // Creates one page per post, so the pager and category list line up by index.
                    pagerAdapter = new Songviewpager(getSupportFragmentManager(), postarray.length());
                    songviewpager.setAdapter(pagerAdapter);
                    // Keeps up to 100 pages on each side alive, so a result of 100 or fewer
                    // categories has all its fragments created and retained.
                    songviewpager.setOffscreenPageLimit(100);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * A blocking call that must run off the main thread. It returns the response body as a string,
     * or null on any IOException.
     */
    public String getCategoryList(String token) {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(getString(R.string.categories_url))
                .post(new FormBody.Builder().add("package", id).add("token", token).build())
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Non-2xx responses are closed and thrown into the catch below, so the caller gets null,
            // the same as for a network error.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            // Reading string() consumes the body and closes the response.
            return response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "getCategoryList: " + e);
        }
        return null;
    }
    @Override
    protected void onPause() {
        // Stops a running song preview and closes its dialog when the screen leaves the
        // foreground.
        if (SonglistAPiAdapter.mediaPlayer.isPlaying()) {
            SonglistAPiAdapter.previewsong.dismiss();
            SonglistAPiAdapter.mediaPlayer.stop();
        }
        super.onPause();
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_selectAudio);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    public InterstitialAd interstitialAd;

    /**
     * Returns false when there is no active network at all (getActiveNetworkInfo returns null) or
     * when it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_selectAudio);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        View layADs = findViewById(R.id.layADs);
        ViewGroup.LayoutParams params = layADs.getLayoutParams();
        // Sizes the ad area to the adaptive banner's height, converting it from dp to pixels.
        params.height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner API takes dp, so pixels are divided by density; for example, 1080 px
        // at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive banner for orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}

/*
 * Splash screen that sizes its views, plays a GIF and gathers a set of ad ids before moving on to
 * FirstActivity. The ids are public static strings. They are first loaded from the "bdcPref"
 * preferences, or "11" when nothing is stored. If the device is online, they are then replaced
 * from a remote "key$value#..." text file, which is saved back to the preferences. Every handled
 * path of that fetch ends in next(). next() may show a consent form, then goToMain() asks
 * MyApplication's app-open ad manager for an ad and starts a 9-second timer. On each tick, the
 * timer decides whether to open FirstActivity directly or only after the ad has been shown.
 */
package com.pelbebex.rapmaker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {
    ImageView logo,text,gif;

    private ConsentSDK consentSDK;

    /**
     * Set on every timer tick to the whole seconds left, rounded up; goToMain and onFinish reset
     * it to 0.
     */
    private long secondsRemaining;

    /**
     * Kept in a field so onDestroy can cancel the running timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * Each id starts at "11" and is overwritten twice in getOnlineIds: first from the stored
     * preferences, then from any matching key in the downloaded file.
     */
    public static String
            fullscreen_first = "11",
            banner_creation = "11",
            fullscreen_phoneStorage = "11",
            fullscreen_selectAudio = "11",
            fullscreen_beatEdit = "11",
            fullscreen_audioPlayer = "11",
            fullscreen_exit = "11",
            banner_phoneStorage = "11",
            banner_selectAudio = "11",
            banner_beatEdit = "11",
            banner_audioPlayer = "11",
            banner_trimSong = "11",
            banner_recordAudio = "11",
            fullscreen_recordAudio = "11",
            nativeid_first = "11",
            appopen = "11",
            pubid ="11";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide notification bar
        HelperResizer.checkAds =1;


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            new DeleteAllTemp().execute();
        }
        // Ui must run before onSuccess, because onSuccess loads the GIF into the gif view that Ui
        // looks up; without it, gif would still be null.
        Ui();
        onSuccess();
    }
    private void onSuccess() {
        try {
            Glide.with(this).asGif().load(R.drawable.sc_gif).into(gif);
        }catch (Exception e ){
            e.getMessage();
        }
        getOnlineIds();

    }
    private void Ui(){

        logo=findViewById(R.id.s_logo);
        text=findViewById(R.id.s_text);
        gif=findViewById(R.id.s_gif);

        // Screen measurements are taken here, before the three views found above are resized.
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(logo,1080,1139,true);
        HelperResizer.setSize(text,603,132,false);
        HelperResizer.setSize(gif,300,300,false);

    }

    private void getOnlineIds(){
        // Stored values are read first, so a failed or skipped download still leaves next() with
        // the ids saved by the last good download.
        sharedPreferences =getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        banner_audioPlayer = sharedPreferences.getString("banner_audioPlayer", "11");
        banner_beatEdit = sharedPreferences.getString("banner_beatEdit", "11");
        banner_creation = sharedPreferences.getString("banner_creation", "11");
        banner_phoneStorage = sharedPreferences.getString("banner_phoneStorage", "11");
        banner_recordAudio = sharedPreferences.getString("banner_recordAudio", "11");
        banner_selectAudio = sharedPreferences.getString("banner_selectAudio", "11");
        banner_trimSong = sharedPreferences.getString("banner_trimSong", "11");
        fullscreen_audioPlayer = sharedPreferences.getString("fullscreen_audioPlayer", "11");
        fullscreen_beatEdit = sharedPreferences.getString("fullscreen_beatEdit", "11");
        fullscreen_first = sharedPreferences.getString("fullscreen_first", "11");
        fullscreen_phoneStorage = sharedPreferences.getString("fullscreen_phoneStorage", "11");
        fullscreen_recordAudio = sharedPreferences.getString("fullscreen_recordAudio", "11");
        fullscreen_selectAudio = sharedPreferences.getString("fullscreen_selectAudio", "11");
        fullscreen_exit = sharedPreferences.getString("fullscreen_exit", "11");
        nativeid_first = sharedPreferences.getString("nativeid_first", "11");
        appopen = sharedPreferences.getString("appopen", "11");
        pubid = sharedPreferences.getString("pubid", "11");

        // Offline, no request is made and the stored ids are used as they stand.
        if(isNetworkAvailable()) {

            try {
                OkHttpClient client = new OkHttpClient();
                // The address is the configured base string with the package name and ".txt"
                // appended, e.g. base + "com.pelbebex.rapmaker.txt".
                String url = getString(R.string.ads_config_url)+getPackageName()+".txt";

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // enqueue returns at once and runs the callbacks on an OkHttp background thread.
                // That is why each path hops back with runOnUiThread before calling next(), which
                // builds a consent dialog and starts a CountDownTimer.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // Error
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Closing the response releases its connection; the fields keep the values
                        // read from preferences.
                        if (!response.isSuccessful()) {
                            // continue with the stored ids
                            response.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                            return;
                        }
                        // Each response header is printed to standard output as "name: value".
                        Headers responseHeaders = response.headers();
                        for (int j = 0; j < responseHeaders.size(); j++) {
                            System.out.println(responseHeaders.name(j) + ": " + responseHeaders.value(j));
                        }
                        // The response body is "key$value" pairs separated by '#'. For example,
                        // "pubid$abc # appopen$xyz" sets pubid to "abc" and appopen to "xyz", and
                        // "pubid$" sets it empty. An empty body gives one empty entry, which matches
                        // no case. A body cut off while reading goes the way of onFailure.
                        String data;
                        try {
                            data = response.body().string().trim();
                        } catch (IOException e) {
                            // onFailure is called directly, so a failed body read ends in next()
                            // on the UI thread, just like a network error.
                            onFailure(call, e);
                            return;
                        }
                        // Each entry is split again on '$'. Only the part after the first '$'
                        // becomes the value, so "pubid$a$b" gives "a" and the trailing "$b" is
                        // dropped.
                        String[] ids = data.split("#");
                        for (int i = 0; i < ids.length; i++) {
                            // The key is the text before the first '$', trimmed. For example, "
                            // banner_trimSong $ x1 " selects the banner_trimSong case and stores
                            // "x1". A key that matches no case falls through the switch unchanged.
                            switch (ids[i].split("\\$")[0].trim()) {
                                case "banner_creation":
                                    banner_creation = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "banner_audioPlayer":
                                    banner_audioPlayer = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "banner_beatEdit":
                                    banner_beatEdit = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "banner_phoneStorage":
                                    banner_phoneStorage = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "banner_recordAudio":
                                    banner_recordAudio = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "banner_selectAudio":
                                    banner_selectAudio = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "banner_trimSong":
                                    banner_trimSong = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_audioPlayer":
                                    fullscreen_audioPlayer = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_beatEdit":
                                    fullscreen_beatEdit = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_first":
                                    fullscreen_first = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_phoneStorage":
                                    fullscreen_phoneStorage = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_recordAudio":
                                    fullscreen_recordAudio = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_selectAudio":
                                    fullscreen_selectAudio = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "fullscreen_exit":
                                    fullscreen_exit = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "nativeid_first":
                                    nativeid_first = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "appopen":
                                    appopen = ids[i].split("\\$", -1)[1].trim();
                                    break;
                                case "pubid":
                                    pubid = ids[i].split("\\$", -1)[1].trim();
                                    break;
                            }

                        }
                        // All seventeen ids are written back, including those the file did not
                        // mention, so the preferences always mirror the current fields.
                        myEdit.putString("banner_creation", banner_creation);
                        myEdit.putString("banner_audioPlayer", banner_audioPlayer);
                        myEdit.putString("banner_beatEdit", banner_beatEdit);
                        myEdit.putString("banner_phoneStorage", banner_phoneStorage);
                        myEdit.putString("banner_recordAudio", banner_recordAudio);
                        myEdit.putString("banner_selectAudio", banner_selectAudio);
                        myEdit.putString("banner_trimSong", banner_trimSong);
                        myEdit.putString("fullscreen_audioPlayer", fullscreen_audioPlayer);
                        myEdit.putString("fullscreen_beatEdit", fullscreen_beatEdit);
                        myEdit.putString("fullscreen_first", fullscreen_first);
                        myEdit.putString("fullscreen_phoneStorage", fullscreen_phoneStorage);
                        myEdit.putString("fullscreen_recordAudio", fullscreen_recordAudio);
                        myEdit.putString("fullscreen_selectAudio", fullscreen_selectAudio);
                        myEdit.putString("fullscreen_exit", fullscreen_exit);
                        myEdit.putString("nativeid_first", nativeid_first);
                        myEdit.putString("appopen", appopen);
                        myEdit.putString("pubid", pubid);
                        // commit writes synchronously on this background thread, so the
                        // preferences are saved before next() is posted.
                        myEdit.commit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });


                    }
                });
            } catch (Exception e) {

                // Only exceptions thrown while building or enqueuing the request land here, such
                // as a malformed address; errors inside the callbacks are handled above.
                next();

            }
        } else {

            next();
        }

    }



    /**
     * Runs on the UI thread after the ids are settled, so initConsentSDK receives the final pubid.
     * The consent form is shown only when consent has not been recorded, the device is online and
     * the user is placed in the EEA. Both branches end in goToMain.
     */
    void next(){
        initConsentSDK(getApplicationContext());
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {


            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // setPref marks consent done so later launches skip the form. The dialog is
                    // then closed through the library's static Builder.dialog before moving on.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });

        }else {
            goToMain();
        }
    }
    /**
     * A new ad load is started only when none is already available, so an ad loaded earlier is
     * reused.
     */
    public void goToMain(){
        secondsRemaining=0;
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        }
        createTimer(9);
    }
    /**
     * Ticks every 1000 ms for seconds * 1000 ms. None of the three branches act while
     * secondsRemaining is 7 or more. For example, millisUntilFinished 6990 gives 6 + 1 = 7 and
     * nothing happens, while 5990 gives 5 + 1 = 6, so the checks begin about three seconds after
     * start.
     */
    private void createTimer(long seconds) {
        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        secondsRemaining = (millisUntilFinished / 1000) + 1;


                        // Losing the network gives up on the ad and opens FirstActivity at once.
                        // cancel() stops further ticks and onFinish, so FirstActivity is not
                        // started a second time.
                        if (secondsRemaining < 7 && !isNetworkAvailable()) {
                            MyApplication.needToShow = false;
                            Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                            startActivity(intent);
                            finish();
                            cancel();
                        } else if (secondsRemaining < 7 && ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd()){
                            MyApplication.needToShow = false;
                            ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd= false;
                            Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                            startActivity(intent);
                            finish();
                            cancel();
                        }
                        else if (secondsRemaining < 7 && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                            Application application = getApplication();

                            if (!(application instanceof MyApplication)) {
                                MyApplication.needToShow = false;
                                Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                                startActivity(intent);
                                finish();
                                cancel();
                                return;
                            }
                            ((MyApplication) application)
                                    .showAdIfAvailable(
                                            SplashActivity.this,
                                            new MyApplication.OnShowAdCompleteListener() {
                                                @Override
                                                public void onShowAdComplete() {
                                                    MyApplication.needToShow = false;
                                                    Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                                                    startActivity(intent);
                                                    finish();

                                                }
                                            });
                            cancel();


                        }
                    }

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;

                        Application application = getApplication();

                        if (!(application instanceof MyApplication)) {
                            MyApplication.needToShow = false;
                            Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                            startActivity(intent);
                            finish();

                            return;
                        }

                        ((MyApplication) application)
                                .showAdIfAvailable(
                                        SplashActivity.this,
                                        new MyApplication.OnShowAdCompleteListener() {
                                            @Override
                                            public void onShowAdComplete() {
                                                MyApplication.needToShow = false;
                                                Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                                                startActivity(intent);
                                                finish();

                                            }
                                        });

                    }
                };
        countDownTimer.start();

    }

    @Override
    protected void onDestroy() {
        // Leaving the splash stops the wait, so no FirstActivity opens after it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when there is an active network that reports itself connected; a null
     * active network, as with no connection at all, gives false. It is checked before the
     * download, in next(), and on every timer tick.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A fresh ConsentSDK is built on each call to next(), carrying the privacy-policy string and
     * the current pubid.
     */
    private void initConsentSDK(Context context) {
        // init the SDK
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // add privacy policy
                .addPublisherId(pubid) // add publisher id
                .build();
    }
    /**
     * Consent state is kept in a separate "consentpreff" file from the ad ids. apply saves in the
     * background, unlike the commit used for the ids.
     */
    void setPref(){
        SharedPreferences sharedPref = getSharedPreferences("consentpreff",Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPref.edit();
        myEdit.putBoolean("isDone", true);
        myEdit.apply();
    }
    boolean isConsentDone(){
        // Reads false until setPref has stored true, so the consent form is considered on every
        // launch until it has been answered once.
        SharedPreferences sharedPref = getSharedPreferences("consentpreff",Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isDone", false);
    }

    private class DeleteAllTemp extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }
}

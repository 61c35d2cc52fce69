/*
 * Keeps at most one app-open ad in memory and shows it on the most recently started activity when
 * the process returns to the foreground, but only while MyApplication.needToShow is false.
 * Activity callbacks track that host activity. Process lifecycle events trigger the show. loadAd
 * and showAdIfAvailable share the loading and showing flags, so loads never overlap and two ads
 * never show at once. Every dismissal, or every failure to show, clears the held ad and starts the
 * next load, so a fresh ad is requested after each use.
 */
package com.pelbebex.rapmaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads and shows the app-open ad. The process lifecycle reaches onStart through
 * AppOpenManager_LifecycleAdapter each time the app comes to the foreground.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Null until a load succeeds, and null again once the ad closes or fails to show;
     * isAdAvailable is only this null check.
     */
    private AppOpenAd appOpenAd;
    /**
     * isLoadingAd stops a second request while one is in flight. isShowingAd stops a second show
     * and freezes currentActivity while the ad is up.
     */
    private boolean isLoadingAd, isShowingAd;
    /**
     * Set when the last load failed; the splash reads it to stop waiting and clears it.
     */
    public boolean isFaildLoadingAd;
    /**
     * Null before any activity starts and after the held one is destroyed; in that case onStart
     * does nothing.
     */
    private Activity currentActivity;

    /**
     * Both registrations last for the life of the process, so one instance serves every activity.
     */
    AppOpenManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The listener is empty because nothing waits on a foreground show; the ad closing only
        // triggers the next load.
        if (!MyApplication.needToShow && currentActivity != null) {
            showAdIfAvailable(currentActivity, () -> { });
        }
    }

    public void loadAd(Context context) {
        // Returning while an ad is held means repeated calls from showAdIfAvailable never queue
        // extra requests.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(context, SplashActivity.appopen, ConsentSDK.getAdRequest(context), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Cleared on success, so a later good load erases an earlier failure.
                        isFaildLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // appOpenAd stays null, so the next showAdIfAvailable call completes at
                        // once and retries the load.
                        isLoadingAd = false;
                        isFaildLoadingAd = true;
                    }
                });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public boolean isFaildLoadingAd() {
        return isFaildLoadingAd;
    }

    /**
     * Without an ad the listener runs at once and a new load starts; with one, it runs when the
     * ad closes.
     */
    public void showAdIfAvailable(Activity activity, MyApplication.OnShowAdCompleteListener onShowAdCompleteListener) {
        // A caller arriving during a show gets no completion call at all.
        if (isShowingAd) {
            return;
        }
        if (!isAdAvailable()) {
            onShowAdCompleteListener.onShowAdComplete();
            loadAd(activity);
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Nulling the ad first lets the loadAd call below pass its isAdAvailable check.
                appOpenAd = null;
                isShowingAd = false;
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show is treated as a dismissal, so callers waiting on the listener
                // still continue and a reload starts.
                onAdDismissedFullScreenContent();
            }
        });
        // Set before show, so an activity started while the ad is up does not become the host.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the held activity is dropped; destroying any other activity leaves currentActivity
        // as it is.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}

package com.pelbebex.rapmaker;

import android.app.Activity;
import android.app.Application;

public class MyApplication extends Application {
    /**
     * true means no app-open ad may show now. It starts true, the splash clears it, and each
     * interstitial sets it while it is on screen.
     */
    public static boolean needToShow = true;
    public AppOpenManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenManager(this);
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}

/*
 * Checks that returning to the foreground starts an app-open ad load only when needToShow is
 * false. The process lifecycle is driven by hand against FirstActivity as the host. Loads always
 * fail in this setup, so isFaildLoadingAd shows whether a load was attempted.
 */
package com.pelbebex.rapmaker;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void comingToTheForegroundLoadsAnAdOnlyWhenAllowed() {
        MyApplication.needToShow = true;
        // The initializer attaches ProcessLifecycleOwner to the test application before any
        // activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // A started activity gives the manager a currentActivity; without one, onStart would skip
        // even when allowed.
        TestHost.start(FirstActivity.class, null);
        shadowOf(getMainLooper()).idle();
        AppOpenManager ads = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenAdManager;
        // The process owner is static and keeps the activity counts of earlier tests, so its
        // background and foreground events are given here.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The order matters: true runs first while the flag is still false; after the false pass
        // sets it, nothing here clears it.
        for (boolean needToShow : new boolean[] {true, false}) {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            MyApplication.needToShow = needToShow;
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            // Idling delivers the failed-load callback before the assertion.
            shadowOf(getMainLooper()).idle();
            // the ads stand-in fails every load
            assertEquals(!needToShow, ads.isFaildLoadingAd);
        }
    }
}

/*
 * Builds the splash, waits up to 30 s for the activity it starts, and builds that one by class
 * name. It then prints the visible texts and draws the window. The qualifiers fix a 360x640 dp
 * xxhdpi screen, and native graphics mode makes the draw produce real pixels.
 */
package com.pelbebex.rapmaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: launches the app as the launcher would, runs the splash through, prints the
 * screen on top and saves its picture as target/screen.png. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        // On a device this provider sets up ProcessLifecycleOwner at process start; creating it
        // here does so before the splash runs.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the class name is taken from the started intent, so its extras do not reach the new
        // activity.
        Activity top = Robolectric.buildActivity(Class.forName(TestHost.waitForStart(splash, 30).getComponent().getClassName())
                .asSubclass(Activity.class)).setup().get();
        View root = top.getWindow().getDecorView();
        System.out.println("Screen on top: " + top.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Walks depth first, and prints a TextView only if it and its ancestors are visible and its
     * text is not empty.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.pelbebex.rapmaker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views for the screen from design sizes given on a 1080 x 1920 canvas. getheightandwidth
 * must run first so the screen size is known.
 */
public class HelperResizer {
    /**
     * 1 while the splash runs, 0 once the user has left the catalogue.
     */
    public static int checkAds;
    static int width, height;
    static int designWidth = 1080;
    static final int DESIGN_HEIGHT = 1920;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * Sets the width of the design canvas that later sizes refer to.
     */
    public static void setHeight(int designWidth) {
        HelperResizer.designWidth = designWidth;
    }

    /**
     * Sets only the height, scaled like a width so it keeps its proportion to the screen width.
     */
    public static void setHeight(Context context, View view, int h) {
        getheightandwidth(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = h * width / designWidth;
        view.setLayoutParams(params);
    }

    /**
     * With sameRatio the height follows the scaled width in the ratio w:h, otherwise it is scaled
     * to the screen height. For example, on a 540 x 960 screen (600, 300, true) gives 300 x 150.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / designWidth;
        params.height = sameRatio ? params.width * h / w : h * height / DESIGN_HEIGHT;
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left * width / designWidth, top * height / DESIGN_HEIGHT,
                right * width / designWidth, bottom * height / DESIGN_HEIGHT);
        view.setLayoutParams(params);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the RangeSeekBar widget library's vertical bar: min at the bottom, max at the top. */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = true;
    }
}

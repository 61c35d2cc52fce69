/*
 * A value change from code or touch goes through changed(), which redraws the bar and tells the
 * listener, passing max as the right value in single mode. Drawing and touch use the same radius
 * and span to map values to pixels and back. The thumb chosen at ACTION_DOWN is the one moved
 * until the gesture ends.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the RangeSeekBar widget library, which no registry serves: a grey track with one
 * amber thumb (single mode) or two (range mode) over a range of values, moved by touch or code.
 */
public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_SINGLE = 1, SEEKBAR_MODE_RANGE = 2;
    boolean vertical;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener listener;
    private int mode = SEEKBAR_MODE_SINGLE;
    private float min = 0, max = 100, left = 0, right = 100;
    private boolean touchLeft = true;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        left = Math.min(left, right);
        invalidate();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        right = clamp(right, min, max);
        left = clamp(left, min, right);
        invalidate();
    }

    public void setProgress(float value) {
        left = clamp(value, min, mode == SEEKBAR_MODE_RANGE ? right : max);
        changed(false);
    }

    public void setProgress(float left, float right) {
        this.right = clamp(right, min, max);
        this.left = clamp(left, min, this.right);
        changed(false);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, mode == SEEKBAR_MODE_RANGE ? right : max, fromUser);
    }

    private float radius() {
        float along = vertical ? getHeight() : getWidth();
        float across = vertical ? getWidth() : getHeight();
        return Math.min(Math.min(across, along) / 2f, 12 * getResources().getDisplayMetrics().density);
    }

    /** Distance of the value from the min end, in pixels along the bar. */
    private float offset(float value) {
        float r = radius();
        float span = (vertical ? getHeight() : getWidth()) - 2 * r;
        return r + (max > min ? (value - min) / (max - min) * span : 0);
    }

    private float valueAt(MotionEvent e) {
        float r = radius();
        float span = (vertical ? getHeight() : getWidth()) - 2 * r;
        float along = vertical ? getHeight() - e.getY() : e.getX();
        return span > 0 ? min + clamp((along - r) / span, 0, 1) * (max - min) : min;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thick = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(vertical ? resolveSize(thick, widthMeasureSpec) : getDefaultSize(0, widthMeasureSpec),
                vertical ? getDefaultSize(0, heightMeasureSpec) : resolveSize(thick, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float mid = (vertical ? getWidth() : getHeight()) / 2f;
        int alpha = isEnabled() ? 255 : 90;
        paint.setColor(0xFF9E9E9E);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(r / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float a = offset(min), b = offset(max);
        if (vertical) canvas.drawLine(mid, getHeight() - a, mid, getHeight() - b, paint);
        else canvas.drawLine(a, mid, b, mid, paint);
        paint.setColor(0xFFFFB300);
        paint.setAlpha(alpha);
        drawThumb(canvas, offset(left), mid, r);
        if (mode == SEEKBAR_MODE_RANGE) drawThumb(canvas, offset(right), mid, r);
    }

    private void drawThumb(Canvas canvas, float at, float mid, float r) {
        if (vertical) canvas.drawCircle(mid, getHeight() - at, r, paint);
        else canvas.drawCircle(at, mid, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float v = valueAt(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchLeft = mode != SEEKBAR_MODE_RANGE || (left == right ? v < left : Math.abs(v - left) <= Math.abs(v - right));
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, touchLeft);
                move(v);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(v);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, touchLeft);
                return true;
        }
        return true;
    }

    private void move(float v) {
        if (touchLeft) left = Math.min(v, mode == SEEKBAR_MODE_RANGE ? right : max);
        else right = Math.max(v, left);
        changed(true);
    }
}

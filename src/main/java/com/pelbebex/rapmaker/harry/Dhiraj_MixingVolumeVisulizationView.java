/*
 * Paints a single rounded bar whose top sits at animationPart of the height above the bottom,
 * clamped between minTop and bottomPadding, and then lets the image draw over it. When animate is
 * on, each draw changes offset by one hundredth, reverses direction at ±5 and posts another frame,
 * so the level oscillates slightly. Turning animate off resets offset and step and posts one last
 * redraw.
 */
package com.pelbebex.rapmaker.harry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelbebex.rapmaker.R;

public class Dhiraj_MixingVolumeVisulizationView extends AppCompatImageView {

    private Paint paint;
    private float animationPart=0;
    /**
     * These are dp-derived pixel insets: minTop caps how high the bar rises, and sidePadding and
     * bottomPadding trim its sides and base.
     */
    private float minTop,sidePadding,bottomPadding;
    private boolean animate;
    /**
     * offset is added to animationPart as offset*0.01, and step is +1 or -1 per frame.
     */
    private int step=1,offset=0;
    private final RectF rect=new RectF();



    public Dhiraj_MixingVolumeVisulizationView(Context context) {
        super(context);
        init();
    }

    public Dhiraj_MixingVolumeVisulizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Dhiraj_MixingVolumeVisulizationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint =new Paint();
        paint.setColor(getResources().getColor(R.color.colorvisulization));
        sidePadding=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics());
        minTop=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics());
        bottomPadding=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
    }

    public void setColor(String color){
        paint.setColor(Color.parseColor(color));
    }

    /**
     * invalidate() schedules the redraw directly.
     */
    public void setAnimationPart(float animationPart) {
        this.animationPart = animationPart;
        invalidate();
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
        if (!this.animate){
            offset=0;
            step=1;
        }
        postInvalidateOnAnimation();
    }



    @Override
    public void onDraw(Canvas canvas) {
        // For example, height 200, animationPart 0.25 and offset -5 give 200*(1-0.20) = 160.
        float top=getHeight()*(1-(animationPart+offset*0.01f));

        if (minTop>top){
            top=minTop;
        }

        // This clamp runs after the minTop check, so a very short view still keeps a non-negative
        // bar height.
        if (top>getHeight()-bottomPadding){
            top=getHeight()-bottomPadding;
        }

        rect.top=top;
        rect.left=sidePadding+0;
        rect.bottom=getHeight()-bottomPadding;
        rect.right=getWidth()-sidePadding-0;

        canvas.drawRoundRect(rect,3 ,3, paint);

        super.onDraw(canvas);
        if (animate){
            // Reversal is tested before stepping, so offset goes 4, 5, 4, … down to -5 and back.
            if (Math.abs(offset)>=5){
                step*=-1;
            }
            offset+=step;
            postInvalidateOnAnimation();
        }
    }
}

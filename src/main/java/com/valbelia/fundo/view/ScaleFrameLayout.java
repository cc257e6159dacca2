/*
 * Sets its height from its width and a stored ratio. setScale only stores the ratio, so callers
 * follow it with update() to measure again.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame as high as its width times the scale (height / width).
 */
public class ScaleFrameLayout extends FrameLayout {
    private float mScale = 1f;

    public ScaleFrameLayout(Context context) {
        super(context);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void update() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero, negative, NaN or infinite scale measures normally. Otherwise width 360 and scale
        // 0.5 give an exact height of 180.
        if (mScale > 0 && !Float.isInfinite(mScale)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mScale), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

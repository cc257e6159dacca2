/*
 * Lets the image measure itself, then replaces the height with the measured width times a stored
 * ratio. setScale needs update() to take effect.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image as high as its width times the scale (height / width).
 */
public class ScaleImageView extends AppCompatImageView {
    private float mScale = 1f;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A zero, negative, NaN or infinite scale keeps the image's own size. Otherwise a measured
        // width of 300 with scale 1.5 gives height 450.
        if (mScale > 0 && !Float.isInfinite(mScale)) {
            setMeasuredDimension(width, (int) (width * mScale));
        }
    }
}

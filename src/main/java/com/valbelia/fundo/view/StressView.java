/*
 * Draws a gradient bar running from a low-stress to a high-stress colour and, when the set value
 * is above 0, a dot along it. setProgress stores the value and redraws. One Paint is reused, so
 * its shader is cleared before the dot is drawn in a flat colour.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

/**
 * 压力条: a bar from relaxed (left) to high stress (right, 100) with a dot at the stress value;
 * no dot for 0 (no reading).
 */
public class StressView extends View {
    private Paint mPaint;
    private float mBarHeight;
    private int mProgress;

    public StressView(Context context) {
        this(context, null);
    }

    public StressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarHeight = UIUtil.dip2px(context, 6);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is inset by its own height at each end so the round caps, and the dot whose
        // radius is that height, stay inside the view.
        float left = mBarHeight;
        float right = getWidth() - mBarHeight;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(mBarHeight);
        mPaint.setShader(new LinearGradient(left, 0, right, 0,
                getResources().getColor(R.color.home_stress_low_color),
                getResources().getColor(R.color.home_stress_high_color), Shader.TileMode.CLAMP));
        canvas.drawLine(left, cy, right, cy, mPaint);
        // Without this the dot would be filled with the gradient instead of the marker colour.
        mPaint.setShader(null);
        // Values above 100 pin the dot to the right end, and 0 or below draws none. E.g. with
        // width 200 and bar height 12, a value of 50 puts the dot at 12 + 176 × 0.5 = 100.
        int progress = Math.min(mProgress, 100);
        if (progress > 0) {
            mPaint.setColor(getResources().getColor(R.color.home_marker_color));
            canvas.drawCircle(left + (right - left) * progress / 100f, cy, mBarHeight, mPaint);
        }
    }
}

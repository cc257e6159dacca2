/*
 * Draws two vertical bars, at one third and two thirds of the width. Each is a grey track with a
 * coloured part rising from the bottom in proportion to its value. setBlood stores both values and
 * redraws.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

/**
 * 首页血压: two bars, systolic and diastolic, on a scale of 0 to 200 mmHg. A value below 0 (no
 * reading) draws only the empty track.
 */
public class BloodView extends View {
    private static final int MAX_BLOOD = 200;

    private Paint mPaint;
    private int mHigh = -1;
    private int mLow = -1;

    public BloodView(Context context) {
        this(context, null);
    }

    public BloodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(UIUtil.dip2px(context, 8));
    }

    public void setBlood(int high, int low) {
        mHigh = high;
        mLow = low;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBar(canvas, getWidth() / 3f, mHigh, R.color.home_bp_high_color);
        drawBar(canvas, getWidth() * 2 / 3f, mLow, R.color.home_bp_low_color);
    }

    private void drawBar(Canvas canvas, float x, int value, int colorId) {
        // Padding by the whole stroke width keeps the round caps, which reach half a stroke past
        // each end, inside the view.
        float pad = mPaint.getStrokeWidth();
        float bottom = getHeight() - pad;
        mPaint.setColor(getResources().getColor(R.color.home_progress_bg_color));
        canvas.drawLine(x, pad, x, bottom, mPaint);
        // Zero also draws only the track. Example: height 216 and stroke 24 give bottom 192 and
        // span 168, so a value of 120 fills from 192 − 168 × 120 / 200 = 91.2 down to 192. Values
        // above 200 fill the whole track.
        if (value > 0) {
            mPaint.setColor(getResources().getColor(colorId));
            canvas.drawLine(x, bottom - (bottom - pad) * Math.min(value, MAX_BLOOD) / MAX_BLOOD, x, bottom, mPaint);
        }
    }
}

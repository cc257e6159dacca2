/*
 * Draws a background disc and, for a progress from 1 to 100, fills it from the bottom with a flat
 * colour up to that percentage of its diameter. The fill is a rectangle clipped to the disc's
 * circle, so its top edge is straight.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;

/**
 * 血氧水波: a round vessel filled from the bottom up to the progress in percent.
 */
public class WaveProgress extends View {
    private Paint mPaint;
    private Path mClip = new Path();
    private int mProgress;

    public WaveProgress(Context context) {
        this(context, null);
    }

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(getResources().getColor(R.color.home_progress_bg_color));
        canvas.drawCircle(cx, cy, radius, mPaint);
        // Out-of-range values are clamped, and 0 draws only the background.
        int progress = Math.max(0, Math.min(mProgress, 100));
        if (progress > 0) {
            mClip.reset();
            mClip.addCircle(cx, cy, radius, Path.Direction.CW);
            // save and restore keep the clip from affecting anything drawn after this view.
            canvas.save();
            canvas.clipPath(mClip);
            mPaint.setColor(getResources().getColor(R.color.home_oxygen_color));
            // The top edge is the bottom minus diameter × progress, e.g. radius 50, centre 50 and
            // 30% give 100 − 30 = 70.
            canvas.drawRect(cx - radius, cy + radius - 2 * radius * progress / 100f, cx + radius, cy + radius, mPaint);
            canvas.restore();
        }
    }
}

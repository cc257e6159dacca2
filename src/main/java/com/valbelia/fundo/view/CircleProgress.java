/*
 * Draws a full background ring, then an arc over it whose sweep is the progress share of 360
 * degrees. setProgress stores the raw value and redraws; clamping happens only while drawing.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

/**
 * 圆环进度: a ring, filled clockwise from the top by the progress in percent (full at 100 and
 * above).
 */
public class CircleProgress extends View {
    private Paint mPaint;
    private RectF mRect = new RectF();
    private float mStrokeWidth;
    private int mProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = UIUtil.dip2px(context, 8);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half = mStrokeWidth / 2;
        // The ring sits in the largest centred square, inset by half the stroke so the stroke
        // stays inside: 300 × 200 with stroke 24 gives (62, 12, 238, 188).
        mRect.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        mPaint.setColor(getResources().getColor(R.color.home_progress_bg_color));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // Negative progress counts as 0 and leaves only the background ring.
        int progress = Math.max(0, Math.min(mProgress, 100));
        if (progress > 0) {
            mPaint.setColor(getResources().getColor(R.color.home_step_color));
            // −90 degrees is twelve o'clock, so a progress of 25 sweeps 90 degrees clockwise from
            // the top.
            canvas.drawArc(mRect, -90, 360f * progress / 100, false, mPaint);
        }
    }
}

package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;

/**
 * 睡眠分布: one bar split by the minutes of deep, light, REM and awake sleep, in that order, each
 * part as long as its share of the sum. An empty night draws the blank bar.
 */
public class SleepDistributeView extends View {
    private static final int[] COLORS = {R.color.color_deep_sleep, R.color.color_light_sleep,
            R.color.color_rapid_eye_movement, R.color.color_awake};

    private Paint mPaint;
    private float[] mValues;

    public SleepDistributeView(Context context) {
        this(context, null);
    }

    public SleepDistributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * @param values minutes of deep, light, REM and awake sleep
     */
    public void setValue(float[] values) {
        mValues = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sum = 0;
        if (mValues != null) {
            for (float value : mValues) {
                sum += Math.max(value, 0);
            }
        }
        if (sum <= 0) {
            mPaint.setColor(getResources().getColor(R.color.color_sleep_blank));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            return;
        }
        float left = 0;
        for (int i = 0; i < mValues.length && i < COLORS.length; i++) {
            float width = getWidth() * Math.max(mValues[i], 0) / sum;
            mPaint.setColor(getResources().getColor(COLORS[i]));
            canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
            left += width;
        }
    }
}

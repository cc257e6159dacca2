/*
 * Draws a grey track with a round-capped fill that shows a Celsius temperature between 35 and 42,
 * with the two range ends labelled below it in Celsius or Fahrenheit. The setters only store their
 * value and redraw when asked, so several changes can be made before one invalidate. The fill is
 * always computed in Celsius; only the labels convert.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

/**
 * 体温计: a bar from 35 to 42 °C filled up to the body temperature (given in °C), with the two
 * ends labelled in the chosen unit (0 Celsius, 1 Fahrenheit). A value of 0 or below (no reading)
 * leaves the bar empty.
 */
public class TemperatureView extends View {
    private static final double MIN_TEMPERATURE = 35;
    private static final double MAX_TEMPERATURE = 42;

    private Paint mPaint;
    private Paint mTextPaint;
    private float mBarHeight;
    private int mUnitType;
    private double mValue;

    public TemperatureView(Context context) {
        this(context, null);
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarHeight = UIUtil.dip2px(context, 6);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mBarHeight);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(UIUtil.dip2px(context, 10));
        mTextPaint.setColor(getResources().getColor(R.color.common_sub_text_color_white));
    }

    /**
     * @param unitType 0 Celsius, 1 Fahrenheit
     * @param refresh  redraw now
     */
    public void setUnitType(int unitType, boolean refresh) {
        mUnitType = unitType;
        if (refresh) {
            invalidate();
        }
    }

    /**
     * @param value   body temperature in °C
     * @param refresh redraw now
     */
    public void setValue(double value, boolean refresh) {
        mValue = value;
        if (refresh) {
            invalidate();
        }
    }

    private String label(double celsius) {
        // Converts with °F = °C × 1.8 + 32, so in Fahrenheit the ends read 95 and 107.6.
        return mUnitType == 1 ? Utils.setformat(1, celsius * 1.8 + 32) + "℉" : Utils.setformat(1, celsius) + "℃";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mBarHeight;
        float right = getWidth() - mBarHeight;
        float cy = getHeight() / 2f;
        mPaint.setColor(getResources().getColor(R.color.home_progress_bg_color));
        canvas.drawLine(left, cy, right, cy, mPaint);
        // Zero or less means no reading and draws no fill. Positive values are clamped to 35–42
        // first, so 33 shows an empty bar and 45 a full one.
        if (mValue > 0) {
            // E.g. 38.5 → (38.5 − 35) / 7 = 0.5, which fills half the track.
            double ratio = (Math.min(Math.max(mValue, MIN_TEMPERATURE), MAX_TEMPERATURE) - MIN_TEMPERATURE) / (MAX_TEMPERATURE - MIN_TEMPERATURE);
            mPaint.setColor(getResources().getColor(R.color.home_temperature_color));
            canvas.drawLine(left, cy, (float) (left + (right - left) * ratio), cy, mPaint);
        }
        // The label baseline sits one text size below the bar's lower edge.
        float textY = cy + mBarHeight + mTextPaint.getTextSize();
        canvas.drawText(label(MIN_TEMPERATURE), left, textY, mTextPaint);
        String max = label(MAX_TEMPERATURE);
        // The max label is shifted left by its own width so that it ends at the bar's right end.
        canvas.drawText(max, right - mTextPaint.measureText(max), textY, mTextPaint);
    }
}

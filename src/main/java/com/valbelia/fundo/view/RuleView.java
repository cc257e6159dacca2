/*
 * Keeps one whole-number value, draws ticks around it so that this value sits under the centre
 * line, and changes it from horizontal drags. Every change, from a drag or from a caller, goes
 * through setCurrentValue, which rounds, clamps, notifies the listener and redraws. A drag is
 * measured from where it began, not step by step.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

/**
 * Horizontal ruler picker: ticks one unit apart scroll under a fixed middle line, and the value
 * under that line is the current value (MIN_VALUE..MAX_VALUE, whole units).
 */
public class RuleView extends View {
    public static final int MIN_VALUE = 30;
    public static final int MAX_VALUE = 250;

    /**
     * Always a whole number within MIN_VALUE..MAX_VALUE, since only setCurrentValue changes it.
     */
    private float mCurrentValue = MIN_VALUE;
    private float mTickSpace;
    /**
     * mDownX and mDownValue anchor a drag: they hold the touch x and the value at ACTION_DOWN.
     */
    private float mDownX;
    private float mDownValue;
    private Paint mTickPaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private OnValueChangedListener mOnValueChangedListener;

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }

    public RuleView(Context context) {
        this(context, null);
    }

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int textColor = Color.GRAY;
        int lineColor = Color.RED;
        // Reads theme colours for the ticks and the centre line, with gray and red as defaults;
        // the array is recycled after reading.
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.style_sub_text_color, R.attr.style_bp_detail_calendar_theme_color});
        if (ta != null) {
            textColor = ta.getColor(0, textColor);
            lineColor = ta.getColor(1, lineColor);
            ta.recycle();
        }
        mTickSpace = UIUtil.dip2px(context, 8);
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(textColor);
        mTickPaint.setStrokeWidth(UIUtil.dip2px(context, 1));
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(UIUtil.dip2px(context, 2));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(UIUtil.sp2px(context, 10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * Moves the ruler to value, kept within MIN_VALUE..MAX_VALUE, and tells the listener.
     */
    public void setCurrentValue(float value) {
        // Rounding comes before clamping, so 29.6 becomes 30 and 251 becomes 250. The listener is
        // told even when the value is unchanged.
        mCurrentValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, Math.round(value)));
        if (mOnValueChangedListener != null) {
            mOnValueChangedListener.onValueChanged(mCurrentValue);
        }
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getWidth() / 2f;
        float bottom = getHeight();
        // The number of ticks that fit in half the width, plus one, so both edges are covered:
        // width 400 and spacing 16 give 13 ticks on each side.
        int visible = (int) (middle / mTickSpace) + 1;
        for (int v = (int) mCurrentValue - visible; v <= (int) mCurrentValue + visible; v++) {
            if (v < MIN_VALUE || v > MAX_VALUE) continue;
            float x = middle + (v - mCurrentValue) * mTickSpace;
            // every tenth tick is long and labelled
            float height = v % 10 == 0 ? bottom / 2 : bottom / 4;
            canvas.drawLine(x, 0, x, height, mTickPaint);
            if (v % 10 == 0) {
                // Raising the baseline by the descent keeps the lower strokes of the labels inside
                // the view.
                canvas.drawText(String.valueOf(v), x, bottom - mTextPaint.descent(), mTextPaint);
            }
        }
        // The centre line reaches three fifths of the height, past the long ticks, which stop at
        // one half.
        canvas.drawLine(middle, 0, middle, bottom * 3 / 5, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownValue = mCurrentValue;
                // Stops a scrolling parent from taking over the horizontal drag. Returning true
                // asks for the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // dragging left brings higher values under the middle line
                float value = Math.round(mDownValue + (mDownX - event.getX()) / mTickSpace);
                // Computing from the anchor keeps rounding from piling up, and only a real change
                // calls setCurrentValue. Example: from 100, moving 48 px left with spacing 16
                // gives 103.
                if (value != mCurrentValue) {
                    setCurrentValue(value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

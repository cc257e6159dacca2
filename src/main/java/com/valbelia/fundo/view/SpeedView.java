/*
 * Draws a horizontal progress bar with rounded corners. A full-width background in a
 * theme-supplied color is covered by a fixed-color bar whose length is the progress percentage of
 * the padded width. setProgress clamps the value to 0–100 and requests a redraw. onDraw paints the
 * background first and then the progress, reusing one Paint and changing its color between the
 * two.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.maxcares.aliensx.R;

/**
 * 速度view
 */
public class SpeedView extends View {

    /**
     * Height in pixels kept when the height spec is AT_MOST with more room, or UNSPECIFIED.
     */
    private final static int DEFAULT_HEIGHT = 10;

    private Context mContext;
    private Paint mPaint;
    private int mProgress;
    private int mWidth;
    private int mHeight = DEFAULT_HEIGHT;
    /**
     * Corner radius in pixels, applied to both rectangles.
     */
    private int mCorner = 8;
    private int mDefaultBgColor;

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        int[] attr = new int[]{R.attr.style_speed_view_bg};
        TypedArray arr = mContext.obtainStyledAttributes(attr);
        if (arr != null) {
            // Reads the bar background from the theme attribute, defaulting to white when the
            // theme lacks it.
            mDefaultBgColor = arr.getColor(0, Color.parseColor("#ffffff"));
            arr.recycle();
        }
    }

    /**
     * Out-of-range values are clamped. For example, 150 becomes 100 and -5 becomes 0, after which
     * invalidate triggers a redraw.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (mProgress < 0) {
            mProgress = 0;
        }
        if (mProgress > 100) {
            mProgress = 100;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only EXACTLY takes the spec size. AT_MOST keeps the smaller of the stored and offered
        // sizes, and UNSPECIFIED keeps the stored value. mWidth starts at 0 and mHeight at
        // DEFAULT_HEIGHT.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            if (widthMode == MeasureSpec.AT_MOST) {
                mWidth = Math.min(mWidth, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            if (heightMode == MeasureSpec.AT_MOST) {
                mHeight = Math.min(mHeight, heightSize);
            }
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        mPaint.setColor(mDefaultBgColor);
        int strokeWidth = mHeight - getPaddingTop() - getPaddingBottom();
        mPaint.setStrokeWidth(strokeWidth);
        RectF rectF = new RectF();
        rectF.left = getPaddingStart();
        rectF.right = mWidth - getPaddingEnd();
        rectF.top = getPaddingTop();
        rectF.bottom = mHeight - getPaddingBottom();
        // Drawn before the progress rectangle so the progress fill lies on top.
        canvas.drawRoundRect(rectF, mCorner, mCorner, mPaint);
    }

    /**
     * 绘制进度
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        mPaint.setColor(mContext.getResources().getColor(R.color.distribute_color_1));
        int strokeWidth = mHeight - getPaddingTop() - getPaddingBottom();
        mPaint.setStrokeWidth(strokeWidth);
        int progressWidth = mWidth - getPaddingStart() - getPaddingEnd();
        RectF rectF = new RectF();
        rectF.left = getPaddingStart();
        // Scales the padded width by the percentage. For example, width 200, padding 10 on each
        // side and progress 40 give progressWidth = 180 and right = 10 + 72 = 82. At progress 0
        // the rectangle has zero width.
        rectF.right = getPaddingStart() + mProgress * 1.0f / 100 * progressWidth;
        rectF.top = getPaddingTop();
        rectF.bottom = mHeight - getPaddingBottom();
        canvas.drawRoundRect(rectF, mCorner, mCorner, mPaint);
    }
}

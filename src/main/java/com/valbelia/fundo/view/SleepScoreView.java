/*
 * Draws a ring of round dots evenly spaced around a square view. Their color comes from a vertical
 * gradient through four sleep-state colors, from the top edge to the bottom. The stroke width read
 * from attributes sets both the dot diameter and how far the ring is inset from the edge.
 * onMeasure forces the view square, and drawPoint places each dot with sine and cosine, starting
 * at the top center.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

/**
 * 睡眠评分View
 */
public class SleepScoreView extends View {
    private static final String TAG = SleepScoreView.class.getSimpleName();

    /**
     * Number of dots in the ring. At 24, the dots sit 15 degrees apart.
     */
    private final static int DEFAULT_POINT_NUMBER = 24;

    private Context mContext;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mPointNumber;
    private float mStrokeWidth;
    /**
     * When true, the angle step is positive, so dots advance clockwise from the top on screen.
     * When false, they run counter-clockwise.
     */
    private boolean mRightToLeft = true; // 圆的方式

    public SleepScoreView(Context context) {
        this(context, null);
    }

    public SleepScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(context, attrs, defStyleAttr);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SleepScoreView, defStyleAttr, 0);
        if (null != arr) {
            // Falls back to 6dp converted to pixels when the attribute is not set.
            mStrokeWidth = arr.getDimensionPixelSize(1, UIUtil.dip2px(context, 6));
            arr.recycle();
        }
    }

    private void init() {
        mPointNumber = DEFAULT_POINT_NUMBER;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Uses mStrokeWidth, so init must run after initAttrs. Otherwise the paint keeps a width
        // of 0.
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int getSize(int srcSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // srcSize is the previously stored size, which is 0 before the first measure. AT_MOST can
        // never exceed it, and UNSPECIFIED returns it unchanged.
        int retSize = srcSize;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                retSize = size;
                break;
            case MeasureSpec.AT_MOST:
                retSize = Math.min(srcSize, size);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return retSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSize(mWidth, widthMeasureSpec);
        int height = getSize(mHeight, heightMeasureSpec);
        // Takes the smaller side. For example, exact specs of 300x200 produce a 200x200 view, and
        // both stored sizes are updated to match.
        int size = Math.min(width, height);
        mHeight = size;
        mWidth = size;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPoint(canvas);
    }

    private void drawPoint(Canvas canvas) {
        float top = mHeight;

        int[] colors = {mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_awake),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_rapid_eye_movement),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_light_sleep),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_deep_sleep)};
        float[] positions = {0.0f, 0.35f, 0.70f, 1.0f};
        // The gradient spans from y = 0 to the view height. CLAMP holds the end colors beyond that
        // range.
        LinearGradient radialGradient = new LinearGradient( 0,0,0,top, colors, positions, Shader.TileMode.CLAMP);
        mPaint.setShader(radialGradient);

        float angle = 0;
        if (mPointNumber != 0) {
            // Integer division. For 24 points this gives 360 / 24 = 15 degrees, while a count such
            // as 7 would give 51 degrees instead of about 51.4.
            angle = (mRightToLeft ? 360 : -360) / mPointNumber;
        }
        Log.d(TAG, "angle=" + angle);
        for (int i = 0; i < mPointNumber; i++) {
            // The radius is half the width minus half the stroke, so round dots touch the edge
            // without clipping. For i = 0 the dot lands at (w/2, stroke/2), the top center. y also
            // uses mWidth, which relies on the view being square.
            float x = (float) (mWidth * 1.0f / 2 + (mWidth * 1.0f / 2 - mStrokeWidth / 2) * Math.sin(i * angle * Math.PI / 180));
            float y = (float) (mWidth * 1.0f / 2 - (mWidth * 1.0f / 2 - mStrokeWidth / 2) * Math.cos(i * angle * Math.PI / 180));
            canvas.drawPoint(x, y, mPaint);
        }
    }
}

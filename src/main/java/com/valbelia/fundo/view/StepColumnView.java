/*
 * Draws a step column chart. Each data item becomes a rounded bar in slot x, with its height
 * scaled against a maximum value. Each label slot gets centered text below the baseline, plus a
 * round dot when no positive data value falls in that slot. setDatas only stores the data, labels,
 * maximum and slot count; a redraw needs a separate invalidate or layout pass. mPadding is one
 * twentieth of the measured width. The slot spacing mSpaceWidth is recomputed in onMeasure,
 * onSizeChanged and on every draw.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.maxcares.aliensx.R;
import com.pelrinor.weloopbtsmartdevice.data.ChartViewCoordinateData;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 步数柱状图
 */
public class StepColumnView extends View {
    private static final String TAG = StepColumnView.class.getSimpleName();

    private final static int DEFAULT_AXIS_WIDTH = 1;
    private final static int DEFAULT_COLUMN_NUMBER = 24;
    /**
     * Column width in pixels. The corner radius is half of it, which makes bar ends fully round.
     */
    private final static int DEFAULT_COLUMN_WIDTH = 16;

    private Context mContext;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mAxisLineWidth = DEFAULT_AXIS_WIDTH;
    private int mColumnNum = DEFAULT_COLUMN_NUMBER;
    private int mColumnWidth = DEFAULT_COLUMN_WIDTH;
    private int mMaxY;
    /**
     * Inner margin around the plot area, set in onMeasure to width / 20.
     */
    private float mPadding;
    private float mSpaceWidth;
    private int mCorner;

    private List<ChartViewCoordinateData> mDatas;
    private List<String> mLabelList; // X轴显示的信息

    public StepColumnView(Context context) {
        this(context, null);
    }

    public StepColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mCorner = mColumnWidth / 2;
        mPaint.setTextSize(UIUtil.dip2px(mContext, 12));
    }

    /**
     * 画表格
     *
     * @param canvas
     */
    private void drawChart(Canvas canvas) {
        if (mDatas == null) {
            return;
        }
        // A maximum of 0 is replaced by a pixel-based value before the division in the bar height.
        if (mMaxY == 0) {
            mMaxY = (int) (mPadding + getPaddingTop());
        }
        // Spreads slots so the first bar starts at the start margin and the last ends at the end
        // margin. For example, width 400, no view padding, mPadding 20 and column width 16 give
        // (400 - 16 - 40) / 23 ≈ 14.96 per slot.
        mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);
        // 绘制柱状图
        mPaint.setColor(mContext.getResources().getColor(R.color.home_step_text_color));
        for (int i = 0; i < mDatas.size(); i++) {
            ChartViewCoordinateData data = mDatas.get(i);
            if (data != null) {
                // data.x is the slot index, so a bar's left edge is slot × spacing past the start
                // padding and margin.
                float left = data.x * mSpaceWidth + getPaddingStart() + mPadding;
                // Maps value to height within the plot area. A value equal to mMaxY puts the top
                // at paddingTop + mPadding, while a value of 0 puts it at the bar bottom, giving
                // an empty bar.
                float top = (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) -
                        (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * data.value * 1.0f / mMaxY + getPaddingTop() + mPadding;
                float right = data.x * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth;
                float bottom = mHeight - getPaddingBottom() - mPadding;
                RectF rect = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(rect, mCorner, mCorner, mPaint);
            }
        }

        // 绘制标识点和数据文字
        if (mLabelList != null) {
            for (int i = 0; i < mLabelList.size(); i++) {
                String label = mLabelList.get(i);
                if (!TextUtils.isEmpty(label)) {
                    mPaint.setColor(mContext.getResources().getColor(R.color.home_table_text_color));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    // Centers each label under its slot, with the baseline one text line height
                    // below the plot bottom. mColumnWidth / 2 is integer division, 8 for the
                    // default width.
                    canvas.drawText(label, i * mSpaceWidth + mPadding + getPaddingStart() + mColumnWidth / 2, mHeight - getPaddingBottom() - mPadding + (mPaint.descent() - mPaint.ascent()), mPaint);
                }

                // Scans all data for each label slot, so the cost is labels × data items.
                boolean pointFlag = false; // 该位置是否有数据
                for (int m = 0; m < mDatas.size(); m++) {
                    ChartViewCoordinateData data = mDatas.get(m);
                    // The dot only appears where no item has a positive value at this slot. Items
                    // with value 0 still count as empty.
                    if (data != null && data.value > 0 && i == data.x) {
                        pointFlag = true;
                        break;
                    }
                }
                if (!pointFlag) {
                    mPaint.setColor(mContext.getResources().getColor(R.color.home_table_text_color));
                    // With a round cap and a stroke equal to the column width, drawPoint paints a
                    // circle of that diameter. It is centered half a column above the baseline,
                    // where a bar would start.
                    mPaint.setStrokeWidth(mColumnWidth);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawPoint(i * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth / 2, mHeight - getPaddingBottom() - mPadding - mColumnWidth / 2, mPaint);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            // AT_MOST and UNSPECIFIED also take the spec size, so the view fills whatever width is
            // offered.
            if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
                mWidth = widthSize;
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                mHeight = heightSize;
            }
        }
        // For example, a width of 400 gives a margin of 20 on each side.
        mPadding = (mWidth * 1.0f / 20);
        mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the width stored in onMeasure rather than w.
        mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);
    }

    /**
     * columnNum sets how many slots span the width. The spacing divides by columnNum - 1, so at
     * least 2 slots are needed. A maxY of 0 is replaced at draw time.
     */
    public void setDatas(List<ChartViewCoordinateData> datas, List<String> labelList, int maxY, int columnNum) {
        mDatas = datas;
        mLabelList = labelList;
        mMaxY = maxY;
        mColumnNum = columnNum;
    }
}

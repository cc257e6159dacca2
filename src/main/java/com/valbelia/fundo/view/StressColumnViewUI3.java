/*
 * Draws a stress chart as a row of rounded range columns on an Android canvas, one column per data
 * entry placed at its x slot and spanning its minValue to maxValue. setDatas stores the entries,
 * both label lists and the y range; onMeasure fixes the size and the outer margin; onDraw runs
 * drawView, which draws the axes, the labels and the columns. Touch is off by default: a
 * touch-down records a point, and touch-up triggers a redraw. During that redraw the first column
 * whose strip holds the recorded point is drawn with selected colours, a highlight line and a
 * bubble, and the listener is told. The selection is worked out again on every draw.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.pelrinor.weloopbtsmartdevice.data.ChartViewCoordinateData;

import java.util.List;

/**
 * 压力图表视图
 * Attributes:
 * <li/> labelTextSize x轴文字大小
 * <li/> labelColor x轴文字颜色
 * <li/> dashLineColor 虚线颜色
 * <li/> axisLineColor 坐标轴颜色
 * <li/> chartColor 图表颜色
 * <li/> valueTextSize 柱形图上小字文本大小
 * <li/> valueTextColor 柱形图上小字文本颜色
 */
public class StressColumnViewUI3 extends View {

    private static final String TAG = StressColumnViewUI3.class.getSimpleName();

    /* Style properties */
    private int mLabelTextSize;
    private int mLabelTextColor;
    private int mDashLineColor;
    private int mAxisLineColor;
    private int mChartColor;
    private int mValueTextColor;
    private int mValueTextSize;

    /**
     * Sizes and colours of the bubble drawn over a selected column; all are read in initAttrs
     * before init() builds the paints from them.
     */
    private float mMarkerTextSize;
    private int mMarkerTextColor;
    private int mMarkerSubTextColor;
    private float mMarkerPadding;
    private int mMarkerBackgroundColor;
    private int mMarkerCorner;

    private int mMarkerBorderLineColor;
    private float mMarkerBorderLineWidth;

    private int mMarkerHighlightLineWidth;
    private int mMarkerHighlightLineColor;

    /**
     * 柱形画笔
     */
    private Paint mChartPaint;

    private Paint mValueTextPaint;

    /**
     * 标签文字画笔
     */
    private Paint mLabelTextPaint;

    /**
     * 虚线画笔
     */
    private Paint mDashLinePaint;

    /**
     * 坐标轴画笔
     */
    private Paint mAxisLinePaint;

    private Paint mMarkerBorderPaint;

    private Paint mMarkerBgPaint;
    private Paint mMarkerTextPaint;

    private Paint mMarkerHighlightPaint;

    /**
     * ColumnView宽度
     */
    private int mWidth;

    /**
     * ColumnView高度
     */
    private int mHeight;

    /**
     * Number of x slots that the usable width is divided into; setDatas replaces it, and the
     * column spacing is divided by this value minus one.
     */
    private int mColumnNum = 24;

    /**
     * 是否显示Marker(气泡)
     */
    private boolean mIsShowMarker = false;

    /**
     * Gates drawDashLine; while false, no vertical grid line is drawn for empty or unselected
     * columns.
     */
    private boolean mIsShowXGridLine = false;

    private boolean mIsShowXAxisLine = true;

    private boolean mIsShowYAxisLine = false;

    /**
     * When false, a selected column gets no highlight line but still gets selected colours and a
     * bubble.
     */
    private boolean mIsShowHighlight = true;

    /**
     * Off by default; while false, onTouchEvent hands events to View and no column is ever
     * selected.
     */
    private boolean mTouchEnabled = false;

    /**
     * Minimum gap in milliseconds between two handled touch-ups, measured with
     * System.currentTimeMillis.
     */
    private static final int INTERVAL_TIME = 20;

    /**
     * Toggled by repeated taps on the same column; while false, drawView selects nothing, so the
     * bubble hides and onNothingSelected fires.
     */
    private boolean mIsCanShowMarker = true;

    private static final float DEFAULT_COLUMN_WIDTH = 3;

    private static final int DEFAULT_COLUMN_NUMBER = 24;

    private static final float DEFAULT_DASH_STROKE_WIDTH = 0.5f;

    private static final float DEFAULT_AXIS_STROKE_WIDTH = 1.0f;

    private static final float DEFAULT_HIGHLIGHT_STROKE_WIDTH = 2.0f;

    private float mDashLineStrokeWidth;
    private float mAxisLineStrokeWidth;
    private float mColumnWidth;

    /**
     * Margin inside the view padding on all four sides of the plot, set in onMeasure to one
     * twentieth of the width (54 px for a 1080 px view).
     */
    private float mPadding;

    /**
     * 圆角半径
     */
    private float mCorner;

    private List<String> mLabelList;
    private List<String> mOriginLabelList;
    /**
     * Entries whose x is a slot index, with value, minValue and maxValue in chart units; only
     * entries with value and maxValue both above zero are drawn or can be selected.
     */
    private List<ChartViewCoordinateData> mDatas;

    /**
     * Lower bound of the y range; data values are drawn relative to it.
     */
    private float mMinY;
    private float mMaxY;

    /**
     * 两柱之间的空间宽度
     */
    private float mSpaceWidth;

    /**
     * y轴间距
     */
    private float mIntervalY;

    /**
     * 压力等级渐变色 分4个等级
     */
    private static int[] SECTION_COLORS_RELAX;
    /**
     * Gradient pairs for the four value bands, in selected and unselected versions, filled from
     * colour resources by init(); being static, they are shared by all instances.
     */
    private static int[] SECTION_COLORS_NORMAL;
    private static int[] SECTION_COLORS_MIDDLE;
    private static int[] SECTION_COLORS_HIGH;
    private static int[] SECTION_COLORS_RELAX_UNSELECTED;
    private static int[] SECTION_COLORS_NORMAL_UNSELECTED;
    private static int[] SECTION_COLORS_MIDDLE_UNSELECTED;
    private static int[] SECTION_COLORS_HIGH_UNSELECTED;

    private Context mContext;

    private static final float DEFAULT_DIVIDER_Y = 20;
    /**
     * Height of the y range in chart units after rounding up to whole 20-unit steps; the
     * value-to-pixel mapping divides by it.
     */
    private float mFormatMaxY;
    /**
     * Count of y grid labels that drawView writes, one per 20-unit step above mMinY.
     */
    private int mDividerCountY;

    private PathEffect mLinePathEffect;

    private long mLastTime;

    /**
     * Touch-down position; drawView and isInLastRegion hit-test this point, not the touch-up
     * position.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Index into mDatas of the column selected in the last draw, or -1 when none; a touch-up
     * clears it when the tap misses that column.
     */
    private int mLastValuePosition = -1;

    /**
     * Set by the first column that matches during a draw, so later columns are not tested;
     * drawView clears it at the end of each draw.
     */
    private boolean mIsDrawMarker;

    private float mMarkerWidth;
    private float mMarkerHeight;
    /**
     * Entry and anchor point saved by the column loop for the bubble, which is drawn after all
     * columns so it sits on top.
     */
    private ChartViewCoordinateData mMarkerRelatedEntity;
    private float mMarkerStartX;
    private float mMarkerStartY;

    private OnValueSelectListener mValueSelectListener;

    public void setValueSelectListener(OnValueSelectListener valueSelectListener) {
        this.mValueSelectListener = valueSelectListener;
    }

    /**
     * Latch that stops onNothingSelected from firing on every draw while nothing is selected; it
     * starts false, so the first draw without a selection fires it once.
     */
    private boolean mIsNothingSelected;

    /**
     * Two colours used by onMeasure for the mirrored gradient of the highlight line.
     */
    private static final int[] SECTION_COLORS5 = new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#a1a1a1"),
    };

    /**
     * Called from drawView: onValueSelected on every draw that shows a selection, and
     * onNothingSelected once each time the selection goes away.
     */
    public interface OnValueSelectListener {
        void onNothingSelected();
        void onValueSelected(ChartViewCoordinateData chartViewCoordinateData);
    }

    public StressColumnViewUI3(Context context) {
        this(context,null);
    }

    public StressColumnViewUI3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before init(), because init() copies the colours and sizes into the
     * paints.
     */
    public StressColumnViewUI3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initAttrs(context, attrs, defStyle);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        // Each value falls back to a colour resource or to a sp/dp size converted to pixels when
        // the attribute is absent; the TypedArray is recycled once all values are read.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StressColumnViewUI3, defStyle, 0);

        if (a != null) {
            mLabelTextColor = a.getColor(
                    3,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color)
            );


            mLabelTextSize = a.getDimensionPixelSize(
                    4,
                    UIUtil.sp2px(context, 8)
            );

            mDashLineColor = a.getColor(
                    2,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color)
            );

            mAxisLineColor = a.getColor(
                    0,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color)
            );

            mChartColor = a.getColor(
                    1,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.stress_unselected_color_1_health_card)
            );

            mValueTextColor = a.getColor(
                    15,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.stress_selected_color_1_health_card)
            );

            mValueTextSize = a.getDimensionPixelSize(
                    16,
                    UIUtil.sp2px(context, 8)
            );

            mMarkerTextSize = a.getDimensionPixelSize(
                    14,
                    UIUtil.sp2px(context, 12)
            );

            mMarkerTextColor = a.getColor(
                    13,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.common_text_color_white)
            );

            mMarkerSubTextColor = a.getColor(
                    12,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color)
            );

            mMarkerPadding = a.getDimensionPixelSize(
                    11,
                    UIUtil.dip2px(context,5)
            );

            mMarkerBackgroundColor = a.getColor(
                    5,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.common_bg_color_white)
            );

            mMarkerCorner = a.getDimensionPixelSize(
                    8,
                    UIUtil.dip2px(context,4)
            );

            mMarkerBorderLineWidth = a.getDimensionPixelSize(
                    7,
                    UIUtil.dip2px(context,1)
            );

            mMarkerBorderLineColor = a.getColor(
                    6,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.common_divider_color_middle_white)
            );

            mMarkerHighlightLineWidth = a.getDimensionPixelSize(
                    10,
                    UIUtil.dip2px(mContext,DEFAULT_HIGHLIGHT_STROKE_WIDTH)
            );
            mMarkerHighlightLineColor = a.getColor(
                    9,
                    context.getResources().getColor(com.maxcares.aliensx.R.color.common_divider_color_deep_white)
            );

            a.recycle();
        }
    }

    private void init() {

        // Each array holds an end colour and then a start colour; setChartColor spreads them over
        // the gradient positions 0 and 1.
        SECTION_COLORS_RELAX =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_1),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_1)
        };

        SECTION_COLORS_NORMAL =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_2),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_2)
        };

        SECTION_COLORS_MIDDLE =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_3),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_3)
        };

        SECTION_COLORS_HIGH =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_4),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_4)
        };

        SECTION_COLORS_RELAX_UNSELECTED =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_1_health_card),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_1_health_card)
        };

        SECTION_COLORS_NORMAL_UNSELECTED =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_2_health_card),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_2_health_card)
        };

        SECTION_COLORS_MIDDLE_UNSELECTED =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_3_health_card),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_3_health_card)
        };

        SECTION_COLORS_HIGH_UNSELECTED =new int[]{
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_end_color_4_health_card),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.stress_start_color_4_health_card)
        };

        mDashLineStrokeWidth = UIUtil.dip2px(mContext, DEFAULT_DASH_STROKE_WIDTH);
        mAxisLineStrokeWidth = UIUtil.dip2px(mContext, DEFAULT_AXIS_STROKE_WIDTH);
        mColumnWidth = UIUtil.dip2px(mContext, DEFAULT_COLUMN_WIDTH);
        // A corner radius of half the column width makes both ends of a column fully round.
        mCorner = mColumnWidth * 1.0f / 2;
        // 设置画虚线
        mLinePathEffect = new DashPathEffect(new float[]{8, 8}, 0);

        // Shared by all columns; setChartColor swaps in a new shader before each column is drawn,
        // so it must run right before drawChartContent.
        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true);
        mChartPaint.setStyle(Paint.Style.FILL);
        mChartPaint.setStrokeWidth(mColumnWidth);
        // The round cap matters only for drawPoint, where it turns a zero-height column into a dot
        // as wide as the column.
        mChartPaint.setStrokeCap(Paint.Cap.ROUND);
        mChartPaint.setColor(mChartColor);

        mValueTextPaint = new Paint();
        mValueTextPaint.setAntiAlias(true);
        mValueTextPaint.setStyle(Paint.Style.FILL);
        mValueTextPaint.setColor(mValueTextColor);
        mValueTextPaint.setTextAlign(Paint.Align.CENTER);
        mValueTextPaint.setTextSize(mValueTextSize);

        mLabelTextPaint = new Paint();
        mLabelTextPaint.setAntiAlias(true);
        mLabelTextPaint.setStyle(Paint.Style.FILL);
        mLabelTextPaint.setColor(mLabelTextColor);
        mLabelTextPaint.setTextAlign(Paint.Align.CENTER);
        mLabelTextPaint.setTextSize(mLabelTextSize);
        mLabelTextPaint.setFakeBoldText(true);

        mDashLinePaint = new Paint();
        mDashLinePaint.setAntiAlias(true);
        mDashLinePaint.setStyle(Paint.Style.STROKE);
        mDashLinePaint.setStrokeWidth(mDashLineStrokeWidth);
        mDashLinePaint.setColor(mDashLineColor);
        mDashLinePaint.setPathEffect(mLinePathEffect);

        mAxisLinePaint = new Paint();
        mAxisLinePaint.setAntiAlias(true);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStrokeWidth(mAxisLineStrokeWidth);
        mAxisLinePaint.setColor(mAxisLineColor);
        // The axis paint also takes the 8 px on, 8 px off dash effect, so the axes are dashed too.
        mAxisLinePaint.setPathEffect(mLinePathEffect);

        mMarkerBorderPaint = new Paint();
        mMarkerBorderPaint.setAntiAlias(true);
        mMarkerBorderPaint.setStyle(Paint.Style.STROKE);
        mMarkerBorderPaint.setStrokeWidth(mMarkerBorderLineWidth);
        mMarkerBorderPaint.setColor(mMarkerBorderLineColor);

        mMarkerBgPaint = new Paint();
        mMarkerBgPaint.setAntiAlias(true);
        mMarkerBgPaint.setStyle(Paint.Style.FILL);
        mMarkerBgPaint.setColor(mMarkerBackgroundColor);

        mMarkerTextPaint = new Paint();
        mMarkerTextPaint.setAntiAlias(true);
        mMarkerTextPaint.setStyle(Paint.Style.FILL);
        mMarkerTextPaint.setColor(mMarkerTextColor);
        mMarkerTextPaint.setTextSize(mMarkerTextSize);

        mMarkerHighlightPaint = new Paint();
        mMarkerHighlightPaint.setAntiAlias(true);
        mMarkerHighlightPaint.setStyle(Paint.Style.STROKE);
        mMarkerHighlightPaint.setStrokeWidth(mMarkerHighlightLineWidth);
        // onMeasure later gives this paint a gradient shader, so the highlight line fades between
        // two colours down its length.
        mMarkerHighlightPaint.setStrokeCap(Paint.Cap.ROUND);
        mMarkerHighlightPaint.setColor(mMarkerHighlightLineColor);
    }

    /**
     * 根据给定的数据画图标视图
     * @param canvas 画布
     */
    private void drawView(Canvas canvas){
        // drawAxisLine returns at once when there is no data, as does the rest of this method's
        // chart drawing.
        drawAxisLine(canvas);

        if (mDatas != null) {

            // mFormatMaxY would be 0 if no divider had been computed, so a nonzero fallback keeps
            // the divisions below finite.
            if (mFormatMaxY == 0) {
                mFormatMaxY = mPadding + getPaddingTop();
            }

            // Spacing between column left edges. Example: a 1080 px view with no padding, a 9 px
            // column and a 54 px margin gives (1080 - 9 - 108) / 23 = 41.87 px for 24 slots, so
            // slot 23 starts at 1017 and ends at 1026 = 1080 - 54.
            mSpaceWidth = ((mWidth - getPaddingStart() - getPaddingEnd()) - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);

            //绘制X轴
            if (mLabelList != null) {
                for (int i = 0; i < mLabelList.size(); i++) {

                    String lable = mLabelList.get(i);
                    if (!TextUtils.isEmpty(lable)) {
                        // The label is centred on its column, and one text height below the x axis
                        // line, so it sits under the plot.
                        canvas.drawText(lable,
                                mPadding + getPaddingStart() + i * mSpaceWidth + mColumnWidth / 2,
                                mHeight - getPaddingBottom() - mPadding + (mLabelTextPaint.descent() - mLabelTextPaint.ascent())
                                , mLabelTextPaint
                        );
                    }

                    // True only when some entry with value and maxValue above zero lies in slot i;
                    // the loop breaks on the first match, and this decides whether the empty slot
                    // gets a grid line.
                    boolean isLastLine = false;
                    for (int j = 0; j < mDatas.size(); j++) {
                        ChartViewCoordinateData columnEntity = mDatas.get(j);
                        if (columnEntity != null) {

                            if (columnEntity.value > 0 && columnEntity.maxValue > 0 && i == columnEntity.x){
                                isLastLine = true;
                            } else {
                                isLastLine = false;
                            }

                            if (isLastLine) {
                                break;
                            }
                        }
                    }

                    //该列没有数据时画竖向虚线
                    if (!isLastLine) {
                        drawDashLine(canvas,mPadding + getPaddingStart() + i * mSpaceWidth + mColumnWidth * 1.0f / 2);
                    }


                }
            }

            //绘制Y轴
            for (int i = 0; i < mDividerCountY; i++) {
                // Grid labels start one step above mMinY. Example: mMinY 10 with 4 dividers writes
                // 30, 50, 70 and 90.
                float value = mMinY + DEFAULT_DIVIDER_Y * (i + 1);
                String text = (int) value + "";
                // The centre-aligned text ends 8 px left of mPadding; the quarter text height
                // added to y moves the digits down to sit near the value's height.
                canvas.drawText(text,
                        mPadding - mLabelTextPaint.measureText(text) / 2 - 8,
                        mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * (value - mMinY) * 1.0f / (mFormatMaxY)  + (mLabelTextPaint.descent() - mLabelTextPaint.ascent()) / 4,
                        mLabelTextPaint
                );
            }

            for (int i = 0; i < mDatas.size(); i++) {
                ChartViewCoordinateData columnEntity = mDatas.get(i);

                if (columnEntity != null) {
                    // Left edge of the column at its slot; the right edge adds mColumnWidth.
                    float leftHigh = mPadding + getPaddingStart() + columnEntity.x * mSpaceWidth;
                    // Maps a value to a pixel y: baseline minus plot height times (value - mMinY)
                    // / mFormatMaxY. Example: baseline 500, plot height 400, mMinY 10, mFormatMaxY
                    // 80 and maxValue 50 give 500 - 400 * 40 / 80 = 300.
                    float leftRealHeight = mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * (columnEntity.maxValue - mMinY) * 1.0f / (mFormatMaxY);

                    float rightHigh = mPadding + getPaddingStart() + columnEntity.x * mSpaceWidth + mColumnWidth;
                    float rightRealHeight = mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * (columnEntity.minValue - mMinY) * 1.0f / (mFormatMaxY);

                    RectF rectF = new RectF(leftHigh, leftRealHeight, rightHigh, rightRealHeight);
                    // Hit strip spanning the full plot height at this column, so a tap above or
                    // below the bar still selects it.
                    RectF rectRegionF = new RectF(leftHigh, mPadding + getPaddingTop(), rightHigh, mHeight - getPaddingBottom() - mPadding);

                    // A range of zero height is drawn as a dot, not a rectangle.
                    boolean isHeightOneHour = columnEntity.maxValue == columnEntity.minValue;
                    float pointCircleStokeWidth = 3;
                    if (isHeightOneHour) {

                        pointCircleStokeWidth += mColumnWidth * 1.0f / 2;
                    }

                    //柱形中心X坐标及气泡起始Y坐标
                    float startCircleX = mPadding + getPaddingStart() + columnEntity.x * mSpaceWidth + mColumnWidth * 1.0f / 2;
                    // Bubble anchor: 3 px above the column top, plus half the column width for a
                    // dot, so the anchor clears the round cap.
                    float startCircleY = leftRealHeight - pointCircleStokeWidth;

                    // Unselected colours go first; a column that turns out to be selected gets its
                    // shader replaced below before it is drawn.
                    setChartColor(columnEntity,false);

                    //普通的画竖向直线
                    if (columnEntity.value > 0 && columnEntity.maxValue > 0) {

                        // Widening by half of (mSpaceWidth - 10) on each side makes neighbouring
                        // strips almost touch, so taps between columns still hit one; only the
                        // first match in list order is taken.
                        if (mTouchEnabled && !mIsDrawMarker && mIsCanShowMarker
                                && isInRectF(mDownX, mDownY, rectRegionF, mSpaceWidth - 10)) {

                            drawHighlight(canvas,startCircleX);
                            mLastValuePosition = i;
                            mMarkerStartX = startCircleX;
                            mMarkerStartY = startCircleY;
                            mMarkerRelatedEntity = columnEntity;
                            mIsDrawMarker = true;
                            // Replaces the unselected shader so the selected column uses the
                            // brighter band colours.
                            setChartColor(columnEntity,true);

                        } else {
                            drawDashLine(canvas,startCircleX);
                        }

                        // Drawn after the grid or highlight line, so the column covers it.
                        drawChartContent(canvas, isHeightOneHour, startCircleX, leftRealHeight,rectF);
                    }
                }
            }
        }

        // The bubble is drawn last so no column covers it.
        if (mIsDrawMarker) {
            drawMarker(canvas,mMarkerRelatedEntity, mMarkerStartX, mMarkerStartY);

            if (mValueSelectListener != null) {
                // Fires on every draw that keeps a selection, not only when the selection changes.
                mValueSelectListener.onValueSelected(mMarkerRelatedEntity);
            }

            if (mIsNothingSelected) {
                mIsNothingSelected = false;
            }

            mIsDrawMarker = false;
        } else {
            // Reports that nothing is selected once; the latch is reset only when a later draw
            // selects a column again.
            if (!mIsNothingSelected) {
                if (mValueSelectListener != null) {
                    mValueSelectListener.onNothingSelected();
                }
                mIsNothingSelected = true;
            }

        }
    }

    /**
     * Chooses the gradient pair by value band: below 30, below 60, below 80, then the rest. The
     * gradient runs up from the view bottom to mHeight * (1 - value / mMaxY). Example: value 45,
     * mHeight 600 and mMaxY 100 pick the second band and span y 600 to 330; CLAMP fills beyond
     * that with the end colours.
     */
    private void setChartColor(ChartViewCoordinateData columnEntity,boolean isSelected){

        if (columnEntity == null) {
            return;
        }

        int [] colorRelax = (isSelected) ? SECTION_COLORS_RELAX : SECTION_COLORS_RELAX_UNSELECTED;
        int [] colorNormal = (isSelected) ? SECTION_COLORS_NORMAL : SECTION_COLORS_NORMAL_UNSELECTED;
        int [] colorMiddle = (isSelected) ? SECTION_COLORS_MIDDLE : SECTION_COLORS_MIDDLE_UNSELECTED;
        int [] colorHigh = (isSelected) ? SECTION_COLORS_HIGH : SECTION_COLORS_HIGH_UNSELECTED;

        //渲染颜色
        if (columnEntity.value < 30) {
            LinearGradient linearGradient = new LinearGradient(0, mHeight, 0, mHeight * (1-columnEntity.value / mMaxY), colorRelax, new float[]{0f,1.0f}, Shader.TileMode.CLAMP);
            mChartPaint.setShader(linearGradient);
        } else if (columnEntity.value < 60) {
            LinearGradient linearGradient = new LinearGradient(0, mHeight,  0, mHeight * (1-columnEntity.value / mMaxY), colorNormal, new float[]{0f,1.0f}, Shader.TileMode.CLAMP);
            mChartPaint.setShader(linearGradient);
        } else if (columnEntity.value < 80) {
            LinearGradient linearGradient = new LinearGradient(0, mHeight,  0, mHeight * (1-columnEntity.value / mMaxY), colorMiddle, new float[]{0f,1.0f}, Shader.TileMode.CLAMP);
            mChartPaint.setShader(linearGradient);
        } else {
            LinearGradient linearGradient = new LinearGradient(0, mHeight,  0, mHeight * (1-columnEntity.value / mMaxY), colorHigh, new float[]{0f,1.0f}, Shader.TileMode.CLAMP);
            mChartPaint.setShader(linearGradient);
        }
    }

    /**
     * Draws the vertical grid line at a column centre, over the full plot height; it returns at
     * once unless mIsShowXGridLine is set.
     */
    private void drawDashLine(Canvas canvas,float startX) {
        if (!mIsShowXGridLine) {
            return;
        }

        Path dashLine = new Path();

        dashLine.moveTo(startX, getPaddingTop() + mPadding);
        dashLine.lineTo(startX, mHeight - getPaddingBottom() - mPadding);
        canvas.drawPath(dashLine, mDashLinePaint);
    }

    private void drawHighlight(Canvas canvas,float startX) {
        if (mIsShowHighlight) {
            Path dashLine = new Path();

            dashLine.moveTo(startX, getPaddingTop() + mPadding);
            dashLine.lineTo(startX, mHeight - getPaddingBottom() - mPadding);
            canvas.drawPath(dashLine, mMarkerHighlightPaint);
        }
    }

    /**
     * startY is the column top, which is also the y of the dot when the range has zero height.
     */
    private void drawChartContent(Canvas canvas, boolean isHeightOneHour, float startX, float startY,RectF rectF) {

        if (isHeightOneHour) {
            // drawPoint uses the stroke width and round cap even though the paint style is FILL,
            // giving a dot one column wide.
            canvas.drawPoint(startX,
                    startY,
                    mChartPaint);
        } else {
            Path leftLine = new Path();
            leftLine.addRoundRect(rectF, mCorner, mCorner, Path.Direction.CW);
            canvas.drawPath(leftLine, mChartPaint);
        }
    }

    /**
     * Sizes the bubble from its two text lines, centres it on the anchor, then shifts it whole so
     * it stays inside the plot area.
     */
    private void drawMarker (Canvas canvas,ChartViewCoordinateData chartViewCoordinateData, float markerStartX, float markerStartY) {

        if (!mIsShowMarker) {
            return;
        }

        if (chartViewCoordinateData == null) {
            return;
        }

        String mAxis;
        if (mOriginLabelList == null) {
            mAxis = "";
        } else {
            // The data x indexes this list, so it must be at least as long as the highest x that
            // can be selected.
            mAxis = mOriginLabelList.get(chartViewCoordinateData.x);
        }

        // Second bubble line, for example "20.0~45.0" when the fields are floats; the exact text
        // follows Java string concatenation of the field types.
        String mMarkerRange = chartViewCoordinateData.minValue + "~" + chartViewCoordinateData.maxValue;
        float axisWidth = mMarkerTextPaint.measureText(mAxis);
        float rangeWidth = mMarkerTextPaint.measureText(mMarkerRange);
        float maxWidth = Math.max(axisWidth, rangeWidth);
        float textHeight = mMarkerTextPaint.descent() - mMarkerTextPaint.ascent();

        // Width is the wider of the two lines plus padding on both sides; height is two text lines
        // with padding above, between and below.
        mMarkerWidth = maxWidth + mMarkerPadding * 2;
        mMarkerHeight = textHeight * 2 + mMarkerPadding * 3;

        RectF r = new RectF();
        // 边框宽度的一半向内收缩，使border显示完整
        r.left = markerStartX - mMarkerWidth / 2 + mMarkerBorderLineWidth / 2;
        r.right = markerStartX + mMarkerWidth / 2 - mMarkerBorderLineWidth / 2;
        r.top = markerStartY - mMarkerHeight / 2 + mMarkerBorderLineWidth / 2;
        r.bottom = markerStartY + mMarkerHeight / 2 - mMarkerBorderLineWidth / 2;

        // Each clamp shifts both edges so the bubble keeps its size. Left and top are checked
        // before right and bottom, so when the bubble is larger than the plot the right or bottom
        // edge wins.
        if (r.left < mPadding + getPaddingStart()) {

            r.left = mPadding + getPaddingStart() + mMarkerBorderLineWidth / 2;
            r.right = mPadding + getPaddingStart() + mMarkerWidth - mMarkerBorderLineWidth / 2;
        }

        if (r.right > mWidth - mPadding - getPaddingEnd()) {
            r.right = mWidth - mPadding - getPaddingEnd() - mMarkerBorderLineWidth / 2;
            r.left = mWidth - mPadding - getPaddingEnd() - mMarkerWidth  + mMarkerBorderLineWidth / 2;
        }

        if (r.top < mPadding + getPaddingTop()) {
            r.top = mPadding + getPaddingTop() + mMarkerBorderLineWidth / 2;
            r.bottom = mPadding + getPaddingTop() + mMarkerHeight - mMarkerBorderLineWidth / 2;
        }

        if (r.bottom > mHeight - mPadding - getPaddingBottom()) {
            r.bottom = mHeight - mPadding - getPaddingBottom() -  mMarkerBorderLineWidth / 2;
            r.top = mHeight - mPadding - getPaddingBottom() -  mMarkerHeight + mMarkerBorderLineWidth / 2;
        }

        Path path = new Path();
        // Background and border share one path; drawing the border second keeps it on top of the
        // fill.
        path.addRoundRect(r, mMarkerCorner, mMarkerCorner, Path.Direction.CCW);
        canvas.drawPath(path, mMarkerBgPaint);

        canvas.drawPath(path, mMarkerBorderPaint);

        // The shared text paint gets the sub colour for the label and is set back to the main
        // colour for the range, so later draws start from the main colour.
        mMarkerTextPaint.setColor(mMarkerSubTextColor);
        // Adding three quarters of the text height to the line top puts the baseline near the
        // ascent, so the text fills its line box.
        canvas.drawText(mAxis, r.left + mMarkerPadding, r.top + mMarkerPadding + textHeight  * 3 / 4, mMarkerTextPaint);
        mMarkerTextPaint.setColor(mMarkerTextColor);
        canvas.drawText(mMarkerRange, r.left + mMarkerPadding, r.top + mMarkerPadding + textHeight + mMarkerPadding + textHeight * 3 / 4, mMarkerTextPaint);

    }

    /**
     * 画坐标轴(描边)
     * @param canvas 画布
     */
    private void drawAxisLine(Canvas canvas){

        // Axes depend on data being present, so an empty view stays blank.
        if (mDatas == null) {
            return;
        }

        // 画X轴线
        if (mIsShowXAxisLine) {
            float startX = getPaddingStart() ;
            // The half-stroke offset keeps the line's top edge on the plot baseline. The line
            // spans the full padded width, margins included.
            float startY = mHeight - getPaddingBottom() + mAxisLineStrokeWidth / 2 - mPadding;
            float stopX = mWidth - getPaddingEnd();
            float stopY = mHeight - getPaddingBottom() + mAxisLineStrokeWidth / 2  - mPadding;

            canvas.drawLine(startX, startY, stopX, stopY, mAxisLinePaint);
        }


        // 画Y轴线
        if (mIsShowYAxisLine) {
            // Placed half a stroke left of the first column, from the baseline up to the plot top.
            float startX = mPadding + getPaddingStart() - mAxisLineStrokeWidth / 2;
            float startY = mHeight - getPaddingBottom() + mAxisLineStrokeWidth  - mPadding;
            float stopX = mPadding + getPaddingStart() - mAxisLineStrokeWidth / 2;
            float stopY = getPaddingTop() + mPadding;

            canvas.drawLine(startX, startY, stopX, stopY, mAxisLinePaint);
        }

    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    /**
     * Takes the offered size in every mode, then derives the margin and spacing from it and builds
     * the highlight shader. The shader is built here because its length depends on the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthSpecMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            width = widthSpecSize;
        } else {
            // The chart has no size of its own: under AT_MOST and UNSPECIFIED it takes the
            // offered size.
            width = widthSpecSize;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            height = heightSpecSize;
        } else {
            height = heightSpecSize;
        }

        mWidth = width;
        mHeight = height;

        // A margin of one twentieth of the width applies to all four sides, vertical included.
        mPadding = mWidth * 1.0f / 20;
        mSpaceWidth = ((mWidth - getPaddingStart() - getPaddingEnd()) - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);

        // MIRROR repeats the gradient reversed beyond mHeight / 2, so a full-height line goes from
        // the first colour to the second and back.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, mHeight/2, SECTION_COLORS5, new float[]{0f,1.0f}, Shader.TileMode.MIRROR);
        mMarkerHighlightPaint.setShader(linearGradient);

        setMeasuredDimension(mWidth,mHeight);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Uses the mWidth and mPadding stored by onMeasure, not w; drawView computes the spacing
        // again anyway.
        mSpaceWidth = ((mWidth - getPaddingStart() - getPaddingEnd()) - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);
    }

    /**
     * 注入要显示的数据
     */
    public void setDatas(List<ChartViewCoordinateData> datas, List<String> originList,List<String> labels, float maxY, float minY, int columnCount){

        // Only stores values; nothing here requests a redraw, so the data shows on the next draw.
        mDatas = datas;
        mOriginLabelList = originList;
        mLabelList = labels;
        // A maximum of zero or below falls back to 100, and a minimum not below the maximum falls
        // back to 0.
        mMaxY = (maxY > 0) ? maxY : 100;
        mMinY = minY;
        if (mMinY >= mMaxY){
            mMinY = 0;
        }

        mIntervalY = mMaxY - mMinY;
        // Ceiling division into 20-unit steps. Example: maxY 85 and minY 10 give an interval of
        // 75, and 75 / 20 = 3.75 rounds up to 4 dividers, so mFormatMaxY is 80 and the top
        // grid label is 90.
        mDividerCountY = (int) Math.ceil(mIntervalY / DEFAULT_DIVIDER_Y);
        mFormatMaxY = mDividerCountY * DEFAULT_DIVIDER_Y;

        // The new column count takes effect in mSpaceWidth at the next onMeasure, onSizeChanged or
        // draw.
        mColumnNum = columnCount;
    }


    /**
     * columnWidth widens the box by half its value on each side; the vertical test uses the box's
     * own top and bottom.
     */
    private boolean isInRectF(float x, float y, RectF rectF, float columnWidth) {
        if (rectF != null) {
            if (x >= rectF.left - columnWidth / 2 && x <= rectF.right + columnWidth / 2 && y >= rectF.top && y <= rectF.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the last touch-down fell in the strip of the column selected before, using the
     * same widened full-height strip as drawView.
     */
    private boolean isInLastRegion(){

        if (mLastValuePosition < 0 || mLastValuePosition >= mDatas.size()) {
            return false;
        }

        // mLastValuePosition is an index into mDatas, not a slot x; the entry's x gives the strip
        // position.
        ChartViewCoordinateData columnEntity = mDatas.get(mLastValuePosition);
        if (columnEntity != null) {
            float leftHigh = mPadding + getPaddingStart() + columnEntity.x * mSpaceWidth;
            float leftRealHeight = mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * columnEntity.value * 1.0f / (mMaxY);

            float rightHigh = mPadding + getPaddingStart() + columnEntity.x * mSpaceWidth + mColumnWidth;
            float rightRealHeight = mHeight - getPaddingBottom() - mPadding;

            RectF rectF = new RectF(leftHigh, leftRealHeight, rightHigh, rightRealHeight);
            RectF rectRegionF = new RectF(leftHigh, mPadding + getPaddingTop(), rightHigh, mHeight - getPaddingBottom() - mPadding);

            return isInRectF(mDownX,mDownY,rectRegionF,mSpaceWidth - 10);
        }

        return false;

    }

    /**
     * Only touch-down and touch-up are used; returning true after a touch-down keeps the gesture's
     * later events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:

                // Touch-ups less than 20 ms after the last handled one are dropped.
                if (System.currentTimeMillis() - mLastTime > INTERVAL_TIME) {

                    mLastTime = System.currentTimeMillis();

                    // A second tap on the selected column flips mIsCanShowMarker, so the bubble
                    // alternates between hidden and shown.
                    if (isInLastRegion()) {

                        mIsCanShowMarker = !mIsCanShowMarker;
                    } else {
                        // A tap elsewhere re-enables selection; the redraw then selects whichever
                        // column holds the touch-down point, if any.
                        mIsCanShowMarker = true;
                        mLastValuePosition = -1;
                    }

                    // Selection happens inside drawView, so the redraw is what applies the tap.
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Stored for the hit tests made by the next touch-up and by the redraw that
                // follows.
                mDownX = event.getX();
                mDownY = event.getY();
                break;

        }

        return true;
    }

    /**
     * Must be set to true before taps can select columns; until then events go to
     * View.onTouchEvent.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }
}

/*
 * Draws a range column chart: each data point has a slot index x and a minValue–maxValue span,
 * drawn as a rounded bar, or as a dot when the two are equal, across mColumnNum evenly spaced
 * slots. It also draws axis lines, optional dashed slot lines, x and y labels, and an optional
 * tap-selected marker. setDatas stores the data and derives the y scale through assignValue, and
 * onMeasure fixes the size, padding and slot spacing. A touch records the down point and
 * invalidates on ACTION_UP; the next onDraw pass hit-tests columns against that point, then draws
 * the marker and notifies the listener, so selection is resolved during drawing.
 */
package com.valbelia.fundo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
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
 * A single View whose touch handling and drawing share the fields mDownX/mDownY,
 * mLastValuePosition, mIsCanShowMarker and mIsDrawMarker; the touch side only records and flips
 * these, and drawView turns them into a selection.
 */
public class HeartColumnViewUI3 extends View {

    private static final String TAG = HeartColumnViewUI3.class.getSimpleName();
    /**
     * Paints are built once in init from the attribute values; mChartPaint's color is reset for
     * every column because a selected column is drawn in another color.
     */
    private Paint mDashLinePaint;
    private Paint mAxisLinePaint;
    private Paint mLabelTextPaint;
    private Paint mChartPaint;
    private Paint mValueTextPaint;
    private Paint mMarkerBgPaint;
    private Paint mMarkerBorderPaint;
    private Paint mMarkerTextPaint;
    private Paint mMarkerHighlightPaint;
    /**
     * 显示的画布宽度
     */
    private int mWidth;
    /**
     * 显示的画布高度
     */
    private int mHeight;
    /**
     * 每个表格之间的空隙
     */
    private float mSpaceWidth;
    /**
     * 坐标轴刻度画笔的宽度，单位是px
     */
    private float mAxisLineStrokeWidth;
    /**
     * 表格画笔的宽度，单位是px
     */
    private float mDashLineStrokeWidth;
    /**
     * 表格的宽度，单位是px
     */
    private float mColumnWidth;
    /**
     * 表格的圆角，单位是px
     */
    private float mCorner;
    /**
     * 虚线的样式
     */
    private PathEffect mLinePathEffect;
    /**
     * Y轴虚线分割条数
     */
    private int mDividerCountY;
    /**
     * 部分实体数据
     */
    private List<ChartViewCoordinateData> mDatas;
    /**
     * 原来的横坐标标签，只在标记显示时使用
     */
    private List<String> mOriginLabelList;
    /**
     * 横坐标标签
     */
    private List<String> mLabelList;
    /**
     * 最大值
     */
    private float mMaxY;
    /**
     * 最小值
     */
    private float mMinY;
    /**
     * 最小值到最大值之间的间隔之差
     */
    private float mIntervalY;
    /**
     * 表格的最大高度值
     */
    private float mFormatMaxY;
    /**
     * 根据数据等信息确定一下有有几列图形
     */
    private int mColumnNum = 24;

    /******************************对应属性***************************************************/

    /**
     * Label文字的颜色
     */
    private int mLabelTextColor;
    /**
     * Label文字的大小，单位是px
     */
    private int mLabelTextSize;

    /**
     * 虚线的颜色
     */
    private int mDashLineColor;
    /**
     * 坐标轴线的颜色
     */
    private int mAxisLineColor;
    /**
     * 表格的颜色
     */
    private int mChartColor;
    /**
     * 表格顶部文字值的颜色
     */
    private int mValueTextColor;
    /**
     * 表格顶部文字值的大小
     */
    private int mValueTextSize;
    /**
     * 标记文字大小
     */
    private float mMarkerTextSize;
    /**
     * 标记显示的主文字颜色，比如日期或者星期
     */
    private int mMarkerTextColor;
    /**
     * 标记显示的副文字颜色，比如值或者详情
     */
    private int mMarkerSubTextColor;
    /**
     * 标记内部文字的padding
     */
    private float mMarkerPadding;
    /**
     * 标记背景色
     */
    private int mMarkerBackgroundColor;
    /**
     * 标记圆角，单位px
     */
    private int mMarkerCorner;
    /**
     * 标记边框线宽，单位px
     */
    private float mMarkerBorderLineWidth;
    /**
     * 标记边框色
     */
    private int mMarkerBorderLineColor;
    /**
     * 点击高亮选中的线宽，单位px
     */
    private int mMarkerHighlightLineWidth;
    /**
     * 点击高亮选中的颜色
     */
    private int mMarkerHighlightLineColor;
    /******************************属性的配置***************************************************/
    /**
     * 是否显示X轴方向的网格虚线
     */
    private boolean mIsShowXGridLine = false;
    /**
     * 是否显示横向坐标轴
     */
    private boolean mIsShowXAxisLine = true;
    /**
     * 是否显示纵向坐标轴
     */
    private boolean mIsShowYAxisLine = false;
    /**
     * 是否显示点击选中高亮
     */
    private boolean mIsShowHighlight = false;
    /**
     * 是否可以点击图表
     */
    private boolean mTouchEnabled = false;
    /**
     * 是否显示标记
     */
    private boolean mIsShowMarker = false;
    /**
     * 上下或者左右的padding,单位是px
     */
    private float mPadding;

    /**
     * Kept so init can convert the dp defaults to pixels after initAttrs has run.
     */
    private Context mContext;

    /**********************************数据相关********************************************************/
    /**
     * 当前触摸的位置
     */
    private float mDownX;
    /**
     * Set only on ACTION_DOWN and reused by every later draw and by isInLastRegion until the next
     * down, so a redraw for another reason repeats the same hit test.
     */
    private float mDownY;
    /**
     * 标记开始的位置
     */
    private float mMarkerStartX;
    /**
     * Top of the selected column minus the dot offset; drawMarker centers the marker box on this
     * point before clamping it into the plot.
     */
    private float mMarkerStartY;
    /**
     * 标记长宽
     */
    private float mMarkerWidth;
    /**
     * Recomputed from the text sizes on every marker draw.
     */
    private float mMarkerHeight;
    /**
     * Its callbacks are made from drawView, so they run on every draw pass, not once per tap.
     */
    private OnValueSelectListener mValueSelectListener;
    /**
     * 最后一次选中的数据关联实体
     */
    private ChartViewCoordinateData mMarkerRelatedEntity;

    /**
     * 当结束或选择的值时，是否显示标记，默认选中后显示标记，结束不显示标记
     * true/false，动态改变
     */
    private boolean mIsDrawMarker = false;

    /**
     * Milliseconds; an ACTION_UP within this time of the last accepted one is ignored.
     */
    private static final int INTERVAL_TIME = 20;
    /**
     * Wall-clock time of the last ACTION_UP that was acted on.
     */
    private long mLastTime;
    /**
     * Flipped when the same column is tapped again, so the second tap hides the selection and a
     * third shows it again; reset to true when a different spot is tapped.
     */
    private boolean mIsCanShowMarker = true;

    /**
     * 颜色渐变
     */
    private static final int[] SECTION_COLORS5 = {
            Color.parseColor("#ffffff"), Color.parseColor("#a1a1a1")};

    /**
     * Takes effect on the next draw; passing null stops the callbacks.
     */
    public void setValueSelectListener(OnValueSelectListener mValueSelectListener) {
        this.mValueSelectListener = mValueSelectListener;
    }

    /**
     * Chains to the three-argument constructor with no attributes, so every value falls back to
     * the defaults in initAttrs.
     */
    public HeartColumnViewUI3(Context context) {
        this(context, null);
    }

    public HeartColumnViewUI3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * initAttrs must run before init, because init copies the colors and sizes it reads into the
     * paints.
     */
    public HeartColumnViewUI3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAttrs(context, attrs, defStyleAttr);
        init();
    }
    /**
     * The first three are in dp and converted to pixels in init.
     */
    private static final float DEFAULT_DASH_STROKE_WIDTH = 0.5f;
    private static final float DEFAULT_AXIS_STROKE_WIDTH = 1f;
    private static final float DEFAULT_HIGHLIGHT_STROKE_WIDTH = 1f;
    private static final float DEFAULT_COLUMN_WIDTH = 6f;
    /**
     * Step of the y scale in data units: assignValue rounds the range up to a multiple of it, and
     * drawView puts one y label at each step.
     */
    private static final float DEFAULT_DIVIDER_Y = 30f;
    private static final int DEFAULT_COLUMN_NUMBER = 24;
    /**
     * Reads each styleable attribute, falling back to a color resource or a size from UIUtil.sp2px
     * or UIUtil.dip2px when the layout does not set it.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeartColumnViewUI3, defStyleAttr, 0);
        if (array != null) {
            mLabelTextColor = array.getColor(R.styleable.HeartColumnViewUI3_labelTextColor, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mLabelTextSize = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_labelTextSize, UIUtil.sp2px(context, 8));
            mDashLineColor = array.getColor(R.styleable.HeartColumnViewUI3_dashLineColor, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mAxisLineColor = array.getColor(R.styleable.HeartColumnViewUI3_axisLineColor, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mChartColor = array.getColor(R.styleable.HeartColumnViewUI3_chartColor, context.getResources().getColor(com.maxcares.aliensx.R.color.heart_detail_title_bg_color_health_card));
            mValueTextColor = array.getColor(R.styleable.HeartColumnViewUI3_valueTextColor, context.getResources().getColor(com.maxcares.aliensx.R.color.heart_detail_title_bg_color));
            mValueTextSize = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_valueTextSize, UIUtil.sp2px(context, 8));
            mMarkerTextSize = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_markerTextSize, UIUtil.sp2px(context, 12));
            mMarkerTextColor = array.getColor(R.styleable.HeartColumnViewUI3_markerTextColor, context.getResources().getColor(com.maxcares.aliensx.R.color.common_text_color_white));
            mMarkerSubTextColor = array.getColor(R.styleable.HeartColumnViewUI3_markerSubTextColor, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mMarkerPadding = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_markerPadding, UIUtil.dip2px(context, 5));
            mMarkerBackgroundColor = array.getColor(R.styleable.HeartColumnViewUI3_markerBackgroundColor, context.getResources().getColor(com.maxcares.aliensx.R.color.common_bg_color_white));
            mMarkerCorner = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_markerCorner, UIUtil.dip2px(context, 4));
            mMarkerBorderLineWidth = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_markerBorderLineWidth, UIUtil.dip2px(context, 1));
            mMarkerBorderLineColor = array.getColor(R.styleable.HeartColumnViewUI3_markerBorderLineColor, context.getResources().getColor(com.maxcares.aliensx.R.color.common_divider_color_middle_white));
            mMarkerHighlightLineWidth = array.getDimensionPixelSize(R.styleable.HeartColumnViewUI3_markerHighlightLineWidth, UIUtil.dip2px(mContext, 1));
            mMarkerHighlightLineColor = array.getColor(R.styleable.HeartColumnViewUI3_markerHighlightLineColor, context.getResources().getColor(com.maxcares.aliensx.R.color.common_divider_color_deep_white));
            // The TypedArray must not be read after recycle, so this stays after the last get
            // call.
            array.recycle();
        }
    }

    /**
     * Builds every paint from the sizes and colors read in initAttrs; the highlight paint's
     * gradient shader is added later in onMeasure, since it depends on the height.
     */
    private void init() {
        mDashLineStrokeWidth = UIUtil.dip2px(mContext, DEFAULT_DASH_STROKE_WIDTH);
        mAxisLineStrokeWidth = UIUtil.dip2px(mContext, DEFAULT_AXIS_STROKE_WIDTH);
        mColumnWidth = UIUtil.dip2px(mContext, DEFAULT_COLUMN_WIDTH);
        // A corner radius of half the column width gives the bars fully rounded ends.
        mCorner = mColumnWidth * 1.0f / 2;
        // Dash pattern of 8px drawn then 8px gap, shared by the grid and axis paints.
        mLinePathEffect = new DashPathEffect(new float[]{8, 8}, 0);

        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true);
        mChartPaint.setStyle(Style.FILL);
        // The stroke width and round cap matter for drawPoint in drawChartContent, which draws a
        // filled circle of one column width in diameter for a single-value point.
        mChartPaint.setStrokeWidth(mColumnWidth);
        mChartPaint.setStrokeCap(Paint.Cap.ROUND);
        mChartPaint.setColor(mChartColor);

        mValueTextPaint = new Paint();
        mValueTextPaint.setAntiAlias(true);
        mValueTextPaint.setStyle(Style.FILL);
        mValueTextPaint.setColor(mValueTextColor);
        mValueTextPaint.setTextAlign(Align.CENTER);
        mValueTextPaint.setTextSize(mValueTextSize);

        mLabelTextPaint = new Paint();
        mLabelTextPaint.setAntiAlias(true);
        mLabelTextPaint.setStyle(Style.FILL);
        mLabelTextPaint.setColor(mLabelTextColor);
        mLabelTextPaint.setTextAlign(Align.CENTER);
        mLabelTextPaint.setTextSize(mLabelTextSize);
        mLabelTextPaint.setFakeBoldText(true);

        mDashLinePaint = new Paint();
        mDashLinePaint.setAntiAlias(true);
        mDashLinePaint.setStyle(Style.STROKE);
        mDashLinePaint.setStrokeWidth(mDashLineStrokeWidth);
        mDashLinePaint.setColor(mDashLineColor);
        mDashLinePaint.setPathEffect(mLinePathEffect);

        mAxisLinePaint = new Paint();
        mAxisLinePaint.setAntiAlias(true);
        mAxisLinePaint.setStyle(Style.STROKE);
        mAxisLinePaint.setStrokeWidth(mAxisLineStrokeWidth);
        mAxisLinePaint.setColor(mAxisLineColor);
        // The axis paint uses the same dash effect, so the axis lines are dashed too.
        mAxisLinePaint.setPathEffect(mLinePathEffect);

        mMarkerBorderPaint = new Paint();
        mMarkerBorderPaint.setAntiAlias(true);
        mMarkerBorderPaint.setStyle(Style.STROKE);
        mMarkerBorderPaint.setStrokeWidth(mMarkerBorderLineWidth);
        mMarkerBorderPaint.setColor(mMarkerBorderLineColor);

        mMarkerBgPaint = new Paint();
        mMarkerBgPaint.setAntiAlias(true);
        mMarkerBgPaint.setStyle(Style.FILL);
        mMarkerBgPaint.setColor(mMarkerBackgroundColor);

        mMarkerTextPaint = new Paint();
        mMarkerTextPaint.setAntiAlias(true);
        mMarkerTextPaint.setStyle(Style.FILL);
        mMarkerTextPaint.setColor(mMarkerTextColor);
        mMarkerTextPaint.setTextSize(mMarkerTextSize);

        mMarkerHighlightPaint = new Paint();
        mMarkerHighlightPaint.setAntiAlias(true);
        mMarkerHighlightPaint.setStyle(Style.STROKE);
        mMarkerHighlightPaint.setStrokeWidth(mMarkerHighlightLineWidth);
        // Its shader is replaced on every onMeasure call.
        mMarkerHighlightPaint.setStrokeCap(Paint.Cap.ROUND);
        mMarkerHighlightPaint.setColor(mMarkerHighlightLineColor);
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    private void drawView(Canvas canvas) {
        // Draws the axes first so the labels, lines and columns paint over them; every step below
        // reads mWidth, mHeight and mPadding from onMeasure.
        drawAxisLine(canvas);

        if (mDatas != null) {
            // mFormatMaxY stays 0 when assignValue rejected the range; the fallback keeps it from
            // being used as a zero divisor in the y mapping.
            if (mFormatMaxY == 0) {
                mFormatMaxY = mPadding + getPaddingTop();
            }
            // Spreads mColumnNum slots so the first column's left edge sits at
            // paddingStart+mPadding and the last column's right edge at width-paddingEnd-mPadding.
            // Example with no view padding: width 400, column 12, mPadding 20, 24 slots gives
            // (400-12-40)/23 ≈ 15.13 px between slot starts.
            mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth
                    - 2 * mPadding)
                    * 1.0f / (mColumnNum - 1);
            // 横坐标label、横纵坐标的辅助线
            if (mLabelList != null) {
                // The label index doubles as the slot index, so a label is centered over slot x's
                // column, and its baseline sits one text height below the x axis.
                for (int x = 0; x < mLabelList.size(); x++) {
                    String s = mLabelList.get(x);
                    if (!TextUtils.isEmpty(s)) {
                        canvas.drawText(s, x * mSpaceWidth + mPadding + getPaddingStart()
                                        + mColumnWidth / 2,
                                mHeight - getPaddingBottom() - mPadding
                                        + mLabelTextPaint.descent() - mLabelTextPaint.ascent(),
                                mLabelTextPaint);
                    }
                    // True when any datum at slot x has a positive value, max and min, the same
                    // test the column loop uses to draw it.
                    boolean hasValue = false;

                    for (int i = 0; i < mDatas.size(); i++) {
                        ChartViewCoordinateData data = mDatas.get(i);
                        if (data != null) {
                            hasValue = data.value > 0 && data.maxValue > 0 && data.minValue > 0 && x == data.x;
                            if (hasValue) {
                                break;
                            }
                        }
                    }
                    // 该位置有数据时不在这里绘制虚线
                    if (hasValue) {
                        // Slots with a drawn column get their dashed line, or their highlight,
                        // from the column loop below, so they are skipped here.
                        continue;
                    }
                    drawDashLine(canvas, x * mSpaceWidth + getPaddingStart()
                            + mPadding + mColumnWidth * 1.0f / 2);
                }
            }
            // y坐标label
            for (int i = 0; i < mDividerCountY; i++) {
                // Labels start one step above mMinY. Example: min 40, max 180 gives mDividerCountY
                // 5 and mFormatMaxY 150, so the labels are 70, 100, 130, 160 and 190, the last at
                // the top of the plot.
                float yValue = mMinY + DEFAULT_DIVIDER_Y * (i + 1);
                String label = String.valueOf((int) yValue);
                // x centers the text in the left mPadding band, shifted 8 px further left; y maps
                // the value with the same scale as the bars, plus a quarter text height so the
                // text sits around its grid value.
                canvas.drawText(label, mPadding - mLabelTextPaint.measureText(label) / 2 - 8,
                        mHeight - getPaddingBottom() - mPadding -
                                (mHeight - getPaddingTop() - getPaddingBottom() -
                                        2 * mPadding) * (yValue - mMinY) * 1.0f / mFormatMaxY +
                                (mLabelTextPaint.descent() - mLabelTextPaint.ascent()) / 4,
                        mLabelTextPaint);
            }


            for (int i = 0; i < mDatas.size(); i++) {
                ChartViewCoordinateData data = mDatas.get(i);
                if (data != null) {
                    // Bar rectangle: the top maps maxValue and the bottom maps minValue, both as
                    // (value-mMinY)/mFormatMaxY of the plot height above the bottom edge.
                    RectF rectF = new RectF(
                            data.x * mSpaceWidth + getPaddingStart() + mPadding,
                            mHeight - getPaddingBottom() - mPadding -
                                    (mHeight - getPaddingTop() - getPaddingBottom() -
                                            2 * mPadding) * (data.maxValue - mMinY) * 1.0f / mFormatMaxY,
                            data.x * mSpaceWidth + getPaddingStart() + mPadding
                                    + mColumnWidth,
                            mHeight - getPaddingBottom() - mPadding -
                                    (mHeight - getPaddingTop() - getPaddingBottom() -
                                            2 * mPadding) * (data.minValue - mMinY) * 1.0f / mFormatMaxY);

                    // Full-height strip of the column, used only as the tap target, so a tap above
                    // or below the bar still selects it.
                    RectF rectF2 = new RectF(
                            data.x * mSpaceWidth + getPaddingStart() + mPadding,
                            getPaddingTop() + mPadding,
                            data.x * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth,
                            mHeight - getPaddingBottom() - mPadding);

                    // Equal max and min means a single reading drawn as a dot, so the marker
                    // anchor is lifted by the dot's radius as well as the fixed 3 px.
                    boolean isEnd = data.maxValue == data.minValue;
                    float dotDy = 3;
                    if (isEnd) {
                        dotDy = dotDy + mColumnWidth * 1.0f / 2;
                    }

                    float cx = data.x * mSpaceWidth + getPaddingStart() + mPadding
                            + mColumnWidth * 1.0f / 2;
                    float cy = (float) (rectF.top - dotDy);

                    // Reset every column, because a selected column switches this paint to another
                    // color.
                    mChartPaint.setColor(mChartColor);

                    // A zero or negative value, max or min marks an empty slot, which gets no
                    // column and no per-column line.
                    if (data.value > 0 && data.maxValue > 0 && data.minValue > 0) {
                        if (mTouchEnabled) {
                            // Hit-testing runs only while nothing has been picked in this pass and
                            // the last tap did not toggle selection off; mIsDrawMarker becomes
                            // true on the first hit, so later columns are not tested.
                            if (!mIsDrawMarker && mIsCanShowMarker) {
                                // Widens the target by (mSpaceWidth-10)/2 on each side; vertically
                                // the tap must fall inside the plot height.
                                boolean isIn = isInRectF(mDownX, mDownY, rectF2, mSpaceWidth - 10);
                                if (isIn) {
                                    // 点击到区域
                                    drawHighlight(canvas, cx);
                                    // Remembered so the next ACTION_UP can tell, through
                                    // isInLastRegion, whether the same column was tapped again.
                                    mLastValuePosition = i;

                                    mMarkerStartX = cx;
                                    mMarkerStartY = cy;
                                    mMarkerRelatedEntity = data;

                                    // 点击选中的效果
                                    mIsDrawMarker = true;

                                    // The selected column gets this color for the rest of this
                                    // draw; the reset above restores mChartColor for the next
                                    // column.
                                    mChartPaint.setColor(getResources().getColor(com.maxcares.aliensx.R.color.heart_detail_title_bg_color));

                                } else {
                                    // 未点击到区域
                                    drawDashLine(canvas, cx);
                                }
                            } else {
                                // 再次点击可当做取消选中的效果
                                drawDashLine(canvas, cx);
                            }
                        } else {
                            // 禁用点击
                            drawDashLine(canvas, cx);
                        }

                        // Drawn after the line so the column covers it.
                        drawChartContent(canvas, isEnd, cx, rectF.top, rectF);
                    }
                }
            }
        }
        // Drawn after all columns so the marker sits on top. mIsDrawMarker is then cleared, so
        // every later draw repeats the hit test from the stored down point and calls
        // onValueSelected again.
        if (mIsDrawMarker) {
            drawMarker(canvas, mMarkerRelatedEntity, mMarkerStartX, mMarkerStartY);
            if (mValueSelectListener != null) {
                mValueSelectListener.onValueSelected(mMarkerRelatedEntity);
            }
            // Re-arms the latch so onNothingSelected can fire again when the selection goes away.
            if (mIsNothingSelected) {
                mIsNothingSelected = false;
            }
            mIsDrawMarker = false;
        } else if (!mIsNothingSelected) {
            if (mValueSelectListener != null) {
                mValueSelectListener.onNothingSelected();
            }
            mIsNothingSelected = true;
        }
    }

    /**
     * Index into mDatas of the last column hit, or -1 for none; it is only set while drawing.
     */
    private int mLastValuePosition = -1;
    /**
     * Starts false, so the first draw without a selection reports onNothingSelected once.
     */
    private boolean mIsNothingSelected;

    /**
     * 绘制虚线
     *
     * @param canvas
     * @param markerCX
     */
    private void drawDashLine(Canvas canvas, float markerCX) {
        // Vertical dashed line across the full plot height at x; it draws nothing unless
        // mIsShowXGridLine is set.
        if (!mIsShowXGridLine) {
            return;
        }
        Path linePath = new Path();
        linePath.moveTo(markerCX, getPaddingTop() + mPadding);
        linePath.lineTo(markerCX,
                mHeight - getPaddingBottom() - mPadding);
        canvas.drawPath(linePath, mDashLinePaint);
    }

    /**
     * 绘制高亮线
     *
     * @param canvas
     * @param markerCX
     */
    private void drawHighlight(Canvas canvas, float markerCX) {
        // Same line as drawDashLine, but drawn with the gradient highlight paint and only when
        // highlighting is on.
        if (!mIsShowHighlight) {
            return;
        }
        Path linePath = new Path();
        linePath.moveTo(markerCX, getPaddingTop() + mPadding);
        linePath.lineTo(markerCX,
                mHeight - getPaddingBottom() - mPadding);

        canvas.drawPath(linePath, mMarkerHighlightPaint);
    }

    /**
     * 绘制图表内容，最大值与最小值相同时画圆点，否则画圆角柱形
     *
     * @param canvas
     * @param isEnd
     * @param cx
     * @param cy
     * @param rectF
     */
    private void drawChartContent(Canvas canvas, boolean isEnd, float cx, float cy, RectF rectF) {
        // With the round-capped stroke, drawPoint paints a circle one column wide at the bar top;
        // otherwise the bar is a rounded rectangle from the min to the max position.
        if (isEnd) {
            canvas.drawPoint(cx, cy, mChartPaint);
        } else {
            Path path = new Path();
            path.addRoundRect(rectF, mCorner, mCorner, Direction.CW);
            canvas.drawPath(path, mChartPaint);
        }
    }

    /**
     * 绘制标记布局
     *
     * @param canvas
     * @param entity
     * @param markerStartX
     * @param markerStartY
     */
    private void drawMarker(Canvas canvas, ChartViewCoordinateData entity,
                            float markerStartX, float markerStartY) {
        // The label comes from mOriginLabelList, not from the shown axis labels, and is indexed by
        // the datum's slot, so that list needs an entry for every slot used.
        if (!mIsShowMarker || entity == null) {
            return;
        }
        String label = "";
        if (mOriginLabelList != null) {
            label = mOriginLabelList.get(entity.x);
        }
        // Second marker line, the min to max range followed by " bpm".
        String value = entity.minValue + "~" + entity.maxValue + " bpm";

        float markerTextMaxWidth = Math.max(mMarkerTextPaint.measureText(label),
                mMarkerTextPaint.measureText(value));
        float markerTextHeight = mMarkerTextPaint.descent() - mMarkerTextPaint.ascent();
        // Width fits the wider of the two lines plus padding on both sides; height fits two text
        // lines plus three paddings (top, between the lines, bottom).
        mMarkerWidth = markerTextMaxWidth + mMarkerPadding * 2;
        mMarkerHeight = markerTextHeight + mMarkerPadding * 3 + markerTextHeight;

        RectF rectF = new RectF();
        // Centered on the anchor and inset by half the border width, so the stroke stays inside
        // the computed size.
        rectF.left = markerStartX - mMarkerWidth / 2 + mMarkerBorderLineWidth / 2;
        rectF.right = markerStartX + mMarkerWidth / 2 - mMarkerBorderLineWidth / 2;
        rectF.top = markerStartY - mMarkerHeight / 2 + mMarkerBorderLineWidth / 2;
        rectF.bottom = markerStartY + mMarkerHeight / 2 - mMarkerBorderLineWidth / 2;
        // Shifts the box inside the plot, left then right; if the box is wider than the plot, the
        // right check runs last and wins. Example: anchor x 25, width 80, mPadding 20, no view
        // padding gives left -15, which moves to 20 plus half the border width.
        if (rectF.left < (mPadding + getPaddingStart())) {
            rectF.left = mPadding + getPaddingStart() + mMarkerBorderLineWidth / 2;
            rectF.right = mPadding + getPaddingStart() + mMarkerWidth
                    - mMarkerBorderLineWidth / 2;
        }
        if (rectF.right > mWidth - mPadding - getPaddingEnd()) {
            rectF.right = mWidth - mPadding - getPaddingEnd() - mMarkerBorderLineWidth / 2;
            rectF.left = mWidth - mPadding - getPaddingEnd() - mMarkerWidth
                    + mMarkerBorderLineWidth / 2;
        }
        // Same clamping vertically; a box taller than the plot ends up aligned to the bottom.
        if (rectF.top < (mPadding + getPaddingTop())) {
            rectF.top = mPadding + getPaddingTop() + mMarkerBorderLineWidth / 2;
            rectF.bottom = mPadding + getPaddingTop() + mMarkerHeight
                    - mMarkerBorderLineWidth / 2;
        }
        if (rectF.bottom > ((mHeight - mPadding - getPaddingBottom()))) {
            rectF.bottom = mHeight - mPadding - getPaddingBottom()
                    - mMarkerBorderLineWidth / 2;
            rectF.top = mHeight - mPadding - getPaddingBottom() - mMarkerHeight
                    + mMarkerBorderLineWidth / 2;
        }
        Path path = new Path();
        // The fill is drawn before the border so the border shows on top.
        path.addRoundRect(rectF, mMarkerCorner, mMarkerCorner, Direction.CCW);
        canvas.drawPath(path, mMarkerBgPaint);
        canvas.drawPath(path, mMarkerBorderPaint);

        // mMarkerTextPaint is shared, so its color is set before each line: the slot label in the
        // sub color, then the range in the main color. Each baseline sits three quarters of a text
        // height below its line's top.
        mMarkerTextPaint.setColor(mMarkerSubTextColor);
        canvas.drawText(label, mMarkerPadding + rectF.left, mMarkerPadding + rectF.top
                + markerTextHeight * 3 / 4, mMarkerTextPaint);
        mMarkerTextPaint.setColor(mMarkerTextColor);
        canvas.drawText(value, mMarkerPadding + rectF.left, mMarkerPadding + rectF.top
                + markerTextHeight + mMarkerPadding + markerTextHeight * 3 / 4, mMarkerTextPaint);
    }

    /**
     * 绘制坐标轴线条
     *
     * @param canvas
     */
    private void drawAxisLine(Canvas canvas) {
        // Axes appear only once data has been set; the x axis spans the width between view
        // paddings at the plot bottom, moved down by half the stroke.
        if (mDatas != null) {
            if (mIsShowXAxisLine) {
                canvas.drawLine(getPaddingStart(), mHeight - getPaddingBottom()
                        + mAxisLineStrokeWidth / 2 - mPadding, mWidth - getPaddingEnd(),
                        mHeight - getPaddingBottom() + mAxisLineStrokeWidth / 2 - mPadding,
                        mAxisLinePaint);
            }

            // The y axis runs along the plot's left edge, from the bottom to the top of the plot.
            if (mIsShowYAxisLine) {
                canvas.drawLine(mPadding + getPaddingStart() - mAxisLineStrokeWidth / 2,
                        mHeight - getPaddingBottom() + mAxisLineStrokeWidth - mPadding,
                        mPadding + getPaddingStart() - mAxisLineStrokeWidth / 2,
                        getPaddingTop() + mPadding, mAxisLinePaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing, and with it the touch selection, goes through drawView.
        super.onDraw(canvas);
        drawView(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every spec mode takes the offered size, so the view fills whatever size its parent gives
        // it.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            mWidth = widthSpecSize;
        } else {
            // With AT_MOST or UNSPECIFIED the offered size is used, as the chart has no
            // intrinsic size.
            mWidth = widthSpecSize;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mHeight = heightSpecSize;
        } else {
            mHeight = heightSpecSize;
        }

        // Plot padding is one twentieth of the width, e.g. 20 px for a 400 px view, and is used on
        // all four sides.
        mPadding = mWidth * 1.0f / 20;
        mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth
                - 2 * mPadding) * 1.0f / (mColumnNum - 1);

        // The highlight gradient runs between its two colors from y 0 to half the height and
        // mirrors back in the lower half.
        LinearGradient linearGradientGoal = new LinearGradient(0, 0, 0, mHeight / 2, SECTION_COLORS5, new float[]{0, 1f}, Shader.TileMode.MIRROR);
        mMarkerHighlightPaint.setShader(linearGradientGoal);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes the slot spacing from mWidth and mPadding as set by onMeasure.
        super.onSizeChanged(w, h, oldw, oldh);
        mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth
                - 2 * mPadding)
                * 1.0f / (mColumnNum - 1);
    }

    /**
     * 设置数据
     *
     * @param datas                [{x:0,minValue:110,maxValue:120},{x:1,minValue:110,maxValue:120},
     *                             {x:2,minValue:110,maxValue:120},{x:3,minValue:110,maxValue:120},{x:4,minValue:110,maxValue:120},]
     * @param originYLabels
     * @param labels               [0,3,6,9,12,15,18,21,24]或者[0,24]
     * @param maxValue             250
     * @param minValue             0
     * @param itemNumberUniformity 整个的坐标系只能最多放多少个
     */
    public void setDatas(List<ChartViewCoordinateData> datas, List<String> originYLabels,
                         List<String> labels, float maxValue, float minValue, int itemNumberUniformity) {
        // Stores the lists as given and does not invalidate, so the caller has to trigger a
        // redraw; drawView recomputes the spacing for the new column count.
        this.mDatas = datas;
        this.mOriginLabelList = originYLabels;
        this.mLabelList = labels;
        this.mMaxY = maxValue;
        this.mMinY = minValue;
        // This becomes the slot count, so each datum's x is expected to be below it, and a value
        // of 1 leaves no gaps to divide the width between.
        this.mColumnNum = itemNumberUniformity;
        // When the range is rejected, the previous y scale stays in effect.
        assignValue(minValue, maxValue);

    }

    /**
     * 根据传入的最大Y值和最小Y值，确定Y轴坐标值等相关数值
     *
     * @param minValue
     * @param maxValue
     */
    private void assignValue(float minValue, float maxValue) {
        // Rounds the range up to whole 30-unit steps. Example: 0 to 250 gives 8 full steps plus a
        // remainder, so 9 steps and a top of 270; 40 to 180 gives 5 steps and 150.
        if (maxValue <= 0 || (maxValue <= minValue)) {
            return;
        }
        mIntervalY = maxValue - minValue;
        int value = (int) (mIntervalY / DEFAULT_DIVIDER_Y);
        if (mIntervalY % DEFAULT_DIVIDER_Y != 0) {
            mDividerCountY = value + 1;
        } else {
            mDividerCountY = value;
        }
        mFormatMaxY = mDividerCountY * DEFAULT_DIVIDER_Y;
    }

    /**
     * 按一定的误差
     *
     * @param x
     * @param y
     * @param rect
     * @param diffValue
     * @return
     */
    private boolean isInRectF(float x, float y, RectF rect, float diffValue) {
        // Only the horizontal bounds get the tolerance, half of diffValue on each side; a null
        // rect counts as a miss.
        if (rect != null
                && x >= rect.left - diffValue / 2
                && x <= rect.right + diffValue / 2
                && y >= rect.top
                && y <= rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the full-height target of the last selected column and tests the stored down point
     * against it, using the whole mSpaceWidth as tolerance, wider than the draw-time test.
     */
    private boolean isInLastRegion() {
        // The index may be stale after setDatas replaces the list, so out-of-range values count as
        // a miss.
        if (mLastValuePosition < 0 || mLastValuePosition >= mDatas.size()) {
            return false;
        }
        ChartViewCoordinateData data = mDatas.get(mLastValuePosition);
        if (data != null) {
            RectF rectF2 = new RectF(
                    data.x * mSpaceWidth + getPaddingStart() + mPadding,
                    mHeight - getPaddingBottom() - mPadding -
                            (mHeight - getPaddingTop() - getPaddingBottom() -
                                    2 * mPadding) * data.value * 1.0f / mMaxY,
                    data.x * mSpaceWidth + getPaddingStart() + mPadding
                            + mColumnWidth,
                    mHeight - getPaddingBottom() - mPadding);

            RectF rectF = new RectF(
                    data.x * mSpaceWidth + getPaddingStart() + mPadding,
                    getPaddingTop() + mPadding,
                    data.x * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth,
                    mHeight - getPaddingBottom() - mPadding);
            return isInRectF(mDownX, mDownY, rectF, mSpaceWidth);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, events go to the default View handling and the chart never selects
        // anything.
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // The down position is what drawing hit-tests; the up position is never read.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Drops a second ACTION_UP that arrives within INTERVAL_TIME ms.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mLastTime > INTERVAL_TIME) {
                    mLastTime = currentTimeMillis;
                    // Tapping the selected column again toggles showing it, and tapping elsewhere
                    // clears the remembered index and allows a new selection.
                    if (isInLastRegion()) {
                        mIsCanShowMarker = !mIsCanShowMarker;
                    } else {
                        mIsCanShowMarker = true;
                        mLastValuePosition = -1;
                    }
                    // The redraw does the actual hit test and fires the listener.
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Consumes every event while touch is enabled, so the ACTION_UP for a down is delivered
        // here.
        return true;
    }


    /**
     * None of these setters invalidate; the new value is used on the next draw.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.mTouchEnabled = touchEnabled;
    }

    public void setShowHighlight(boolean showHighlight) {
        this.mIsShowHighlight = showHighlight;
    }

    public void setShowMarker(boolean showMarker) {
        this.mIsShowMarker = showMarker;
    }

    /**
     * Both methods are called from drawView: onValueSelected on every draw that has a selection,
     * and onNothingSelected once each time the selection goes away.
     */
    public interface OnValueSelectListener {
        void onValueSelected(ChartViewCoordinateData data);

        void onNothingSelected();
    }

}

/*
 * Draws a range column chart as an Android View: each data entry becomes a rounded column (or a
 * round dot when its min and max match) in slot x, from its minValue to its maxValue, on a Y scale
 * clamped to 0..100 with labelled ticks, X labels and optional dashed grid lines. setDatas stores
 * the lists, computes the Y scale through assignValue and selects the last entry; onMeasure
 * derives the margin, column width and spacing from the width. onDraw calls drawView, which paints
 * everything, picks at most one selected entry, draws its highlight line and marker box and
 * reports it to the listener. Touch input only records the down point and toggles or clears the
 * selection on ACTION_UP; the hit test itself runs in the next draw, so mIsTouched,
 * mLastValuePosition and mIsDrawMarker carry state between touch handling and drawing.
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

public class OxygenColumnViewUI3 extends View {
    private static final String TAG = OxygenColumnViewUI3.class.getSimpleName();

    private static final float DEFAULT_AXIS_STROKE_WIDTH = 1.0F;
    private static final int DEFAULT_COLUMN_NUMBER = 24;
    private static final float DEFAULT_COLUMN_WIDTH = 6.0F;
    private static final float DEFAULT_DASH_STROKE_WIDTH = 0.5F;
    private static final int DEFAULT_DIVIDER_Y = 20;
    private static final float DEFAULT_HIGHLIGHT_STROKE_WIDTH = 1.0F;
    private static final float DEFAULT_MARKER_INDICATOR_HEIGHT = 3.0F;
    /**
     * Two stops of the vertical gradient that onMeasure puts on the highlight line paint.
     */
    private static final int[] SECTION_COLORS5 = {Color.parseColor("#ffffff"), Color.parseColor("#a1a1a1")};

    private Context mContext;

    private Paint mChartPaint; // 柱形画笔
    private Paint mValueTextPaint; // 值画笔
    private Paint mLabelTextPaint; // X轴坐标文本画笔
    private Paint mDashLinePaint; // 虚线画笔
    private Paint mAxisLinePaint;
    private Paint mMarkerHighlightPaint;

    private Paint mMarkerBorderPaint;
    private Paint mMarkerBgPaint;
    private Paint mMarkerTextPaint;
    private int mMarkerCorner;
    private float mMarkerBorderLineWidth;
    private int mMarkerBorderLineColor;;
    private int mMarkerBackgroundColor;
    private int mMarkerIndicatorHeight;
    private int mMarkerHighlightLineColor;
    private float mMarkerTextSize;
    private int mMarkerHighlightLineWidth;;

    /**
     * Number of X slots; the default 24 is replaced by setDatas, and item.x and label indexes are
     * expected to fall in 0..mColumnNum-1.
     */
    private int mColumnNum;
    private float mColumnWidth;
    /**
     * Distance between the left edges of neighbouring slots; onMeasure computes it and drawView
     * computes it again on every draw.
     */
    private float mSpaceWidth;

    private int mValueTextSize;
    private int mValueTextColor;

    private int mLabelTextSize;
    private int mLabelTextColor;

    private int mDashLineColor;
    private float mDashLineStrokeWidth;

    private int mAxisLineColor;
    private float mAxisLineStrokeWidth;
    public static final int DEFAULT_MAX_Y = 100;
    public static final int DEFAULT_MIN_Y = 0;
    /**
     * mMinY and mMaxY come from assignValue; mFormatMaxY is mDividerCountY * mDividerY, the span
     * that maps a value above mMinY onto the chart height, and it can exceed mMaxY - mMinY.
     */
    private int mMinY;
    private int mMaxY;
    private int mIntervalY;
    private int mDividerY;
    private int mDividerCountY;
    private int mFormatMaxY;

    private List<ChartViewCoordinateData> mDatas;
    /**
     * mOriginLabelList is indexed by item.x for the marker's first line; mLabelList holds one X
     * axis label per slot, and empty entries are skipped.
     */
    private List<String> mOriginLabelList;
    private List<String> mLabelList;

    /**
     * Entry selected during the current draw; drawMarker and the listener read it after the column
     * loop.
     */
    private ChartViewCoordinateData mMarkerRelatedEntity;

    /**
     * Set to 5% of the width in onMeasure and used as an inner margin on all four sides, on top of
     * the view's own padding.
     */
    private float mPadding; // 内边距

    private int mWidth;
    private int mHeight;

    private float mCorner;

    private int mChartColor;

    private float mMarkerPadding;
    private int mMarkerTextColor;
    private int mMarkerSubTextColor;

    private float mMarkerHeight, mMarkerWidth; // Marker矩形框宽高

    /**
     * Anchor of the marker box: the selected column's centre X and a Y point above the column's
     * top; drawMarker centres the box on it.
     */
    private float mMarkerStartX, mMarkerStartY;

    private boolean mIsShowMarker = true; // 是否显示Marker
    /**
     * Set inside drawView's column loop for the first matching entry and cleared once the marker
     * is drawn, so each draw selects at most one entry.
     */
    private boolean mIsDrawMarker; // 是否需要绘制Marker
    private boolean mIsShowXGridLine = false; // 是否显示纵轴虚线
    private boolean mIsShowXAxisLine = true; // 显示横轴实线
    private boolean mIsShowYAxisLine = false; // 显示竖线
    private boolean mIsShowHighlight = true; // 显示高亮标示线
    /**
     * Off by default; when false onTouchEvent passes events to View and drawView's touch hit test
     * never matches.
     */
    private boolean mTouchEnabled = false;
    /**
     * Flipped by tapping the selected column again, which hides or shows the marker without moving
     * the selection.
     */
    private boolean mIsCanShowMarker = true;
    /**
     * Down coordinates are kept for the next draw, which tests them against each column's
     * full-height strip.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Time of the last handled ACTION_UP, used to ignore ups that come within INTERVAL_TIME ms of
     * it.
     */
    private long mLastTime;
    /**
     * Chooses the selection mode in drawView: true means hit test the down point, false means
     * select by mLastValuePosition; only setMarkerPosition and setMarkerAtLastPosition set it back
     * to false.
     */
    private boolean mIsTouched;
    private boolean mDrawMarkerMaxValue = false; // 默认画出Marker的时候，最大值是包含最小值的区间段; 为true时只按照最大值显示
    /**
     * This is an index into mDatas, not an X slot, so it matches the loop index i in drawView.
     */
    private int mLastValuePosition = -1; // 上一次选中的数据位置


    /**
     * The listener is called from drawView, so onValueSelected fires on every redraw while a
     * marker is shown, with the same entity each time.
     */
    public void setValueSelectListener(OnValueSelectListener listener) {
        mValueSelectListener = listener;
    }

    public interface OnValueSelectListener {
        void onValueSelected(ChartViewCoordinateData entry);
        void onNothingSelected();
    }

    private OnValueSelectListener mValueSelectListener;

    /**
     * Starts false, so the first draw without a selection calls onNothingSelected once; a
     * selection sets it back to false.
     */
    private boolean mIsNothingSelected; // 是否处于未选择的状态（避免重复回调）

    /**
     * 8 px dash, 8 px gap; the grid line paint and the axis paint share it.
     */
    private PathEffect mLinePathEffect;

    /**
     * Milliseconds within which a second ACTION_UP is ignored.
     */
    private static final int INTERVAL_TIME = 20;

    public OxygenColumnViewUI3(Context context) {
        this(context, null);
    }

    public OxygenColumnViewUI3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OxygenColumnViewUI3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes must be read before init, because init copies the colors and sizes into the
        // Paints.
        initAttrs(context, attrs, defStyleAttr);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each attribute falls back to a resource color or to an sp/dp size converted to pixels
        // when the layout does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OxygenColumnViewUI3, defStyleAttr, 0);
        if (null != typedArray) {
            mLabelTextColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_labelTextColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color) );
            mLabelTextSize = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_labelTextSize3, UIUtil.sp2px(context, 8));
            mDashLineColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_dashLineColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mAxisLineColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_axisLineColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mChartColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_chartColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.oxygen_view_unselected_color_health_card));
            mValueTextColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_valueTextColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.oxygen_view_selected_color_health_card) );
            mValueTextSize = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_valueTextSize3, UIUtil.sp2px(context, 8));
            mMarkerTextSize = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_markerTextSize3, UIUtil.sp2px(context, 12));
            mMarkerTextColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_markerTextColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.common_text_color_white));
            mMarkerSubTextColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_markerSubTextColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.sub_text_color));
            mMarkerPadding = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_markerPadding3, UIUtil.dip2px(context, 5));
            mMarkerBackgroundColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_markerBackgroundColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.common_bg_color_white));
            mMarkerCorner = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_markerCorner3, UIUtil.dip2px(context, 4));
            mMarkerBorderLineWidth = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_markerBorderLineWidth3, UIUtil.dip2px(context, 1));
            mMarkerBorderLineColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_markerBorderLineColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.common_divider_color_middle_white));
            mMarkerHighlightLineWidth = typedArray.getDimensionPixelSize(R.styleable.OxygenColumnViewUI3_markerHighlightLineWidth3, UIUtil.dip2px(mContext, 1));
            mMarkerHighlightLineColor = typedArray.getColor(R.styleable.OxygenColumnViewUI3_markerHighlightLineColor3, context.getResources().getColor(com.maxcares.aliensx.R.color.common_divider_color_deep_white));
            typedArray.recycle();
        }
    }

    private void init() {

        // Column width and corner set here only hold until onMeasure recomputes them from the real
        // width.
        mColumnNum = DEFAULT_COLUMN_NUMBER;
        mDashLineStrokeWidth = UIUtil.dip2px(mContext, DEFAULT_DASH_STROKE_WIDTH); // 设置虚线宽度
        mAxisLineStrokeWidth = UIUtil.dip2px(mContext, DEFAULT_AXIS_STROKE_WIDTH); // 实线宽度
        mMarkerIndicatorHeight = UIUtil.dip2px(mContext, DEFAULT_MARKER_INDICATOR_HEIGHT); // Marker小三角形高度
        mColumnWidth = UIUtil.dip2px(mContext, DEFAULT_COLUMN_WIDTH);
        mCorner = mColumnWidth * 1.0f / 2;

        // 设置虚线宽度与两个虚线之间的间距宽度
        mLinePathEffect = new DashPathEffect(new float[] { 8, 8 }, 0);

        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true); //设置画笔为抗锯齿
        mChartPaint.setStyle(Paint.Style.FILL); //设置画笔类型为填充
        // Stroke width equal to the column width with a round cap makes drawPoint render a dot
        // whose diameter is the column width.
        mChartPaint.setStrokeWidth(mColumnWidth);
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
        mDashLinePaint.setAntiAlias(true); //设置画笔为抗锯齿
        mDashLinePaint.setStyle(Paint.Style.STROKE); //设置画笔类型为描边
        mDashLinePaint.setStrokeWidth(mDashLineStrokeWidth);
        mDashLinePaint.setColor(mDashLineColor);
        mDashLinePaint.setPathEffect(mLinePathEffect);

        mAxisLinePaint = new Paint();
        mAxisLinePaint.setAntiAlias(true); //设置画笔为抗锯齿
        mAxisLinePaint.setStyle(Paint.Style.STROKE); //设置画笔类型为描边
        mAxisLinePaint.setStrokeWidth(mAxisLineStrokeWidth);
        mAxisLinePaint.setColor(mAxisLineColor);
        // The axis line uses the same dash effect, so it is drawn dashed as well.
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
        // The solid color is replaced in practice by the gradient shader that onMeasure sets on
        // this paint.
        mMarkerHighlightPaint.setStrokeWidth(mMarkerHighlightLineWidth);
        mMarkerHighlightPaint.setStrokeCap(Paint.Cap.ROUND);
        mMarkerHighlightPaint.setColor(mMarkerHighlightLineColor);
    }

    /**
     * Painting order matters: axis, X labels and grid lines, Y tick labels, the columns with the
     * highlight line under the selected one, then the marker last so it covers the columns.
     */
    private void drawView(final Canvas canvas) {
        drawAxisLine(canvas);// 画横竖坐标线

        if (mDatas != null) {
            // This guard prevents a division by zero in the spacing and the scale; returning here
            // also skips the marker and listener step below.
            if (mFormatMaxY <= 0 || mColumnNum <= 1)
                return;

            // Example with mWidth 1080, no view padding, mPadding 54, mColumnWidth 18 and 24
            // columns: (1080 - 18 - 108) / 23 ≈ 41.5 px between slots.
            mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1); // 计算各个O2柱之间的间距

            if (null != mLabelList) {
                for (int i = 0; i < mLabelList.size(); i++) {
                    String label = mLabelList.get(i);
                    // 绘制X轴坐标文本
                    if (!TextUtils.isEmpty(label)) {
                        // The label is centred on the slot's column centre, and its baseline sits
                        // one text height below the chart bottom, inside the bottom margin.
                        canvas.drawText(label, i * mSpaceWidth + mPadding + getPaddingStart() + mColumnWidth/2,
                                mHeight - getPaddingBottom() - mPadding + (mLabelTextPaint.descent() - mLabelTextPaint.ascent()), mLabelTextPaint);
                    }

                    // 画竖线虚线
                    boolean hasValue = false;
                    // A slot gets a grid line here only when no drawable entry sits at that x;
                    // slots with data get their line, or the highlight, in the column loop
                    // instead.
                    for (int j = 0; j < mDatas.size(); j++) {
                        ChartViewCoordinateData item = mDatas.get(j);
                        if (item == null) continue;
                        hasValue = item.value > 0 && item.maxValue > 0 && item.minValue >= 0 && i == item.x;
                        if (hasValue) break;
                    }
                    if (!hasValue) drawDashLine(canvas, i * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth*1.0f/2);
                }
            }

            // 绘制Y轴刻度值
            for (int j = 0; j < mDividerCountY; j++) {
                // Ticks start at j + 1, so mMinY itself gets no label; with mMinY 60, divider 20
                // and two divisions the labels are 80 and 100.
                int y = j + 1;
                float coordinateY = y * mDividerY + mMinY;
                String coordinateText = String.valueOf((int) coordinateY);
                // X places the centred text so it ends 8 px left of the margin line; Y is the
                // scaled height plus a quarter of the text height, which roughly centres the
                // digits on the tick.
                canvas.drawText(coordinateText,
                        mPadding - mLabelTextPaint.measureText(coordinateText)/2 - 8,
                        mHeight - getPaddingBottom() - mPadding  - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * (coordinateY - mMinY) * 1.0f / mFormatMaxY + (mLabelTextPaint.descent() - mLabelTextPaint.ascent()) / 4,
                        mLabelTextPaint); // Y轴每一个刻度值位置
            }

            for (int i = 0; i < mDatas.size(); i++) { // 循环绘制每一组数据
                ChartViewCoordinateData item = mDatas.get(i);
                // 数据为空
                if (item == null) continue;

                // 可以绘制Marker的响应区域大小
                float regionPointLeftX = item.x * mSpaceWidth + getPaddingStart() + mPadding;
                float regionPointLeftY = mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * (item.maxValue - mMinY) * 1.0f / mFormatMaxY;
                float regionPointRightX = item.x * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth;
                float regionPointRightY = mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * (item.minValue - mMinY) * 1.0f / mFormatMaxY;

                // 响应区域大小
                RectF responseRegion = new RectF(regionPointLeftX, regionPointLeftY, regionPointRightX, regionPointRightY);
                // 范围更大的响应区域
                RectF responseRegionHigh = new RectF(regionPointLeftX, getPaddingTop() + mPadding, regionPointRightX, mHeight - getPaddingBottom() - mPadding);

                // A zero-length range is drawn as a dot; the marker is raised by half the column
                // width because the dot extends above its centre.
                boolean isPoint = item.maxValue == item.minValue;

                float indicatorHeight = mMarkerIndicatorHeight;
                if (isPoint) { // 点
                    indicatorHeight += mColumnWidth*1.0f/2;
                }
                float markerStartX = item.x * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth*1.0f/2; // 矩形框位置
                float markerStartY = regionPointLeftY - indicatorHeight; // 矩形框位置
                // The column color is reset to the unselected resource color for every entry, and
                // only the chosen entry switches to the selected color, so the chartColor
                // attribute does not decide the fill.
                mChartPaint.setColor(getResources().getColor(com.maxcares.aliensx.R.color.oxygen_view_unselected_color_health_card));
                // 绘制区间段（MinValue ～ MaxValue）的柱形
                if (item.value > 0 && item.maxValue > 0 && item.minValue >= 0) {

                    boolean cond;
                    // The touch test widens the strip by (mSpaceWidth - 10) / 2 on each side; both
                    // branches need !mIsDrawMarker, so the first entry that matches wins and the
                    // rest are drawn unselected.
                    if (mIsTouched) { // 触摸后根据按下位置判断
                        cond = mIsCanShowMarker && !mIsDrawMarker && mTouchEnabled && isInRectF(mDownX, mDownY, responseRegionHigh, mSpaceWidth - 10);
                    } else {
                        cond = mIsCanShowMarker && !mIsDrawMarker && mLastValuePosition == i;
                    }

                    if (cond) { // 没有绘制的Marker
                        drawHighlight(canvas, markerStartX);

                        mMarkerStartX = markerStartX;
                        mMarkerStartY = markerStartY;
                        mMarkerRelatedEntity = item;

                        mIsDrawMarker = true; // 需要绘制标记
                        mChartPaint.setColor(getResources().getColor(com.maxcares.aliensx.R.color.oxygen_view_selected_color_health_card));
                        // Storing the index lets the next tap on the same column be recognised by
                        // isInLastRegion and toggle the marker.
                        if (mLastValuePosition != i) {
                            mLastValuePosition = i;
                        }
                    } else {
                        // Unselected columns get a dashed line through their centre, which only
                        // shows when grid lines are enabled.
                        drawDashLine(canvas, markerStartX);
                    }

                    // The column is drawn after the highlight or dashed line so it covers that
                    // line.
                    drawChartContent(canvas, isPoint, markerStartX, regionPointLeftY, responseRegion);
                }
            }
        }

        if (mIsDrawMarker) {
            drawMarker(canvas, mMarkerRelatedEntity, mMarkerStartX, mMarkerStartY); // 绘制Marker
            // Marker选中监听回调
            if (mValueSelectListener != null) {
                mValueSelectListener.onValueSelected(mMarkerRelatedEntity);
            }

            // Clearing mIsDrawMarker lets the next draw choose its selection from scratch.
            if (mIsNothingSelected) mIsNothingSelected = false;
            mIsDrawMarker = false;
        } else {

            // 记录是否已处于未选中状态，已是未选中状态则不再回调
            if (!mIsNothingSelected) {
                if (null != mValueSelectListener)
                    mValueSelectListener.onNothingSelected();

                mIsNothingSelected = true;
            }
        }
    }

    /**
     * 设置Marker所在的位置
     * @param index
     */
    public void setMarkerPosition(int index) {
        // Switches drawing to index mode; nothing is invalidated here, so the change shows on the
        // next draw.
        mLastValuePosition = index;
        mIsTouched = false;
    }

    /**
     * 让Marker处于最后一个位置
     */
    public void setMarkerAtLastPosition() {
        // Null or empty data leaves the previous position and mode unchanged.
        if (mDatas != null && !mDatas.isEmpty()) {
            mLastValuePosition = mDatas.size() - 1;
            mIsTouched = false;
        }
    }

    // 画竖虚线
    private void drawDashLine(Canvas canvas, float startX) {

        if (!mIsShowXGridLine) return;// 不显示纵轴虚线，则不需要绘制

        Path dashLinePath = new Path();
        dashLinePath.moveTo(startX, getPaddingTop() + mPadding);
        dashLinePath.lineTo(startX, mHeight - getPaddingBottom() - mPadding);
        canvas.drawPath(dashLinePath, mDashLinePaint);
    }

    /**
     * Full-height line at the column centre, painted with the gradient shader from onMeasure.
     */
    private void drawHighlight(Canvas canvas, float startX) {
        if (mIsShowHighlight) {
            Path highlightPath = new Path();
            highlightPath.moveTo(startX, getPaddingTop() + mPadding);
            highlightPath.lineTo(startX, mHeight - getPaddingBottom() - mPadding);
            canvas.drawPath(highlightPath, mMarkerHighlightPaint);
        }
    }

    // 针对有区间段的或者只有一个数据点的情况，用Path自定义形状
    private void drawChartContent(Canvas canvas, boolean isPoint, float startX, float startY, RectF rect) {

        if (isPoint) {
            // Because of the round cap and column-width stroke, this paints a circle centred on
            // the maxValue height.
            canvas.drawPoint(startX, startY, mChartPaint);
        } else {
            Path columnPath = new Path();
            // A corner radius of half the column width gives both ends of the column full round
            // caps.
            columnPath.addRoundRect(rect, mCorner, mCorner, Path.Direction.CW);
            canvas.drawPath(columnPath, mChartPaint);
        }
    }

    /**
     * The box holds two lines, the entry's origin label in the sub color and the value text below
     * it; its size comes from the wider line, and the box is centred on the anchor and then pushed
     * inside the chart area.
     */
    private void drawMarker(Canvas canvas, ChartViewCoordinateData item, float startX, float startY) {

        if (!mIsShowMarker) return;

        if (item != null) {

            String originLabel = "";
            if (mOriginLabelList != null) {
                originLabel = mOriginLabelList.get(item.x);
            }
            // By default the text shows the range minValue~maxValue followed by a percent sign;
            // with mDrawMarkerMaxValue set it shows only maxValue.
            String label = item.minValue + "~" + item.maxValue + " %";

            if (mDrawMarkerMaxValue) {
                label = item.maxValue + " %";
            }

            float originLabelWidth = mMarkerTextPaint.measureText(originLabel);
            float labelWidth = mMarkerTextPaint.measureText(label);
            float labelHeight = mMarkerTextPaint.descent() - mMarkerTextPaint.ascent();

            mMarkerWidth = Math.max(originLabelWidth, labelWidth) + mMarkerPadding * 2;
            // Two text heights plus padding above, between and below the lines.
            mMarkerHeight = labelHeight * 2 + mMarkerPadding * 3;

            RectF markerRect = new RectF();
            // Each edge is inset by half the border width so the stroked border stays within
            // mMarkerWidth by mMarkerHeight.
            markerRect.left = startX - mMarkerWidth / 2 + mMarkerBorderLineWidth / 2;
            markerRect.right = startX + mMarkerWidth / 2 - mMarkerBorderLineWidth / 2;
            markerRect.top = startY - mMarkerHeight / 2 + mMarkerBorderLineWidth / 2;
            markerRect.bottom = startY + mMarkerHeight / 2 - mMarkerBorderLineWidth / 2;

            // Horizontal clamping: a box near slot 0 whose left edge would fall left of the margin
            // is moved right to start at it; if the box is wider than the chart area, the
            // right-edge check below runs last and wins.
            if (markerRect.left < mPadding + getPaddingStart()) {
                markerRect.left = mPadding + getPaddingStart() + mMarkerBorderLineWidth / 2;
                markerRect.right = mPadding + getPaddingStart() + mMarkerWidth - mMarkerBorderLineWidth / 2;
            }
            if (markerRect.right > mWidth - mPadding - getPaddingEnd()) {
                markerRect.right = mWidth - mPadding - getPaddingEnd() - mMarkerBorderLineWidth / 2;
                markerRect.left = mWidth - mPadding - getPaddingEnd() - mMarkerWidth + mMarkerBorderLineWidth / 2;
            }

            // Vertical clamping follows the same rule: a marker above a tall column is pushed down
            // below the top margin, and the bottom check runs last.
            if (markerRect.top < mPadding + getPaddingTop()) {
                markerRect.top = mPadding + getPaddingTop() + mMarkerBorderLineWidth / 2;
                markerRect.bottom = mPadding + getPaddingTop() + mMarkerHeight - mMarkerBorderLineWidth / 2;
            }
            if (markerRect.bottom > mHeight - mPadding - getPaddingBottom()) {
                markerRect.bottom = mHeight - mPadding - getPaddingBottom() - mMarkerBorderLineWidth / 2;
                markerRect.top = mHeight - mPadding - getPaddingBottom() - mMarkerHeight + mMarkerBorderLineWidth / 2;
            }

            Path markerPath = new Path();
            markerPath.addRoundRect(markerRect, mMarkerCorner, mMarkerCorner, Path.Direction.CCW);
            // The same path is filled with the background first and then stroked for the border,
            // so the border stays visible.
            canvas.drawPath(markerPath, mMarkerBgPaint);
            canvas.drawPath(markerPath, mMarkerBorderPaint);

            mMarkerTextPaint.setColor(mMarkerSubTextColor);
            // Three quarters of the text height approximates the ascent, placing each baseline
            // just below its padding; the paint color is switched per line and ends on
            // mMarkerTextColor.
            canvas.drawText(originLabel, markerRect.left + mMarkerPadding, markerRect.top + mMarkerPadding + labelHeight * 3/4, mMarkerTextPaint);
            mMarkerTextPaint.setColor(mMarkerTextColor);
            canvas.drawText(label, markerRect.left + mMarkerPadding, markerRect.top + mMarkerPadding + labelHeight + mMarkerPadding + labelHeight * 3/4, mMarkerTextPaint);

        }
    }

    /**
     * Nothing is drawn until data has been set; the X axis spans the whole width, including the
     * margins, along the chart bottom.
     */
    private void drawAxisLine(Canvas canvas) { // 画横竖实线坐标线

        if (mDatas == null)
            return;

        if (mIsShowXAxisLine) {
            float startXX = getPaddingStart(); // 横坐标实线初始点坐标X
            float endXX = mWidth - getPaddingEnd(); // 横坐标实线终点坐标
            // Offsetting by half the stroke puts the line just below the chart bottom, so columns
            // ending at zero sit on it.
            float centerYY = mHeight - getPaddingBottom() + mAxisLineStrokeWidth/2 - mPadding; // 横坐标实线高度

            // 绘制横坐标实线
            canvas.drawLine(startXX, centerYY, endXX, centerYY, mAxisLinePaint);
        }

        // Off by default; when enabled it runs along the left margin from the chart bottom to the
        // top.
        if (mIsShowYAxisLine) {
            float centerXY = mPadding + getPaddingStart() - mAxisLineStrokeWidth/2; // 竖坐标实线宽度
            float endYY = mHeight - getPaddingBottom() + mAxisLineStrokeWidth - mPadding; // 竖坐标实线起始点坐标
            float startYY = getPaddingTop() + mPadding;

            canvas.drawLine(centerXY, endYY, centerXY, startYY, mAxisLinePaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // 当布局中指定显示宽度与高度时，控件宽度与高度为定值
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == View.MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            // The chart has no size of its own: under AT_MOST and UNSPECIFIED it takes the
            // offered size.
            mWidth = widthSize;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = heightSize;
        }

        // With a width of 1080 the margin is 54 px.
        mPadding = mWidth * 1.0f / 20;
        // Integer division: 1080 / 24 / 2 gives 22, which the next line caps at the 6 dp default
        // converted to pixels.
        mColumnWidth = mWidth/mColumnNum/2;
        mColumnWidth = mColumnWidth > UIUtil.dip2px(mContext, DEFAULT_COLUMN_WIDTH) ? UIUtil.dip2px(mContext, DEFAULT_COLUMN_WIDTH) :mColumnWidth;
        mCorner = mColumnWidth * 1.0f / 2;
        // Uses mColumnNum as it stands at measure time; drawView recomputes the spacing each draw,
        // but the column width only changes on the next measure.
        mSpaceWidth = (mWidth - getPaddingStart() - getPaddingEnd() - mColumnWidth - mPadding * 2) * 1.0f / (mColumnNum - 1);

        // The gradient runs from y 0 to half the height and mirrors, so the highlight line fades
        // from the first color to the second and back over the view's height.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, mHeight / 2, SECTION_COLORS5,
                new float[]{0, 1}, Shader.TileMode.MIRROR);
        mMarkerHighlightPaint.setShader(linearGradient);

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 设置数据源
     * @param datas
     * @param originLabels
     * @param labels
     * @param columnNum
     */
    public void setDatas(List<ChartViewCoordinateData> datas, List<String> originLabels, List<String> labels, int columnNum) {

        // Uses a 0..100 request and a divider of 20.
        setDatas(datas, originLabels, labels, 0, 100, columnNum, DEFAULT_DIVIDER_Y);
    }

    /**
     * 设置数据源
     * @param datas
     * @param originLabels
     * @param labels
     * @param minY 血氧最小值
     * @param maxY 血氧最大值
     * @param columnNum 柱状条的数量
     * @param dividerY
     */
    public void setDatas(List<ChartViewCoordinateData> datas, List<String> originLabels, List<String> labels, int minY, int maxY, int columnNum, int dividerY) {
        mDatas = datas;
        mOriginLabelList = originLabels;
        mLabelList = labels;
        mColumnNum = columnNum;
        // mDividerY must be stored before assignValue, which rounds and divides by it.
        mDividerY = dividerY;

        // Nothing here calls invalidate, so the caller must trigger a redraw.
        assignValue(minY, maxY);

        // Starts in index mode with the last entry selected.
        setMarkerAtLastPosition();
    }

    /**
     * Example with minY 85, maxY 97 and divider 20: max 97 rounds up to 100, min 85 becomes (4 -
     * 1) * 20 = 60, interval 40, two divisions, mFormatMaxY 40; with minY 0 and maxY 100 there are
     * five divisions and mFormatMaxY is 100.
     */
    private void assignValue(int minY, int maxY) {
        int maxValue;
        int minValue;

        maxValue = maxY;

        if (maxY > DEFAULT_MAX_Y) { // y轴的最大值为100
            maxValue = DEFAULT_MAX_Y;
        }

        minValue = minY;
        if (minY < 0) {
            minValue = 0;
        }

        if (minValue > maxValue) {
            minValue = maxValue;
        }

        if (maxValue < minValue) {
            maxValue = minValue;
        }

        // 如果最大值和最小值相等，进行微调(保证>=0, 并且<=100)
        if (minValue == maxValue) {
            // Equal bounds of 100 lower the minimum to 99 rather than raising the maximum past
            // 100; otherwise the maximum goes up by 1, so 0 and 0 become 0 and 1, and 1 then
            // rounds up to 20.
            if (maxValue == DEFAULT_MAX_Y) {
                minValue--;
            } else {
                maxValue++;
            }
        }

        if (maxValue < DEFAULT_MAX_Y) {
            if (maxValue % mDividerY != 0) {
                // 处理最大值不能整除情况
                maxValue = (maxValue / mDividerY + 1) * mDividerY;
            }
            if (maxValue > DEFAULT_MAX_Y) { // 向上取整后, 最大值可能>100
                maxValue = DEFAULT_MAX_Y;
            }
        }

        // A minimum that is not a multiple of the divider drops one full step below its floor
        // multiple, so 85 becomes 60, not 80, while 80 stays 80.
        if (minValue > 0) {
            if (minValue % mDividerY != 0) {
                // 处理最小值不能整除情况
                minValue = (minValue / mDividerY - 1) * mDividerY;
            }
            if (minValue < 0) {
                minValue = 0;
            }
        }

        mMaxY = maxValue;
        mMinY = minValue;
        mIntervalY = mMaxY - mMinY;

        // A remainder occurs when the maximum is 100 and is not aligned; with divider 30, min 0
        // and max 100 there are 4 divisions and mFormatMaxY is 120, so the scale reaches above
        // 100.
        int remainder = mIntervalY % mDividerY;

        mDividerCountY = mIntervalY / mDividerY;
        if (remainder != 0) {
            mDividerCountY++;
        }

        mFormatMaxY = mDividerCountY * mDividerY;
    }

    /**
     * Widens the rectangle by minWidth / 2 on each side horizontally only; the vertical bounds are
     * used as they are, and a null rect gives false.
     */
    private boolean isInRectF(float rx, float ry, RectF rect, float minWidth) {

        if (rect == null) return false;

        float minX = rect.left;
        float maxX = rect.right;
        float minY = rect.top;
        float maxY = rect.bottom;

        minWidth = minWidth / 2;
        return rx >= minX - minWidth && rx <= maxX + minWidth && ry >= minY && ry <= maxY;
    }

    /**
     * Tests the stored down point against the full-height strip of the entry at
     * mLastValuePosition, widened by mSpaceWidth / 2 on each side; it returns false when no valid
     * entry is selected.
     */
    private boolean isInLastRegion() {
        if (mDatas == null || mLastValuePosition < 0 || mLastValuePosition >= mDatas.size()) return false;
        ChartViewCoordinateData lastEntity = mDatas.get(mLastValuePosition);
        if (lastEntity == null) return false;

        // 可以绘制Marker的响应区域大小
        float regionPointLeftX = lastEntity.x * mSpaceWidth + getPaddingStart() + mPadding;
        float regionPointLeftY = mHeight - getPaddingBottom() - mPadding - (mHeight - getPaddingTop() - getPaddingBottom() - mPadding * 2) * lastEntity.value * 1.0f / mMaxY;
        float regionPointRightX = lastEntity.x * mSpaceWidth + getPaddingStart() + mPadding + mColumnWidth;
        float regionPointRightY = mHeight - getPaddingBottom() - mPadding;

        RectF lastResponseRegion = new RectF(regionPointLeftX, regionPointLeftY, regionPointRightX, regionPointRightY);
        // 范围更大的响应区域
        RectF lastResponseRegionHigh = new RectF(regionPointLeftX, getPaddingTop() + mPadding, regionPointRightX, mHeight - getPaddingBottom() - mPadding);

        return isInRectF(mDownX, mDownY, lastResponseRegionHigh, mSpaceWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true below keeps ACTION_UP coming after a handled ACTION_DOWN; when touch is
        // off, View's own handling applies.
        if (!mTouchEnabled) return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                // Any ACTION_UP within INTERVAL_TIME ms of the last one is ignored.
                if (now - mLastTime > INTERVAL_TIME) {
                    mLastTime = now;

                    // A tap on the selected column toggles the marker; a tap elsewhere re-enables
                    // the marker and clears the index, and because mIsTouched is true the next
                    // draw selects whatever column lies under the down point.
                    if (isInLastRegion()) { // 再一次点中
                        mIsCanShowMarker = !mIsCanShowMarker; // 标签是否显示进行反转
                    } else { // 点中其它地方
                        mIsCanShowMarker = true;
                        mLastValuePosition = -1; // 重置历史点击位置为无
                    }

                    invalidate(); // 刷新界面
                }
                break;
        }

        return true;
    }

    /**
     * These setters do not invalidate; each change takes effect on the next draw.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setShowHighlight(boolean showHighlight) {
        mIsShowHighlight = showHighlight;
    }

    public void setShowMarker(boolean showMarker) {
        mIsShowMarker = showMarker;
    }

    /**
     * 画Marker的时候是否只显示最大值
     * @param drawMaxValue
     */
    public void setDrawMarkerMaxValue(boolean drawMaxValue) {
        mDrawMarkerMaxValue = drawMaxValue;
    }
}

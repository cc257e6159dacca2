/*
 * Shows step counts for one day, week, month or year as a bar chart, with rows of totals below it;
 * the period comes from the "TYPE_DATA" argument, "0" to "3". Each date range from SelectDateView
 * goes to startQueryData. On an IO thread it reads RunData rows for the paired device and folds
 * them into a StepReportEntity with dealStepDataMtk when the watch type is 3, or with
 * dealStepDataBle otherwise; checkStepData and localCompute then correct the totals. On the main
 * thread refreshUI rebuilds the axes, bar data and analysis rows from that entity. Date-arrow
 * clicks and EventBus sync events start the query again, and a handler message plays the entry
 * animation once per lazy load.
 */
package com.valbelia.fundo.btnotification.newui3.step;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obvelio.utils.Log;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.entity.AnalysisEntity;
import com.valbelia.fundo.view.NoScrollListView;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.fundo.view.StepMarkerView;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.StringUtils;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StepCountFragmentUI3 extends MyLazyFragment {

    private static final String TAG = StepCountFragmentUI3.class.getSimpleName();

    /**
     * Message code the handler matches to start the content animation; lazyLoadData posts it
     * through sendEmptyMessageDelayed.
     */
    private static final int MSG_SHOW_CONTENT = 10;

    //一天X轴默认最大值
    private static final int DEFAULT_DAY_X_MAX_VALUE = 24;
    //一周X轴默认最大值
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    //一年X轴默认最大值
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;

    /**
     * Period code from the fragment arguments: "0" day, "1" week, "2" month, "3" year. Chart
     * setup, label formatting and every fold branch compare against these strings, so a null or
     * other value matches none of the branches.
     */
    private String mDataType;

    /**
     * Database helper, fetched in initData from the application singleton and then reused; the
     * queries run on an IO thread through its run DAO.
     */
    DBHelper mDbHelper = null;

    /**
     * Watch type read from preferences. Type 3 gets two queries, hourly rows and daily-total rows,
     * and the dealStepDataMtk fold; any other type uses only hourly rows and dealStepDataBle.
     */
    private int mWatchType;
    /**
     * Device address that filters every RunData query, so only rows of the paired device are
     * counted.
     */
    private String mDeviceMac;
    /**
     * Daily step goal, 5000 when unset. Day mode turns it into a completion percentage, and the
     * other modes test each day's total against it to count goal days.
     */
    private int mGoalStepCount;
    private boolean mIsMetric;  //true-公制,false-英制
    /**
     * Weight text from the "USER" preferences. localCompute parses it as an int only when it
     * replaces an oversized total, and falls back to 60 when it is empty.
     */
    private String mUserWeight;

    /**
     * Sex, height and weight (defaults true, 160 and 60) feed the Utils distance and calorie
     * estimates used when a row's own values can't be parsed or add up to about zero.
     */
    private boolean mIsMale;    //true-男性,false-女性
    private int mHeight; //身高
    private int mWeight; //体重

    /**
     * Holds the subscription of the running query. startQueryData clears it before each new query
     * and onDestroy clears it, so only the most recent range's result can reach the views.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Rows of the analysis card. initData builds them in a fixed order and updateAnalysisUI writes
     * values by index, so both methods must keep the same row positions.
     */
    private List<AnalysisEntity> analysisEntities;

    private LinearLayout llContent;
    private SelectDateView selectDateView;
    private CardView cvAnalysis;
    private NoScrollListView lvAnalysis;

    private FrameLayout flContent;

    private BarChart stepChart;
    private TextView tvNoStepData;

    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;

    private ImageView ivInfoAnalysis;
    private TextView tvInfoAnalysis;
    private ImageView ivInfoAppendAnalysis;

    /**
     * Adapter over analysisEntities; updateAnalysisUI hands it the same list again after changing
     * values in place and then notifies it.
     */
    private StepAnalysisListAdapter analysisListAdapter;

    /**
     * Set by lazyLoadData and cleared by the handler before the animation starts, so each lazy
     * load starts the content animation at most once.
     */
    boolean mIsNeedShowAnimation;

    /**
     * 初始化动画
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only MSG_SHOW_CONTENT is handled. Returning false lets the Handler's own
            // handleMessage run as well, which is empty on a plain Handler.
            switch (message.what) {
                case MSG_SHOW_CONTENT:
                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        // showAnimation gets animatorListener, which switches chart touch off for
                        // as long as the animation runs.
                        showAnimation(llContent, animatorListener);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Chart touch is off while the content animation runs and on again when it ends or is
     * cancelled. Without the cancel case, a cancelled animation would leave the chart ignoring
     * taps, and no bar marker could be opened.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            stepChart.setTouchEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            stepChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            stepChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Returns false to the base class; this fragment calls registerEventBus itself at the end of
     * onCreateViewLazy.
     */
    @Override
    public boolean isRegisterEventBus() {
        return false;
    }

    /**
     * Creates the fragment with no arguments. mDataType then stays null unless the caller sets a
     * Bundle with "TYPE_DATA" before onCreate runs.
     */
    public static StepCountFragmentUI3 newInstance() {
        return new StepCountFragmentUI3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read before any view exists; initData, initView, the chart setup and the
        // folds all depend on mDataType being set by this point.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataType = bundle.getString("TYPE_DATA");
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Order matters: initData builds analysisEntities before initView hands them to the
        // adapter, and initView must find selectDateView before initEvent attaches listeners to
        // it. prepare, called from initView, already needs the data type and the date range.
        setContentView(R.layout.ui3_fragment_step_counting_statistics);

        initData();
        initView();
        initEvent();
        registerEventBus();
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();

        // Arms the one-time animation and posts its message with zero delay, so it runs after the
        // current main-thread work; then the query for the range SelectDateView currently shows
        // starts.
        mIsNeedShowAnimation = true;
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);

        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The list is reused and cleared rather than replaced, so an adapter that already holds
        // this instance keeps seeing the current rows.
        if (analysisEntities == null) {
            analysisEntities = new ArrayList<>();
        }
        analysisEntities.clear();

        if (mDbHelper == null) {
            // The helper is built from the application context, not the activity, so it isn't tied
            // to this fragment's host.
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }

        String[] leftTitle;
        String[] unit;

        String[] leftTitleOther;
        String[] unitOther;

        // Day mode has two rows, total steps and goal achievement in percent. The other modes have
        // three: total, average and the number of days that met the goal. Titles and units pair by
        // index.
        leftTitle = new String[]{getResources().getString(R.string.total_step),
                getResources().getString(R.string.goal_achievement)};
        unit = new String[]{getResources().getString(R.string.everyday_pace), "%"};

        leftTitleOther = new String[]{getResources().getString(R.string.total_step),
                getResources().getString(R.string.average_step),
                getResources().getString(R.string.goals_complete_days)};
        unitOther = new String[]{getResources().getString(R.string.everyday_pace),
                getResources().getString(R.string.everyday_pace),
                getResources().getString(R.string.day_unit)};

        // Goal, unit system, watch type and address are read only here, so a change made elsewhere
        // takes effect the next time the view is created.
        SharedPreferences stepCountValueSp = getActivity().getSharedPreferences("goalstepfiles", 0);
        mIsMetric = SharedPreUtil.isMetric(this.getContext());
        mGoalStepCount = stepCountValueSp.getInt("setgoalstepcount", 5000);
        mWatchType = SharedPreUtil.getWatchType(this.getContext());
        mDeviceMac = SharedPreUtil.getDeviceAddress(this.getContext());

        SharedPreUtil.isMetric(getApplicationContext());
        mUserWeight = SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "USER", "WEIGHT");
        mIsMale = SharedPreUtil.getSex(this.getContext(), true);
        mHeight = SharedPreUtil.getHeight(this.getContext(), 160);
        mWeight = SharedPreUtil.getWeight(this.getContext(), 60);

        // The loop bound checks both arrays, so a unit array shorter than the titles can't cause
        // an index error; each row's id is its index and every value starts at "0".
        if ("0".equals(mDataType)) {
            for (int i = 0; i < leftTitle.length && i < unit.length; i++) {
                AnalysisEntity analysisEntity = new AnalysisEntity();
                analysisEntity.id = i;
                analysisEntity.name = leftTitle[i];
                analysisEntity.value = "0";
                analysisEntity.unit = unit[i];
                analysisEntities.add(analysisEntity);
            }
        } else {
            for (int i = 0; i < leftTitleOther.length && i < unitOther.length; i++) {
                AnalysisEntity analysisEntity = new AnalysisEntity();
                analysisEntity.id = i;
                analysisEntity.name = leftTitleOther[i];
                analysisEntity.value = "0";
                analysisEntity.unit = unitOther[i];
                analysisEntities.add(analysisEntity);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both sub-title blocks use the same inner ids, so each icon and text is looked up inside
        // its own title view and not from the fragment root, where the lookup would always find
        // the first block.
        View chartTitle = findViewById(R.id.sub_title_chart);
        ivInfoChart = chartTitle.findViewById(R.id.iv_info);
        tvInfoChart = chartTitle.findViewById(R.id.tv_info);
        ivInfoAppendChart = chartTitle.findViewById(R.id.iv_info_append);

        View analysisTitle = findViewById(R.id.sub_title_analysis);
        ivInfoAnalysis = analysisTitle.findViewById(R.id.iv_info);
        tvInfoAnalysis = analysisTitle.findViewById(R.id.tv_info);
        ivInfoAppendAnalysis = analysisTitle.findViewById(R.id.iv_info_append);

        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        stepChart = (BarChart) findViewById(R.id.chart_step_report);
        tvNoStepData = (TextView) findViewById(R.id.tv_no_step_data);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        cvAnalysis = (CardView) findViewById(R.id.cv_analysis);
        lvAnalysis = (NoScrollListView) findViewById(R.id.lv_analysis);
        // The adapter gets the same list instance that updateAnalysisUI later changes in place.
        analysisListAdapter = new StepAnalysisListAdapter(getActivity(), analysisEntities);
        lvAnalysis.setAdapter(analysisListAdapter);


        // SelectDateView receives the same period code; its start and end dates and calendars are
        // what every query and label list in this class uses.
        selectDateView.setDataType(mDataType);

        int arrowColor;

        // Reads the arrow color from the current theme attribute and falls back to white when it
        // is unset; the TypedArray is recycled once the color has been read.
        TypedArray arrowTa = getActivity().obtainStyledAttributes(new int[]{R.attr.style_step_detail_arrow_color});
        if (arrowTa != null) {
            arrowColor = arrowTa.getColor(0, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(arrowColor);
            arrowTa.recycle();
        }

        ivInfoChart.setImageResource(R.drawable.icon_step_details);
        tvInfoChart.setText(R.string.stepnumber);

        ivInfoAnalysis.setImageResource(R.drawable.icon_step_analyse);
        tvInfoAnalysis.setText(R.string.analysis);

        // Paints the content frame with a gradient of the two health-card colors through the base
        // class helper.
        setGradientBg(flContent, new int[]{getResources().getColor(R.color.step_detail_bg_start_color_health_card),
                getResources().getColor(R.color.step_detail_bg_end_color_health_card)});

        // Draws an empty chart with axis labels for the current range before any query result
        // arrives.
        prepare();
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {
        // Both arrows re-query with the new range supplied by SelectDateView; the query result
        // redraws the chart and the rows.
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View v, Calendar startDay, Calendar endDay) {
                startQueryData(startDay, endDay);
            }

            @Override
            public void onNextClick(View v, Calendar startDay, Calendar endDay) {
                startQueryData(startDay, endDay);
            }
        });
    }

    private void prepare() {
        // A new entity has no bars and zero totals, so refreshUI sets up the axes, an empty bar
        // data set and rows of zeros. This lets the chart show its frame straight away.
        StepReportEntity entity = new StepReportEntity();

        // Week and month modes both take the list of days between the start and end dates; year
        // mode takes the list of months.
        entity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        entity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        entity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());

        refreshUI(entity);
    }

    /**
     * 设置曲线图
     */
    private void setChart(final StepReportEntity entity) {
        // 隐藏数据描述
        stepChart.setNoDataText("");
        // Runs on every refresh. The X formatter captures the entity passed in, so the labels
        // always come from the latest entity's label lists.
        stepChart.setNoDataTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        stepChart.setBackgroundColor(getResources().getColor(R.color.transparent));
        stepChart.getDescription().setEnabled(false);
        // 触摸
        stepChart.setTouchEnabled(true);
        // 是否允许拖动
        stepChart.setDragEnabled(false);
        // 是否可以缩放
        stepChart.setScaleEnabled(false);
        stepChart.setPinchZoom(false);
        stepChart.setDrawGridBackground(false);
        // Taps up to this distance from a bar still highlight it and show the marker.
        stepChart.setMaxHighlightDistance(300);
        stepChart.setDrawBarShadow(false);
        // Value text is switched off later with setDrawValues(false); this setting only decides
        // where the text would go.
        stepChart.setDrawValueAboveBar(false);

        XAxis chartXAxis = stepChart.getXAxis();
        // 显示的label数量
        if ("0".equals(mDataType)) {
            // Each mode sets the axis from -1 to N with N+2 label positions, so every integer slot
            // has a position and an empty slot pads both ends. For a day that is -1 to 24 around
            // the hour bars 0 to 23.
            chartXAxis.setLabelCount(DEFAULT_DAY_X_MAX_VALUE + 2);
            chartXAxis.setAxisMinimum(-1);
            chartXAxis.setAxisMaximum(DEFAULT_DAY_X_MAX_VALUE);
        } else if ("1".equals(mDataType)) {
            chartXAxis.setLabelCount(DEFAULT_WEEK_X_MAX_VALUE + 2);
            chartXAxis.setAxisMinimum(-1);
            chartXAxis.setAxisMaximum(DEFAULT_WEEK_X_MAX_VALUE);
        } else if ("2".equals(mDataType)) {
            // The month range is measured here between the selector's calendars; updateChart then
            // replaces it with the size of monthLabels, so the final axis follows the label list.
            int intervalDays = DateUtils.daysBetween(selectDateView.getStartCalendar().getTime(), selectDateView.getEndCalendar().getTime());
            chartXAxis.setLabelCount(intervalDays + 2);
            chartXAxis.setAxisMinimum(-1);
            chartXAxis.setAxisMaximum(intervalDays);
        } else if ("3".equals(mDataType)) {
            // Year mode spans -1 to 12 around the month bars 0 to 11.
            chartXAxis.setLabelCount(DEFAULT_YEAR_X_MAX_VALUE + 2);
            chartXAxis.setAxisMinimum(-1);
            chartXAxis.setAxisMaximum(DEFAULT_YEAR_X_MAX_VALUE);
        }
        chartXAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        chartXAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        chartXAxis.setAxisLineWidth(0.5f);
        chartXAxis.setDrawAxisLine(true);
        chartXAxis.setDrawGridLines(false);
        chartXAxis.setDrawLabels(true);
        chartXAxis.setEnabled(true);
        // 设置X轴显示的位置
        chartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps label positions on whole numbers, which the formatter rounds to list
        // indices.
        chartXAxis.setGranularity(1);
        // The dash pattern of 10 on and 10 off draws the bottom axis line as a dashed line.
        chartXAxis.setAxisLineDashedLine(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
        chartXAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String formatValue = "";
                // The value is rounded to an index into the current mode's label list; positions
                // outside it, such as the -1 padding slot, get an empty label.
                int xPosition = Math.round(value);
                Log.d(TAG, "x position=" + xPosition + ", value=" + value);
                if ("0".equals(mDataType)) {
                    if (xPosition >= 0 && xPosition < entity.dayLabels.size()) {
                        // Day mode labels only every sixth hour and the last one, so indices 0, 6,
                        // 12, 18 and 23 show "00:00", "06:00", "12:00", "18:00" and "23:00".
                        // Taking the last five characters keeps the HH:mm part.
                        if (xPosition % 6 == 0 || xPosition == entity.dayLabels.size() - 1) {
                            String dateString = entity.dayLabels.get(xPosition);
                            // 截取时间，例如：06:00
                            formatValue = dateString.substring(dateString.length() - 5);
                        }
                    }
                } else if ("1".equals(mDataType)) {
                    // Week mode labels every day in the list, so each of the seven bars carries
                    // its own label.
                    if (xPosition >= 0 && xPosition < entity.weekLabels.size()) {
                        formatValue = entity.weekLabels.get(xPosition);
                    }
                } else if ("2".equals(mDataType)) {
                    if (xPosition >= 0 && xPosition < entity.monthLabels.size()) {
                        // Month mode shows three labels, first, middle and last; with 30 labels
                        // they sit at indices 0, 15 and 29.
                        if (xPosition == 0 || xPosition == entity.monthLabels.size() / 2 || xPosition == entity.monthLabels.size() - 1) {
                            formatValue = entity.monthLabels.get(xPosition);
                        }
                    }
                } else if ("3".equals(mDataType)) {
                    if (xPosition >= 0 && xPosition < entity.yearLabels.size()) {
                        formatValue = entity.yearLabels.get(xPosition);
                    }
                }
                return formatValue;
            }
        });

        // The left axis keeps its line, grid and zero line hidden; only tick positions and the
        // limit line added by updateChart remain.
        YAxis chartLeftAxis = stepChart.getAxisLeft();
        chartLeftAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        chartLeftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        chartLeftAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        chartLeftAxis.setGridColor(getResources().getColor(R.color.common_divider_color_deep_white));
        chartLeftAxis.setDrawGridLines(false);
        chartLeftAxis.setDrawAxisLine(false);
        chartLeftAxis.setDrawZeroLine(false);
        chartLeftAxis.setDrawLabels(true);

        chartLeftAxis.setGridDashedLine(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
        // Both branches return an empty string, so the left axis draws no tick text; the maximum
        // is shown by the label of the limit line that updateChart adds.
        chartLeftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int intValue = Math.round(value);
                if (intValue == 0) {
                    return "";
                } else {
                    return "";
                }
            }
        });

        // 隐藏右边Y轴
        YAxis chartRightAxis = stepChart.getAxisRight();
        // Only the left axis is used, so the right axis is switched off.
        chartRightAxis.setEnabled(false);

        Legend legend = stepChart.getLegend();
        // 隐藏图例
        legend.setEnabled(false);

        stepChart.invalidate();
    }

    /**
     * 更新曲线数据
     */
    private void updateChart(final StepReportEntity entity, int itemCount) {
        // refreshUI passes an itemCount of 1. Month mode resets the X range to the label count, so
        // 31 labels give an axis from -1 to 31 with 33 label positions.
        XAxis chartXAxis = stepChart.getXAxis();
        if ("2".equals(mDataType)) {
            int monthLabelsSize = entity.monthLabels.size();
            chartXAxis.setLabelCount(monthLabelsSize + 2);
            chartXAxis.setAxisMinimum(-1);
            chartXAxis.setAxisMaximum(monthLabelsSize);
        }

        YAxis chartLeftAxis = stepChart.getAxisLeft();
        // The scale is based on the tallest bar, or on 100 when there are no steps, so an empty
        // chart still has a positive axis.
        int recommend = 0;
        int maxYValue = entity.maxStepValue;
        if (maxYValue > recommend) {
            recommend = maxYValue;
        } else {
            recommend = 100;
        }
        // Forces two labels, one at each end of the axis.
        chartLeftAxis.setLabelCount(2, true);

        int lowestValue = 0;
        chartLeftAxis.setAxisMinimum(lowestValue);

        int maxValue;
        // The axis top is the tallest bar rounded up to a multiple of a power of ten one digit
        // shorter than its length, plus one more unit. For 4321 steps the unit is 1000, the
        // remainder 321 rounds the value up to 5000 and the axis ends at 6000. For 100 the unit is
        // 100, there is no remainder and the axis ends at 200.
        int recommendLength = String.valueOf(recommend).length() - 1;
        int minUnit = (int) Math.pow(10, recommendLength);
        int extraValue;

        extraValue = recommend % minUnit;
        if (extraValue != 0) {
            maxValue = recommend + minUnit - extraValue;
        } else {
            maxValue = recommend;
        }
        chartLeftAxis.setAxisMaximum(maxValue + minUnit);
        // The limit line marks the rounded maximum and carries its value as the only Y label. Old
        // lines are removed first, so repeated refreshes don't stack them.
        LimitLine ll = new LimitLine(maxValue, String.valueOf(maxValue));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        ll.setTextColor(getResources().getColor(R.color.sub_text_color));
        ll.setLineWidth(0.2f);
        chartLeftAxis.removeAllLimitLines();
        chartLeftAxis.addLimitLine(ll);

        // When the entity already holds enough data sets, the new entries are swapped into set 0.
        // A new entity's list is empty, so the else branch builds fresh BarData and sets it on the
        // chart.
        if (entity.dataSets != null && entity.dataSets.size() >= itemCount) {
            for (int i = 0; i < itemCount; i++) {
                BarDataSet dataSet = (BarDataSet) entity.dataSets.get(i);
                if (dataSet != null) {
                    if (i == 0) {
                        dataSet.setValues(entity.barEntries);
                    }
                }
            }

            BarData lineData = (BarData) stepChart.getData();
            // Both the data and the chart are notified after setValues; otherwise the chart keeps
            // the old bounds and entry counts.
            lineData.notifyDataChanged();
            stepChart.notifyDataSetChanged();
        } else {
            // Only index 0 creates a set; for any itemCount above 1 the other slots are skipped
            // and the list still holds one set.
            entity.dataSets.clear();
            for (int i = 0; i < itemCount; i++) {
                BarDataSet barDataSet = null;
                if (i == 0) {
                    barDataSet = new BarDataSet(entity.barEntries, "Step data");
                    barDataSet.setColor(getResources().getColor(R.color.step_detail_normal_bar_color));
                    barDataSet.setHighLightColor(getResources().getColor(R.color.step_detail_title_bg_color));
                }

                if (barDataSet != null) {
                    entity.dataSets.add(barDataSet);
                }
            }

            // Values are drawn nowhere, so the text size and the rounding formatter below only
            // matter if drawing values is switched back on.
            BarData barData = new BarData(entity.dataSets);
            barData.setValueTextSize(13);
            barData.setDrawValues(false);

            if ("0".equals(mDataType)) {
                // Hourly bars fill their whole slot; the day and month bars of the other modes
                // take half a slot.
                barData.setBarWidth(1f);
            } else {
                barData.setBarWidth(0.5f);
            }

            barData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf(Math.round(value));
                }
            });

            stepChart.setData(barData);
        }

        // A new marker view is attached on every update, so tapping a bar shows its marker.
        setMarkerView();
        stepChart.invalidate();

        // The tallest bar in data set 0 is highlighted when there are steps; with no steps nothing
        // is highlighted.
        if (entity.maxStepValue > 0) {
            stepChart.highlightValue(entity.maxStepX, 0);
        }
    }

    /**
     * 更新分析UI
     */
    private void updateAnalysisUI(StepReportEntity entity) {
        // Values are written by row index in the order initData built: day mode sets the total and
        // the completion rate formatted by Utils.setformat; the other modes set the total, the
        // average and the goal-day count. A null row is skipped.
        if (analysisEntities != null) {
            if ("0".equals(mDataType)) {
                for (int i = 0; i < analysisEntities.size(); i++) {
                    AnalysisEntity analysisEntity = analysisEntities.get(i);
                    if (analysisEntity != null) {
                        if (i == 0) {
                            analysisEntity.value = String.valueOf(entity.totalStepNum);
                        } else if (i == 1) {
                            analysisEntity.value = Utils.setformat(1, entity.completionRate);
                        }
                    }
                }
            } else {
                for (int i = 0; i < analysisEntities.size(); i++) {
                    AnalysisEntity analysisEntity = analysisEntities.get(i);
                    if (analysisEntity != null) {
                        if (i == 0) {
                            analysisEntity.value = String.valueOf(entity.totalStepNum);
                        } else if (i == 1) {
                            analysisEntity.value = String.valueOf(entity.avgStepNum);
                        } else if (i == 2) {
                            analysisEntity.value = String.valueOf(entity.completeGoalsDayCount);
                        }
                    }
                }
            }
        }

        // The same list goes back to the adapter before notifying it, so the new values show.
        analysisListAdapter.setDatas(analysisEntities);
        analysisListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置Marker视图，点击柱子显示提示内容
     */
    private void setMarkerView() {
        // Built for the current activity and tied to this chart; the chart shows it for the
        // highlighted bar, including the one that highlightValue selects.
        StepMarkerView markerView = new StepMarkerView(getActivity());
        markerView.setChartView(stepChart);
        stepChart.setMarker(markerView);
    }

    /**
     * 查询天步数数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     */
    private List<RunData> queryStepDataDB(String startDate, String endDate) {
        // Returns the hourly RunData rows of the device ordered by BinTime ascending, or null if
        // the query throws. One day uses Date equality and a range uses between on the yyyy-MM-dd
        // strings, which sort like dates. For watch type 3, rows whose Step text is "0" are left
        // out because they hold daily totals. The folds merge only neighbouring rows of the same
        // hour, day or month, so they depend on this ascending order.
        List<RunData> runDataList = null;
        try {
            // 步数类型（除去0步数或者无效步数）
            if (mWatchType == 3) {
                if (startDate.equals(endDate)) {
                    runDataList = mDbHelper.getRunDao().queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(mDeviceMac))
                            .where(RunDataDao.Properties.Step.notEq("0"))
                            .where(RunDataDao.Properties.Date.eq(endDate))
                            .orderAsc(RunDataDao.Properties.BinTime)
                            .list();
                } else {
                    runDataList = mDbHelper.getRunDao().queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(mDeviceMac))
                            .where(RunDataDao.Properties.Step.notEq("0"))
                            .where(RunDataDao.Properties.Date.between(startDate, endDate))
                            .orderAsc(RunDataDao.Properties.BinTime)
                            .list();
                }
            } else {
                if (startDate.equals(endDate)) {
                    runDataList = mDbHelper.getRunDao().queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(mDeviceMac))
                            .where(RunDataDao.Properties.Date.eq(endDate))
                            .orderAsc(RunDataDao.Properties.BinTime)
                            .list();
                } else {
                    runDataList = mDbHelper.getRunDao().queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(mDeviceMac))
                            .where(RunDataDao.Properties.Date.between(startDate, endDate))
                            .orderAsc(RunDataDao.Properties.BinTime)
                            .list();
                }
            }
        } catch (Throwable throwable) {
            // A failed query is logged and the result stays null; the folds turn null into an
            // empty list, so the screen then shows zero steps.
            Log.w(TAG, "queryStepDataDB: " + throwable, throwable);
        }
        return runDataList;
    }

    /**
     * Returns the daily-total rows, whose Step text is "0", for watch type 3 only, ordered by
     * BinTime. For any other type, or when the query throws, the result is null.
     */
    private List<RunData> queryDayStepDataDBForMtk(String startDate, String endDate) {
        List<RunData> runDayDataList = null;
        try {
            // 天步数类型（步数字段为0的记录）
            if (mWatchType == 3) {
                if (startDate.equals(endDate)) {
                    runDayDataList = mDbHelper.getRunDao().queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(mDeviceMac))
                            .where(RunDataDao.Properties.Step.eq("0"))
                            .where(RunDataDao.Properties.Date.eq(endDate))
                            .orderAsc(RunDataDao.Properties.BinTime)
                            .list();
                } else {
                    runDayDataList = mDbHelper.getRunDao().queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(mDeviceMac))
                            .where(RunDataDao.Properties.Step.eq("0"))
                            .where(RunDataDao.Properties.Date.between(startDate, endDate))
                            .orderAsc(RunDataDao.Properties.BinTime)
                            .list();
                }
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "queryDayStepDataDBForMtk: " + throwable, throwable);
        }
        return runDayDataList;
    }

    /**
     * 处理芯片
     */
    private void dealStepDataMtk(final StepReportEntity entity) {
        // Resets the totals the views read. The entity comes new from startQueryData, so
        // totalCalorie also starts at 0.
        entity.maxStepValue = 0;
        entity.totalStepNum = 0;
        entity.totalDistance = 0;
        entity.avgStepNum = 0;
        entity.completionRate = 0;
        entity.barEntries.clear();

        // A null list from a failed or skipped query becomes empty, so the loops below simply run
        // zero times.
        if (entity.stepList == null) {
            entity.stepList = new ArrayList<>();
        }

        if (entity.dayStepList == null) {
            entity.dayStepList = new ArrayList<>();
        }

        // 小时，最多24条记录
        List<RunData> hourRunDatas = new ArrayList<RunData>();
        // 去除重复记录
        Map<String, RunData> stepItemMap = new LinkedHashMap<>();
        // Rows with the same BinTime collapse to one: a later row replaces the earlier value but
        // keeps the first row's position, because a LinkedHashMap keeps insertion order when a key
        // is put again. The ascending order from the query is kept.
        for (RunData stepItem : entity.stepList) {
            stepItemMap.put(stepItem.getBinTime(), stepItem);
        }
        Set<Map.Entry<String, RunData>> stepItemEntrySet = stepItemMap.entrySet();
        for (Map.Entry<String, RunData> entry : stepItemEntrySet) {
            hourRunDatas.add(entry.getValue());
        }

        // 天
        List<RunData> dayRunDatas = new ArrayList<RunData>();
        // 去除重复记录
        Map<String, RunData> dayStepItemMap = new LinkedHashMap<>();
        for (RunData stepItem : entity.dayStepList) {
            dayStepItemMap.put(stepItem.getBinTime(), stepItem);
        }
        Set<Map.Entry<String, RunData>> dayStepItemEntrySet = dayStepItemMap.entrySet();
        for (Map.Entry<String, RunData> entry : dayStepItemEntrySet) {
            dayRunDatas.add(entry.getValue());
        }

        // Day mode: one bar per hour from the hourly rows, at the x taken from the first two
        // characters of getHour. Consecutive rows of the same hour add their steps, calories and
        // distance to the same bar, and each row updates the totals and the tallest bar.
        if ("0".equals(mDataType)) {
            entity.completeGoalsDayCount = 0;
            BarEntry dataSetEntry = null;
            String lastHourString = "";
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String hourString = stepItem.getHour().substring(0, 2);
                    // parseInt throws on non-numeric step text; that exception stops the fold and
                    // reaches the observer's onError, which only logs, so the screen keeps its
                    // previous content.
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDistance());
                        if (!lastHourString.equals(hourString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(Integer.parseInt(hourString), stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                            lastHourString = hourString;
                        } else {
                            if (dataSetEntry != null) {
                                // The Y value is rounded before adding, so the float bar height
                                // stays a whole step count.
                                dataSetEntry.setY(Math.round(dataSetEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dataSetEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                dataSetEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(dataSetEntry.getY())) {
                            entity.maxStepValue = Math.round(dataSetEntry.getY());
                            entity.maxStepX = dataSetEntry.getX();
                        }
                    }
                }
            }

            double daliyDistance = 0.0;
            double daliyCalorie = 0.0;
            int daliyStepCount = 0;
            // Daily-total rows add up in separate counters. If the hourly rows made no bar, the
            // first daily row with steps becomes one bar at its own hour; later rows only add to
            // the counters.
            for (int position = 0; position < dayRunDatas.size(); position++) {
                RunData stepItem = dayRunDatas.get(position);
                if (stepItem != null) {
                    String hourString = stepItem.getHour().substring(0, 2);
                    int stepCount = Integer.parseInt(stepItem.getDayStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getDayCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDayDistance());
                        if (entity.barEntries.size() <= 0) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(Integer.parseInt(hourString), stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                        }

                        daliyStepCount += stepCount;
                        daliyDistance += distanceValue;
                        daliyCalorie += calorieValue;
                    }
                }
            }

            // Calibration: the daily total records can hold more steps than the hourly records add
            // up to. When the daily sum is larger, the totals take the daily values. If hourly
            // records exist, the difference in steps, distance and calorie goes onto the last
            // hourly bar. For example, an hourly sum of 4,200 and a daily sum of 4,500 adds 300
            // steps to that bar.
            if (daliyStepCount > entity.totalStepNum) {
                int dvalueStepCount = daliyStepCount - entity.totalStepNum;
                double dvalueDistance = daliyDistance - entity.totalDistance;
                double dvalueCalorie = daliyCalorie - entity.totalCalorie;

                entity.totalStepNum = daliyStepCount;
                entity.totalDistance = daliyDistance;
                entity.totalCalorie = daliyCalorie;

                if (entity.barEntries.size() > 0) {
                    // 1.Dayliy Step Calibration
                    BarEntry dayliyBarEntry = entity.barEntries.get(entity.barEntries.size() - 1);
                    if (dayliyBarEntry != null) {
                        // The last bar grows only when hourly rows exist; a bar made from the
                        // first daily row keeps that row's height. Either way it is checked for
                        // the tallest bar.
                        if (hourRunDatas.size() > 0) {
                            dayliyBarEntry.setY(dayliyBarEntry.getY() + dvalueStepCount);
                            StepInfoData dayliyBarEntryInfoData = (StepInfoData) dayliyBarEntry.getData();
                            if (dayliyBarEntryInfoData != null) {
                                dayliyBarEntryInfoData.setDistance(dayliyBarEntryInfoData.getDistance() + dvalueDistance);
                                dayliyBarEntryInfoData.setCalorie(dayliyBarEntryInfoData.getCalorie() + dvalueCalorie);
                            }
                        }

                        if (entity.maxStepValue < Math.round(dayliyBarEntry.getY())) {
                            entity.maxStepValue = Math.round(dayliyBarEntry.getY());
                            entity.maxStepX = dayliyBarEntry.getX();
                        }
                    }
                }
            }

            // The day counts as one goal day when its total reaches the goal. The average divides
            // by one day and the rate is the total as a percent of the goal, so 4,200 of 5,000
            // gives 84.0; checkStepData caps the rate at 100.
            if (entity.totalStepNum >= mGoalStepCount) {
                entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
            }
            entity.avgStepNum = entity.totalStepNum / 1;
            entity.completionRate = entity.totalStepNum * 1.0f * 100 / mGoalStepCount;
        } else if ("1".equals(mDataType)) {
            // Week mode: bars come first from daily-total rows, one per date (the first 10
            // characters of getDate), at x = size of DateUtils.getDays(range start, row date)
            // minus one. If that list has 3 entries, the bar sits at x 2. stepDaysMap records
            // which dates already have such a bar.
            entity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            entity.completeGoalsDayCount = 0;
            Map<String, Boolean> stepDaysMap = new LinkedHashMap<>();
            BarEntry dataSetEntry = null;
            String lastDayString = "";
            for (int position = 0; position < dayRunDatas.size(); position++) {
                RunData stepItem = dayRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    int stepCount = Integer.parseInt(stepItem.getDayStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getDayCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDayDistance());
                        // When the date changes, the bar just finished is tested against the goal;
                        // the test after the loop covers the last bar. With a goal of 5,000 and
                        // days of 6,000, 4,000 and 5,200 steps, the count ends at 2.
                        if (!lastDayString.equals(dayString)) {
                            if (dataSetEntry != null) {
                                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                                }
                            }
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(DateUtils.getDays(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                            stepDaysMap.put(dayString, true);
                            lastDayString = dayString;
                        } else {
                            if (dataSetEntry != null) {
                                dataSetEntry.setY(Math.round(dataSetEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dataSetEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                dataSetEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(dataSetEntry.getY())) {
                            entity.maxStepValue = Math.round(dataSetEntry.getY());
                            entity.maxStepX = dataSetEntry.getX();
                        }
                    }
                }
            }

            if (dataSetEntry != null) {
                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                }
            }

            // Hourly rows are grouped into one entry per date. Only dates with no daily-total bar
            // are added below, so no date is counted from both sources.
            Map<String, BarEntry> stepDaysEntryMap = new LinkedHashMap<>();
            lastDayString = "";
            BarEntry daysEntry = null;
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDistance());
                        if (!lastDayString.equals(dayString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            daysEntry = new BarEntry(DateUtils.getDays(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            stepDaysEntryMap.put(dayString, daysEntry);
                            lastDayString = dayString;
                        } else {
                            if (daysEntry != null) {
                                daysEntry.setY(Math.round(daysEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) daysEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                daysEntry.setData(infoData);
                            }
                        }
                    }
                }
            }

            // Each hourly-only date adds a bar, its steps, distance and calories to the totals,
            // may become the tallest bar, and counts as a goal day if it reaches the goal.
            Set<Map.Entry<String, BarEntry>> stepDaysEntrySet = stepDaysEntryMap.entrySet();
            for (Map.Entry<String, BarEntry> entry : stepDaysEntrySet) {
                Boolean dayValue = stepDaysMap.get(entry.getKey());
                if (dayValue == null) {
                    daysEntry = entry.getValue();
                    entity.barEntries.add(daysEntry);

                    entity.totalStepNum = entity.totalStepNum + Math.round(daysEntry.getY());
                    StepInfoData infoData = (StepInfoData) daysEntry.getData();
                    if (infoData != null) {
                        entity.totalDistance = entity.totalDistance + infoData.getDistance();
                        entity.totalCalorie = entity.totalCalorie + infoData.getCalorie();
                    }

                    if (entity.maxStepValue < Math.round(daysEntry.getY())) {
                        entity.maxStepValue = Math.round(daysEntry.getY());
                        entity.maxStepX = daysEntry.getX();
                    }

                    // 目标完成时单独统计
                    if (Math.round(daysEntry.getY()) >= mGoalStepCount) {
                        entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                    }
                }
            }
            // Average and rate always divide by 7, whatever number of days had data; 21,000 steps
            // give an average of 3,000 and 3 goal days give about 42.86 percent.
            entity.avgStepNum = entity.totalStepNum / 7;
            entity.completionRate = entity.completeGoalsDayCount * 1.0f * 100 / 7;
        } else if ("2".equals(mDataType)) {
            // Month mode folds the same way as week mode, with monthLabels as the list of days in
            // the range.
            entity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            entity.completeGoalsDayCount = 0;
            Map<String, Boolean> stepDaysMap = new LinkedHashMap<>();
            BarEntry dataSetEntry = null;
            String lastDayString = "";
            for (int position = 0; position < dayRunDatas.size(); position++) {
                RunData stepItem = dayRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    int stepCount = Integer.parseInt(stepItem.getDayStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getDayCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDayDistance());
                        if (!lastDayString.equals(dayString)) {
                            if (dataSetEntry != null) {
                                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                                }
                            }
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(DateUtils.getDays(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                            stepDaysMap.put(dayString, true);
                            lastDayString = dayString;
                        } else {
                            if (dataSetEntry != null) {
                                dataSetEntry.setY(Math.round(dataSetEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dataSetEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                dataSetEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(dataSetEntry.getY())) {
                            entity.maxStepValue = Math.round(dataSetEntry.getY());
                            entity.maxStepX = dataSetEntry.getX();
                        }
                    }
                }
            }

            if (dataSetEntry != null) {
                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                }
            }

            Map<String, BarEntry> stepDaysEntryMap = new LinkedHashMap<>();
            lastDayString = "";
            BarEntry daysEntry = null;
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDistance());
                        if (!lastDayString.equals(dayString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            daysEntry = new BarEntry(DateUtils.getDays(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            stepDaysEntryMap.put(dayString, daysEntry);
                            lastDayString = dayString;
                        } else {
                            if (daysEntry != null) {
                                daysEntry.setY(Math.round(daysEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) daysEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                daysEntry.setData(infoData);
                            }
                        }
                    }
                }
            }

            Set<Map.Entry<String, BarEntry>> stepDaysEntrySet = stepDaysEntryMap.entrySet();
            for (Map.Entry<String, BarEntry> entry : stepDaysEntrySet) {
                Boolean dayValue = stepDaysMap.get(entry.getKey());
                if (dayValue == null) {
                    daysEntry = entry.getValue();
                    entity.barEntries.add(daysEntry);

                    entity.totalStepNum = entity.totalStepNum + Math.round(daysEntry.getY());
                    StepInfoData infoData = (StepInfoData) daysEntry.getData();
                    if (infoData != null) {
                        entity.totalDistance = entity.totalDistance + infoData.getDistance();
                        entity.totalCalorie = entity.totalCalorie + infoData.getCalorie();
                    }

                    if (entity.maxStepValue < Math.round(daysEntry.getY())) {
                        entity.maxStepValue = Math.round(daysEntry.getY());
                        entity.maxStepX = daysEntry.getX();
                    }

                    // 目标完成时单独统计
                    if (Math.round(daysEntry.getY()) >= mGoalStepCount) {
                        entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                    }
                }
            }

            // Month average and rate divide by a fixed 30 days; 90,000 steps give 3,000 a day and
            // 6 goal days give 20 percent.
            entity.avgStepNum = entity.totalStepNum / 30;
            entity.completionRate = entity.completeGoalsDayCount * 1.0f * 100 / 30;
        } else if ("3".equals(mDataType)) {
            // Year mode: bars are months keyed by the first seven characters of the date, at x =
            // size of DateUtils.getMonths(range start, row date) minus one. intervalDaysSize is
            // the number of days in the selected range, never below 1, and it divides the average
            // and the rate.
            entity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
            SimpleDateFormat dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
            List<String> intervalDaysList = DateUtils.getDays(dateFormat.format(selectDateView.getStartCalendar().getTime()), dateFormat.format(selectDateView.getEndCalendar().getTime()));
            int intervalDaysSize = intervalDaysList.size() <= 0 ? 1 : intervalDaysList.size();
            entity.completeGoalsDayCount = 0;
            Map<String, BarEntry> monthEntryMap = new LinkedHashMap<>();
            Map<String, BarEntry> dayEntryMap = new LinkedHashMap<>();
            BarEntry monthEntry = null;
            String lastMonthString = "";
            BarEntry dayEntry = null;
            String lastDayString = "";
            // Each daily-total row adds to its month bar and to a per-date entry. The per-date
            // entries sit at x -1, serve only goal counting and dayEntryMap lookups, and never go
            // on the chart.
            for (int position = 0; position < dayRunDatas.size(); position++) {
                RunData stepItem = dayRunDatas.get(position);
                if (stepItem != null) {
                    String monthString = stepItem.getDate().substring(0, 7);
                    int stepCount = Integer.parseInt(stepItem.getDayStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getDayCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDayDistance());
                        if (!lastMonthString.equals(monthString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            monthEntry = new BarEntry(DateUtils.getMonths(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            entity.barEntries.add(monthEntry);
                            lastMonthString = monthString;
                            monthEntryMap.put(monthString, monthEntry);
                        } else {
                            if (monthEntry != null) {
                                monthEntry.setY(Math.round(monthEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) monthEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                monthEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(monthEntry.getY())) {
                            entity.maxStepValue = Math.round(monthEntry.getY());
                            entity.maxStepX = monthEntry.getX();
                        }

                        String dayString = stepItem.getDate().substring(0, 10);
                        if (!lastDayString.equals(dayString)) {
                            if (dayEntry != null) {
                                if (Math.round(dayEntry.getY()) >= mGoalStepCount) {
                                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                                }
                            }
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dayEntry = new BarEntry(-1, stepCount, stepInfoData);
                            dayEntryMap.put(dayString, dayEntry);
                            lastDayString = dayString;
                        } else {
                            if (dayEntry != null) {
                                dayEntry.setY(Math.round(dayEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dayEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                            }
                        }
                    }
                }
            }

            // Tests the last date, which the date-change check inside the loop never reaches.
            if (dayEntry != null) {
                if (Math.round(dayEntry.getY()) >= mGoalStepCount) {
                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                }
            }

            // Hourly rows build per-date entries and month entries. A month entry goes on the
            // chart only when the daily-total pass made none for that month; otherwise it is still
            // built and summed but stays off the chart.
            Map<String, BarEntry> stepDaysEntryMap = new LinkedHashMap<>();
            lastDayString = "";
            BarEntry daysEntry = null;
            lastMonthString = "";
            monthEntry = null;
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    String monthString = stepItem.getDate().substring(0, 7);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue = Utils.toDouble(stepItem.getCalorie());
                        double distanceValue = Utils.toDouble(stepItem.getDistance());
                        if (!lastDayString.equals(dayString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            daysEntry = new BarEntry(-1, stepCount, stepInfoData);
                            stepDaysEntryMap.put(dayString, daysEntry);
                            lastDayString = dayString;
                        } else {
                            if (daysEntry != null) {
                                daysEntry.setY(Math.round(daysEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) daysEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                            }
                        }

                        if (!lastMonthString.equals(monthString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            monthEntry = new BarEntry(DateUtils.getMonths(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            if (monthEntryMap.get(monthString) == null) {
                                entity.barEntries.add(monthEntry);
                                monthEntryMap.put(monthString, monthEntry);
                            }
                            lastMonthString = monthString;
                        } else {
                            if (monthEntry != null) {
                                monthEntry.setY(Math.round(monthEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) monthEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                monthEntry.setData(infoData);
                            }
                        }
                    }
                }
            }

            // For each date that has hourly rows but no daily-total row, its steps, calories and
            // distance go into the totals when its month has an entry, and that month entry is
            // tested for the tallest bar. The date also counts as a goal day if its own steps
            // reach the goal.
            Set<Map.Entry<String, BarEntry>> stepDaysEntrySet = stepDaysEntryMap.entrySet();
            for (Map.Entry<String, BarEntry> entry : stepDaysEntrySet) {
                String monthString = entry.getKey().substring(0, 7);
                BarEntry dEntry = dayEntryMap.get(entry.getKey());
                daysEntry = entry.getValue();
                if (dEntry == null) {
                    monthEntry = monthEntryMap.get(monthString);
                    if (monthEntry != null) {
                        entity.totalStepNum = entity.totalStepNum + Math.round(daysEntry.getY());
                        StepInfoData infoData = (StepInfoData) daysEntry.getData();
                        if (infoData != null) {
                            entity.totalCalorie = entity.totalCalorie + infoData.getCalorie();
                            entity.totalDistance = entity.totalDistance + infoData.getDistance();
                        }

                        if (entity.maxStepValue < Math.round(monthEntry.getY())) {
                            entity.maxStepValue = Math.round(monthEntry.getY());
                            entity.maxStepX = monthEntry.getX();
                        }
                    }

                    // 目标完成时单独统计
                    if (Math.round(daysEntry.getY()) >= mGoalStepCount) {
                        entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                    }
                }
            }

            // The average is steps per day of the whole range; 36,500 steps over 365 days give 100
            // a day.
            entity.avgStepNum = entity.totalStepNum / intervalDaysSize;
            entity.completionRate = entity.completeGoalsDayCount * 1.0f * 100 / intervalDaysSize;
        }

        // 检测步数数据
        checkStepData(entity);

        // Bars are sorted by x after checkStepData. The week, month and year passes can append
        // hourly-only bars after the daily ones, out of x order, and the chart's lookups by x
        // search the entries in order.
        Collections.sort(entity.barEntries, new ChartDataComparator());
    }

    /**
     * 本地计算
     *
     * @param entity
     */
    private void localCompute(StepReportEntity entity) {
        // A total above 200,000 is replaced by the fixed value set here, and distance and calories
        // are rebuilt from it: km is steps × 0.7 / 1000, rounded to two places, and calories are
        // weight × km × 1.036. With weight 60 that gives 36.41 km and about 2263.28. Bars,
        // averages and the tallest bar stay unchanged.
        if (entity.totalStepNum > 200000) {  // 防恶意用户步数超限
            entity.totalStepNum = 52015;
            // 默认步幅
            double defaultStrideLength = 0.7;

            String distance = String.format(Locale.ENGLISH, "%.2f", entity.totalStepNum * defaultStrideLength / 1000);
            entity.totalDistance = Float.valueOf(distance);

            int defaultWeight;
            if (StringUtils.isEmpty(mUserWeight)) {
                defaultWeight = 60;
            } else {
                // mUserWeight must hold integer text here; text such as "60.5" throws
                // NumberFormatException, which ends the fold in the observer's onError.
                defaultWeight = Integer.valueOf(mUserWeight);
            }
            String calorie = String.format(Locale.ENGLISH, "%1$.2f", (float) defaultWeight * (float) (entity.totalStepNum * defaultStrideLength / 1000) * 1.036);
            entity.totalCalorie = Float.valueOf(calorie);
        } else if (entity.totalStepNum < 0) {
            entity.totalStepNum = 0;
            entity.totalDistance = 0;
            entity.totalCalorie = 0;
        }

        // When there are steps but distance or calories are still under 0.0001, they are estimated
        // from sex, height, weight and the step count through Utils, and the result is divided by
        // 1000.
        if (entity.totalStepNum > 0) {
            if (entity.totalDistance < 0.0001) {
                entity.totalDistance = Utils.calcDistanceBySteps(mIsMale, mHeight, mWeight, entity.totalStepNum, 0) / 1000.0;
            }
            if (entity.totalCalorie < 0.0001) {
                entity.totalCalorie = Utils.calcConsumeBySteps(mIsMale, mHeight, mWeight, entity.totalStepNum, 0) / 1000.0;
            }
        }
    }

    /**
     * 处理其它芯片
     */
    private void dealStepDataBle(StepReportEntity entity) {
        // Uses the same reset as the MTK fold, but only hourly rows are folded here; dayStepList
        // is only replaced by an empty list when null.
        entity.maxStepValue = 0;
        entity.totalStepNum = 0;
        entity.totalDistance = 0;
        entity.avgStepNum = 0;
        entity.completionRate = 0;
        entity.barEntries.clear();

        if (entity.stepList == null) {
            entity.stepList = new ArrayList<>();
        }

        if (entity.dayStepList == null) {
            entity.dayStepList = new ArrayList<>();
        }

        // 小时，最多24条记录
        List<RunData> hourRunDatas = new ArrayList<RunData>();
        // 去除重复记录
        Map<String, RunData> stepItemMap = new LinkedHashMap<>();
        for (RunData stepItem : entity.stepList) {
            stepItemMap.put(stepItem.getBinTime(), stepItem);
        }
        Set<Map.Entry<String, RunData>> stepItemEntrySet = stepItemMap.entrySet();
        for (Map.Entry<String, RunData> entry : stepItemEntrySet) {
            hourRunDatas.add(entry.getValue());
        }

        // Day mode matches the MTK day pass without the daily-total step: one bar per hour, with
        // consecutive rows of the same hour summed.
        if ("0".equals(mDataType)) {
            entity.completeGoalsDayCount = 0;
            BarEntry dataSetEntry = null;
            String lastHourString = "";
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String hourString = stepItem.getHour().substring(0, 2);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue;
                        double distanceValue;
                        // Calorie or distance text that fails to parse, null included, falls back
                        // to a Utils estimate for this row's steps divided by 1000, so one bad
                        // value doesn't stop the fold.
                        try {
                            calorieValue = Double.parseDouble(stepItem.getCalorie());
                        } catch (Throwable throwable) {
                            calorieValue = Utils.calcConsumeBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }

                        try {
                            distanceValue = Double.parseDouble(stepItem.getDistance());
                        } catch (Throwable throwable) {
                            distanceValue = Utils.calcDistanceBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }
                        if (!lastHourString.equals(hourString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(Integer.parseInt(hourString), stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                            lastHourString = hourString;
                        } else {
                            if (dataSetEntry != null) {
                                dataSetEntry.setY(Math.round(dataSetEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dataSetEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                dataSetEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(dataSetEntry.getY())) {
                            entity.maxStepValue = Math.round(dataSetEntry.getY());
                            entity.maxStepX = dataSetEntry.getX();
                        }
                    }
                }
            }

            // Goal day, average and rate use the single-day formulas: one goal day at most, an
            // average over one day and the rate as a percent of the goal.
            if (entity.totalStepNum >= mGoalStepCount) {
                entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
            }
            entity.avgStepNum = entity.totalStepNum / 1;
            entity.completionRate = entity.totalStepNum * 1.0f * 100 / mGoalStepCount;

            // 按天统计数据
        } else if ("1".equals(mDataType)) {  //一周
            // Week mode builds one bar per date straight from the hourly rows, at x = size of
            // DateUtils.getDays(range start, row date) minus one. A day is tested against the goal
            // when the date changes, and once more after the loop.
            entity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            entity.completeGoalsDayCount = 0;
            BarEntry dataSetEntry = null;
            String lastDayString = "";
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue;
                        double distanceValue;
                        try {
                            calorieValue = Double.parseDouble(stepItem.getCalorie());
                        } catch (Throwable throwable) {
                            calorieValue = Utils.calcConsumeBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }
                        try {
                            distanceValue = Double.parseDouble(stepItem.getDistance());
                        } catch (Throwable throwable) {
                            distanceValue = Utils.calcDistanceBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }
                        if (!lastDayString.equals(dayString)) {
                            if (dataSetEntry != null) {
                                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                                }
                            }
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(DateUtils.getDays(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                            lastDayString = dayString;
                        } else {
                            if (dataSetEntry != null) {
                                dataSetEntry.setY(Math.round(dataSetEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dataSetEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                dataSetEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(dataSetEntry.getY())) {
                            entity.maxStepValue = Math.round(dataSetEntry.getY());
                            entity.maxStepX = dataSetEntry.getX();
                        }
                    }
                }
            }

            if (dataSetEntry != null) {
                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                }
            }

            // Fixed divisor of 7 days for both the average and the rate.
            entity.avgStepNum = entity.totalStepNum / 7;
            entity.completionRate = entity.completeGoalsDayCount * 1.0f * 100 / 7;

        } else if ("2".equals(mDataType)) {  //一个月
            // Month mode repeats the week fold with monthLabels, placing each date's bar at its
            // index in the range.
            entity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            entity.completeGoalsDayCount = 0;
            BarEntry dataSetEntry = null;
            String lastDayString = "";
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String dayString = stepItem.getDate().substring(0, 10);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue;
                        double distanceValue;
                        try {
                            calorieValue = Double.parseDouble(stepItem.getCalorie());
                        } catch (Throwable throwable) {
                            calorieValue = Utils.calcConsumeBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }

                        try {
                            distanceValue = Double.parseDouble(stepItem.getDistance());
                        } catch (Throwable throwable) {
                            distanceValue = Utils.calcDistanceBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }
                        if (!lastDayString.equals(dayString)) {
                            if (dataSetEntry != null) {
                                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                                }
                            }
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            dataSetEntry = new BarEntry(DateUtils.getDays(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            entity.barEntries.add(dataSetEntry);
                            lastDayString = dayString;
                        } else {
                            if (dataSetEntry != null) {
                                dataSetEntry.setY(Math.round(dataSetEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) dataSetEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                dataSetEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(dataSetEntry.getY())) {
                            entity.maxStepValue = Math.round(dataSetEntry.getY());
                            entity.maxStepX = dataSetEntry.getX();
                        }
                    }
                }
            }

            if (dataSetEntry != null) {
                if (Math.round(dataSetEntry.getY()) >= mGoalStepCount) {
                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                }
            }

            // Fixed divisor of 30 days; a 31-day month still divides by 30.
            entity.avgStepNum = entity.totalStepNum / 30;

            entity.completionRate = entity.completeGoalsDayCount * 1.0f * 100 / 30;

        } else if ("3".equals(mDataType)) {   //一年
            // Year mode makes month bars from the hourly rows, plus plain per-date entries at x -1
            // without info data. Those entries only count goal days and are never drawn.
            entity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
            SimpleDateFormat dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
            List<String> intervalDaysList = DateUtils.getDays(dateFormat.format(selectDateView.getStartCalendar().getTime()), dateFormat.format(selectDateView.getEndCalendar().getTime()));
            int intervalDaysSize = intervalDaysList.size() <= 0 ? 1 : intervalDaysList.size();
            entity.completeGoalsDayCount = 0;
            BarEntry dayEntry = null;
            String lastDayString = "";
            BarEntry monthEntry = null;
            String lastMonthString = "";
            for (int position = 0; position < hourRunDatas.size(); position++) {
                RunData stepItem = hourRunDatas.get(position);
                if (stepItem != null) {
                    String monthString = stepItem.getDate().substring(0, 7);
                    int stepCount = Integer.parseInt(stepItem.getStep());
                    if (stepCount > 0) {
                        double calorieValue;
                        double distanceValue;
                        try {
                            calorieValue = Double.parseDouble(stepItem.getCalorie());
                        } catch (Throwable throwable) {
                            calorieValue = Utils.calcConsumeBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }

                        try {
                            distanceValue = Double.parseDouble(stepItem.getDistance());
                        } catch (Throwable throwable) {
                            distanceValue = Utils.calcDistanceBySteps(mIsMale, mHeight, mWeight, stepCount, 0) / 1000.0;
                        }
                        if (!lastMonthString.equals(monthString)) {
                            StepInfoData stepInfoData = new StepInfoData(calorieValue, distanceValue);
                            monthEntry = new BarEntry(DateUtils.getMonths(selectDateView.getStartDate(), stepItem.getDate()).size() - 1, stepCount, stepInfoData);
                            entity.barEntries.add(monthEntry);
                            lastMonthString = monthString;
                        } else {
                            if (monthEntry != null) {
                                monthEntry.setY(Math.round(monthEntry.getY()) + stepCount);
                                StepInfoData infoData = (StepInfoData) monthEntry.getData();
                                if (infoData != null) {
                                    infoData.setCalorie(infoData.getCalorie() + calorieValue);
                                    infoData.setDistance(infoData.getDistance() + distanceValue);
                                }
                                monthEntry.setData(infoData);
                            }
                        }

                        entity.totalStepNum += stepCount;
                        entity.totalDistance += distanceValue;
                        entity.totalCalorie += calorieValue;

                        if (entity.maxStepValue < Math.round(monthEntry.getY())) {
                            entity.maxStepValue = Math.round(monthEntry.getY());
                            entity.maxStepX = monthEntry.getX();
                        }

                        String dayString = stepItem.getDate().substring(0, 10);
                        if (!lastDayString.equals(dayString)) {
                            if (dayEntry != null) {
                                if (Math.round(dayEntry.getY()) >= mGoalStepCount) {
                                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                                }
                            }
                            dayEntry = new BarEntry(-1, stepCount);
                            lastDayString = dayString;
                        } else {
                            if (dayEntry != null) {
                                dayEntry.setY(Math.round(dayEntry.getY()) + stepCount);
                            }
                        }
                    }
                }
            }

            // Tests the final date for the goal count.
            if (dayEntry != null) {
                if (Math.round(dayEntry.getY()) >= mGoalStepCount) {
                    entity.completeGoalsDayCount = entity.completeGoalsDayCount + 1;
                }
            }

            // Divides by the days in the selected range, never below 1.
            entity.avgStepNum = entity.totalStepNum / intervalDaysSize;
            entity.completionRate = entity.completeGoalsDayCount * 1.0f * 100 / intervalDaysSize;
        }

        // 检测步数数据
        checkStepData(entity);

        Collections.sort(entity.barEntries, new ChartDataComparator());
    }

    /**
     * 检测步数数据
     */
    private void checkStepData(StepReportEntity entity) {
        // 计算数据
        localCompute(entity);
        // Runs after the period fold, so average and rate are already set from the fold's totals;
        // localCompute then corrects only the totals. Negative values clamp to zero and the rate
        // to the range 0 to 100. A zero goal with steps gives infinity in day mode, which becomes
        // 100 here.
        if (entity.avgStepNum < 0) {
            entity.avgStepNum = 0;
        }

        if (entity.maxStepValue < 0) {
            entity.maxStepValue = 0;
        }

        // A negative x would point at the padding slot left of the first label; it is moved to 0
        // before highlightValue uses it.
        if (entity.maxStepX < 0) {
            entity.maxStepX = 0;
        }

        if (entity.completionRate < 0) {
            entity.completionRate = 0;
        } else if (entity.completionRate > 100) {
            entity.completionRate = 100;
        }
    }

    /**
     * 查询数据
     *
     * @param startDay 开始日期
     * @param endDay   结束日期
     */
    private void startQueryData(Calendar startDay, Calendar endDay) {
        // Disposes any query still running, so an older range's result can't overwrite the new
        // one; the dates go to the database as yyyy-MM-dd strings.
        mCompositeDisposable.clear();
        SimpleDateFormat dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
        final String startDateStr = dateFormat.format(startDay.getTime());
        final String endDateStr = dateFormat.format(endDay.getTime());

        Observable observable = Observable.create(new ObservableOnSubscribe<StepReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<StepReportEntity> emitter) throws Exception {
                // Runs on an IO thread: both queries, then the fold for the watch type. It emits
                // one entity, and an exception anywhere in here reaches onError.
                StepReportEntity entity = new StepReportEntity();
                entity.stepList = queryStepDataDB(startDateStr, endDateStr);
                // For watch types other than 3 this is null, and dealStepDataBle replaces it with
                // an empty list.
                entity.dayStepList = queryDayStepDataDBForMtk(startDateStr, endDateStr);
                if (mWatchType == 3) {
                    dealStepDataMtk(entity);
                } else {
                    dealStepDataBle(entity);
                }
                emitter.onNext(entity);
            }
        });

        Observer<StepReportEntity> observer = new Observer<StepReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeping the disposable lets the next startQueryData call or onDestroy cancel
                // this query.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(StepReportEntity entity) {
                // refreshUI redraws chart and rows; refreshContent then sets which views are
                // visible.
                refreshUI(entity);
                refreshContent(entity);

                Calendar currentCalendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
                String currentDateStr = simpleDateFormat.format(currentCalendar.getTime());

                // Compares today's yyyy-MM-dd date with the text SelectDateView shows, ignoring
                // case; only on a match is the total posted on EventBus as a StepDataEvent.
                String queryDateStr = selectDateView.getTvDate().getText().toString();
                // 如果是今天是当前选择的日期，告知界面刷新数据
                if (currentDateStr.equalsIgnoreCase(queryDateStr)) {
                    EventBus.getDefault().post(new MessageEvent.StepDataEvent(entity.totalStepNum));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors, including parse failures in the fold, are only logged, so the previous
                // chart and rows stay on screen.
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };

        // Subscribes on the IO scheduler and delivers on the main thread, where the chart and list
        // views may be touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 刷新页面内容
     *
     * @param entity
     */
    private void refreshContent(StepReportEntity entity) {
        // Both branches set the same state, so the chart and analysis card stay visible and the
        // no-data text stays hidden whether or not there are bars.
        if (entity.barEntries != null && entity.barEntries.size() > 0) {
            stepChart.setVisibility(View.VISIBLE);
            tvNoStepData.setVisibility(View.INVISIBLE);
            cvAnalysis.setVisibility(View.VISIBLE);
        } else {
            stepChart.setVisibility(View.VISIBLE);
            tvNoStepData.setVisibility(View.INVISIBLE);
            cvAnalysis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新界面
     *
     * @param entity
     */
    private void refreshUI(StepReportEntity entity) {
        // setChart configures axes and the label formatter before updateChart sets the scale and
        // the data; updateAnalysisUI then copies the entity's totals into the rows.
        setChart(entity);
        updateChart(entity, 1);
        updateAnalysisUI(entity);
    }

    /**
     * Result of one query, built on the IO thread and read on the main thread after emission. Only
     * updateChart changes it afterwards, by adding chart data sets.
     */
    private class StepReportEntity {

        /**
         * 完成目标天数
         */
        int completeGoalsDayCount;
        /**
         * 平均步数
         */
        int avgStepNum;

        /**
         * 完成率
         */
        float completionRate;

        /**
         * 所有步数
         */
        int totalStepNum;

        /**
         * 总距离
         */
        double totalDistance;

        /**
         * 总卡路里
         */
        double totalCalorie;

        /**
         * 最大步数（显示用）
         */
        int maxStepValue = 0;

        /**
         * 最大步数坐标（显示用）
         */
        float maxStepX = 0;

        /**
         * 总步数（日、月、年按天或者按月统计）
         */
        List<RunData> stepList;

        /**
         * 天步数数据
         */
        List<RunData> dayStepList;

        /**
         * 图表数据
         */
        List<IBarDataSet> dataSets;

        /**
         * 图表数据
         */
        List<BarEntry> barEntries;

        /**
         * 一天所有时间标签
         */
        List<String> dayLabels;

        /**
         * 一周所有时间标签
         */
        List<String> weekLabels;

        /**
         * 一月所有时间标签
         */
        List<String> monthLabels;

        /**
         * 一年所有时间标签
         */
        List<String> yearLabels;

        /**
         * The null checks always pass for a new object, so each instance gets its own empty lists
         * and 24 hour labels, "00:00" to "23:00".
         */
        public StepReportEntity() {
            if (stepList == null) {
                stepList = new ArrayList<>();
            }

            if (dayStepList == null) {
                dayStepList = new ArrayList<>();
            }

            if (dataSets == null) {
                dataSets = new ArrayList<>();
            }

            if (barEntries == null) {
                barEntries = new ArrayList<>();
            }

            if (dayLabels == null) {
                dayLabels = new ArrayList<>();
                // 初始化24个时间点
                for (int i = 0; i < 24; i++) {
                    dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i));
                }
            }

            if (weekLabels == null) {
                weekLabels = new ArrayList<>();
            }

            if (monthLabels == null) {
                monthLabels = new ArrayList<>();
            }

            if (yearLabels == null) {
                yearLabels = new ArrayList<>();
            }
        }
    }

    /**
     * Orders entries by x ascending; equal x values keep their order because Collections.sort is
     * stable.
     */
    private class ChartDataComparator implements Comparator<Entry> {
        @Override
        public int compare(Entry entry1, Entry entry2) {
            if (entry1.getX() > entry2.getX()) {
                return 1;
            } else if (entry1.getX() < entry2.getX()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private void sendEmptyMessageDelayed(int id, long delay) {
        // Takes a message from the pool and posts it to the main-looper handler after the delay.
        Message msg = Message.obtain();
        msg.what = id;
        mHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all messages keeps a pending animation message from touching views after
        // destruction; clearing the disposables cancels an unfinished query.
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.clear();
    }

    /**
     * 运动结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPedometerData(MessageEvent.PedometerData pedometerData) {
       // Reruns the query for the range shown when a pedometer event arrives; MAIN_ORDERED queues
       // it on the main thread instead of running it inside the post call.
       startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    /**
     * 同步步数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayStepHistorySynced(MessageEvent.TodayStepHistorySynced event) {
        // Same refresh after today's step history is synced; MAIN runs it at once when the event
        // is posted from the main thread.
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMtkPedometerData(MessageEvent.MtkPedometerData pedometerData) {
        // Same refresh for the MTK pedometer event, queued on the main thread.
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }
}

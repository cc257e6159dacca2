/*
 * Shows sleep statistics for a chosen date range in one of four modes, picked by the "TYPE_DATA"
 * argument: a single night drawn in SleepChartView, or stacked bar charts over seven days, thirty
 * days or twelve months. The first lazy load and each date change from SelectDateView pass copied
 * calendars to initSleepData. initSleepData has judgmentSleepData reset and refill the shared
 * totals, bar entries and labels from getOneDayData. refreshUI then averages those totals over the
 * days that have data and pushes them into the analysis list, the score card and the chart.
 * initData, initView and initEvent must run in that order before any load.
 */
package com.valbelia.fundo.btnotification.newui3.sleep;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.obvelio.utils.Log;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.dialog.TipsDialog;
import com.valbelia.fundo.entity.AnalysisEntity;
import com.valbelia.fundo.view.NoScrollListView;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.fundo.view.SleepChartView;
import com.valbelia.fundo.view.SleepMarkerView;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.SleepDataDao;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 睡眠统计界面Fragment
 */
public class SleepStatisticsFragmentUI3 extends MyLazyFragment  {
    private static final String TAG = SleepStatisticsFragmentUI3.class.getSimpleName();

    /**
     * These four strings serve two roles: they match the sleep type stored on each SleepData row,
     * and as dataType they pick the view mode ("0" one night, "1" seven days, "2" thirty days, "3"
     * monthly bars).
     */
    public static final String SLEEP_TYPE_AWAKE = "0";//清醒数据类型
    public static final String SLEEP_TYPE_LIGHT = "1";//浅睡数据类型
    public static final String SLEEP_TYPE_DEEP = "2";//深睡数据类型
    public static final String SLEEP_TYPE_RAPID_EYE_MOVEMENT = "3";//快速眼动

    /**
     * Message code handled by mHandler to start the content entrance animation.
     */
    private static final int MSG_SHOW_CONTENT = 10;

    /**
     * Parses and formats the Date column used in the database query in getOneDayData.
     */
    private static final SimpleDateFormat sdfWithoutTime = Utils.setSimpleDateFormat("yyyy-MM-dd");//不带时分秒的格式
    /**
     * Format of the SleepData start and end time strings; every parse of those fields in this
     * class goes through it.
     */
    private static final SimpleDateFormat sdfWithTime = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");//带时分秒的格式
    /**
     * Day labels for the seven- and thirty-day bars.
     */
    private static final SimpleDateFormat sdfMd = Utils.setSimpleDateFormat("M/d");
    private static final SimpleDateFormat sdfM = Utils.setSimpleDateFormat("M");
    /**
     * Clock times shown in the text for a tapped segment.
     */
    private static final SimpleDateFormat sdfHHmm = Utils.setSimpleDateFormat("HH:mm");

    private FrameLayout flContent;
    private LinearLayout llContent;
    private SelectDateView selectDateView;
    private SleepChartView sleepChartView;
    private TextView tvNoData;
    private TextView tvSelect;
    private BarChart barChart;
    private LinearLayout llSleepTypeLegend;
    private LinearLayout llRapidEyeMovementIndicator;
    private RelativeLayout rlDayChartContent;
    private CardView cvAnalysis;
    private NoScrollListView lvAnalysis;
    private LinearLayout llSleepScore;
    private TextView tvSleepScore;
    private TextView tvSleepComment;

    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;

    private ImageView ivInfoAnalysis;
    private TextView tvInfoAnalysis;
    private ImageView ivInfoAppendAnalysis;

    /**
     * Obtained lazily in judgmentSleepData and handed on to getOneDayData.
     */
    private DBHelper db;
    /**
     * Walks day by day through the range in the multi-day modes; it is cloned from the end date so
     * the caller's calendar is not moved by the iteration.
     */
    private Calendar iterCalendar;//用来迭代时间
    /**
     * Segments of the single night in mode "0"; they are fed to SleepChartView and read for the
     * start time used in the score comment.
     */
    private ArrayList<SleepData> sleepDataForDay = new ArrayList<>(); //每天的睡眠数据
    /**
     * One stacked entry per bar, with x equal to its position; sleepBarEntryTitleList holds the
     * label for the same position, so both lists must grow together.
     */
    private final ArrayList<BarEntry> sleepBarEntryList = new ArrayList<>();
    private final ArrayList<String> sleepBarEntryTitleList = new ArrayList<>();
    private SleepAnalysisListAdapter analysisListAdapter;
    /**
     * Fixed set of analysis rows, built once in initData and updated in place;
     * showAnalysisEntities is the subset handed to the adapter.
     */
    private List<AnalysisEntity> allAnalysisEntities;
    private List<AnalysisEntity> showAnalysisEntities;
    /**
     * Set on each lazy load and cleared by mHandler, so the entrance animation runs at most once
     * per load.
     */
    boolean mIsNeedShowAnimation;//是否需要显示开场动画

    /**
     * Stays empty when there are no arguments; an empty mode matches no case in judgmentSleepData,
     * so no data is collected.
     */
    private String dataType = "";//数据类型

    /**
     * Range-wide totals in minutes, reset at the start of every judgmentSleepData call and divided
     * by validCount in refreshUI.
     */
    private float deepSleepPerDay = 0;//深睡累计时间
    private float lightSleepPerDay = 0;//浅睡累计时间
    private float rapidEyeMovementPerDay = 0;//快速眼动累计时间
    /**
     * Counts awake segments, not minutes; refreshUI turns it into a rounded average per day with
     * data.
     */
    private int awakeTimePerDay = 0;//清醒的次数

    /**
     * Number of days in the range that returned at least one segment; refreshUI divides by it and
     * shows the no-data state when it is zero.
     */
    int validCount = 0;//有效数据的数量

    public static SleepStatisticsFragmentUI3 newInstance() {
        return new SleepStatisticsFragmentUI3();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Must be read here, before onCreateViewLazy, because initData picks titles from it
            // and initView passes it to SelectDateView.
            dataType = bundle.getString("TYPE_DATA");
        }
    }

    @Override
    protected void onCreateViewLazy(@Nullable Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.ui3_fragment_sleep);

        // Order matters: initData builds the analysis entities that the adapter in initView wraps,
        // and initEvent attaches listeners to views that initView looks up.
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Posting with zero delay queues the animation behind the current main-thread work, so the
        // data below is loaded and bound first.
        mIsNeedShowAnimation = true;
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);

        // Copies are passed because judgmentSleepData changes fields on the calendars it receives;
        // passing SelectDateView's own instances would shift its selection.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar =  Calendar.getInstance();
        startCalendar.setTimeInMillis(selectDateView.getStartCalendar().getTimeInMillis());
        endCalendar.setTimeInMillis(selectDateView.getEndCalendar().getTimeInMillis());

        initSleepData(startCalendar, endCalendar);
    }

    /**
     * 获取配置信息
     *
     * @param configs 配置信息
     * @return 返回配置信息map
     */
    private Map<Integer, Boolean> getConfigMap(boolean[] configs) {
        // LinkedHashMap keeps TYPES order, which becomes the row order in the analysis list. Flags
        // beyond the length of TYPES are ignored, and null configs give an empty map.
        Map<Integer, Boolean> configMap = new LinkedHashMap<>();
        if (configs != null) {
            for (int i = 0; i < configs.length; i++) {
                if (i >= SleepAnalysisListAdapter.TYPES.length) {
                    break;
                }
                configMap.put(SleepAnalysisListAdapter.TYPES[i], configs[i]);
            }
        }

        return configMap;
    }

    /**
     * 根据配置信息获取展示信息
     *
     * @param configMap 配置信息
     * @return 返回展示信息
     */
    private List<AnalysisEntity> getShowDatas(Map<Integer, Boolean> configMap) {
        // Adds one entity per enabled flag, in map order; each entity is whatever
        // getItemByItemType finds, which is null when no row matches.
        List<AnalysisEntity> entities = new ArrayList<>();

        if (configMap != null) {
            for (Map.Entry<Integer, Boolean> entry : configMap.entrySet()) {
                if (entry != null && entry.getValue()) {
                    AnalysisEntity entity = getItemByItemType(entry.getKey());
                    entities.add(entity);
                }
            }
        }

        return entities;
    }

    /**
     * 根据itemType获取AnalysisEntity
     *
     * @param itemType item类型
     * @return 返回AnalysisEntity，找不到时返回null
     */
    private AnalysisEntity getItemByItemType(int itemType) {
        // Linear search that returns the first entity whose analysisType equals itemType.
        if (allAnalysisEntities != null) {
            for (int i = 0; i < allAnalysisEntities.size(); i++) {
                AnalysisEntity entity = allAnalysisEntities.get(i);
                if (entity != null && entity.analysisType() == itemType) {
                    return entity;
                }
            }
        }

        return null;
    }

    /**
     * 根据选择日期初始化睡眠数据
     *
     * @param startCalendar 开始日期
     * @param endCalendar 结束日期
     */
    private void initSleepData(Calendar startCalendar, Calendar endCalendar) {
        // Collection must finish before refreshUI, which reads the totals, validCount and bar
        // lists that it fills.
        judgmentSleepData(startCalendar, endCalendar);
        refreshUI();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Lists are created only if absent, so the entity objects keep their identity; the adapter
        // and later updates share them.
        if (allAnalysisEntities == null) {
            allAnalysisEntities = new ArrayList<>();
        }
        if (showAnalysisEntities == null) {
            showAnalysisEntities = new ArrayList<>();
        }

        // Titles are indexed by position in TYPES, so TYPES must not exceed five entries.
        String[] titles = new String[5];
        titles[0] = getResources().getString(R.string.total_duration);
        titles[1] = getResources().getString(R.string.sleep_statistics_light_sleep);
        titles[2] = getResources().getString(R.string.sleep_statistics_deep_sleep);
        titles[3] = getResources().getString(R.string.sleep_statistics_awake);
        titles[4] = getResources().getString(R.string.sleep_statistics_rapid_eye_movement);

        String[] titlesAverage = new String[5];
        titlesAverage[0] = getResources().getString(R.string.sleep_statistics_total_sleep_daily);
        titlesAverage[1] = getResources().getString(R.string.sleep_statistics_light_sleep_daily);
        titlesAverage[2] = getResources().getString(R.string.sleep_statistics_deep_sleep_daily);
        titlesAverage[3] = getResources().getString(R.string.sleep_statistics_awake_daily);
        titlesAverage[4] = getResources().getString(R.string.sleep_statistics_rapid_eye_movement_daily);

        for (int i = 0; i < SleepAnalysisListAdapter.TYPES.length; i++){
            AnalysisEntity entity = new AnalysisEntity();
            entity.id = i;
            entity.analysisType = SleepAnalysisListAdapter.TYPES[i];
            // Mode "0" shows totals for the night; every other mode, including an empty one, shows
            // per-day averages.
            if (SleepStatisticsFragmentUI3.SLEEP_TYPE_AWAKE.equals(dataType)) {  //根据不同的数据类别显示不同标题
                entity.name = titles[i];
            } else {
                entity.name = titlesAverage[i];
            }

            // Positions 0, 1, 2 and 4 are durations shown as hours plus minutes; position 3 holds
            // the awake count as a single value with its own unit.
            if (i == 0 || i == 1 || i == 2 || i == 4) {
                entity.value = "0";
                entity.unit = getResources().getString(R.string.hour);
                entity.valueAppend = "0";
                entity.unitAppend = getResources().getString(R.string.minute);
            } else {
                entity.value = "0";
                entity.unit = getResources().getString(R.string.detailed_second);
            }

            allAnalysisEntities.add(entity);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        sleepChartView = (SleepChartView) findViewById(R.id.scv_sleep);
        rlDayChartContent = (RelativeLayout) findViewById(R.id.rl_day_chart_content);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        barChart = (BarChart) findViewById(R.id.bc_sleep);
        llSleepTypeLegend = (LinearLayout) findViewById(R.id.sleep_type_legend);
        llRapidEyeMovementIndicator = (LinearLayout) findViewById(R.id.ll_rapid_eye_movement_indicator);
        cvAnalysis = (CardView) findViewById(R.id.cv_analysis);
        lvAnalysis = (NoScrollListView) findViewById(R.id.lv_analysis);
        llSleepScore = (LinearLayout) findViewById(R.id.ll_sleep_score);
        tvSleepScore = (TextView) findViewById(R.id.tv_sleep_score);
        tvSleepComment = (TextView) findViewById(R.id.tv_sleep_comment);

        selectDateView.setDataType(dataType);

        View subTitleChart = findViewById(R.id.sub_title_chart);
        ivInfoChart = (ImageView) subTitleChart.findViewById(R.id.iv_info);
        tvInfoChart = (TextView) subTitleChart.findViewById(R.id.tv_info);
        ivInfoAppendChart = (ImageView) subTitleChart.findViewById(R.id.iv_info_append);

        View subTitleAnalysis = findViewById(R.id.sub_title_analysis);
        ivInfoAnalysis = (ImageView) subTitleAnalysis.findViewById(R.id.iv_info);
        tvInfoAnalysis = (TextView) subTitleAnalysis.findViewById(R.id.tv_info);
        ivInfoAppendAnalysis = (ImageView) subTitleAnalysis.findViewById(R.id.iv_info_append);

        // Reads the themed arrow color, falling back to white when the theme does not set it, and
        // recycles the TypedArray right after use.
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[] {R.attr.style_sleep_detail_arrow_color});
        if (typedArray != null) {
            int defaultColor = Color.parseColor("#ffffff");
            int resourceId = typedArray.getColor(0, defaultColor);
            selectDateView.setArrowColor(resourceId);
            typedArray.recycle();
        }

        // The adapter starts with all entities; updateAnalysisUI later swaps in the filtered list.
        analysisListAdapter = new SleepAnalysisListAdapter(getActivity(), allAnalysisEntities);
        lvAnalysis.setAdapter(analysisListAdapter);

        ivInfoChart.setImageResource(R.drawable.icon_sleep_details);
        tvInfoChart.setText(R.string.everyday_sleep);
        ivInfoAppendChart.setImageResource(R.drawable.btn_tips_text);
        ivInfoAppendChart.setVisibility(View.VISIBLE);
        ivInfoAnalysis.setImageResource(R.drawable.icon_sleep_analyse);
        tvInfoAnalysis.setText(R.string.analysis);

        //图表样式定制
        barChart.getXAxis().setDrawAxisLine(false);
        // Only the x axis stays visible, with its labels drawn inside at the bottom; both y axes,
        // the legend and the description are hidden.
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setEnabled(false);

        barChart.getDescription().setEnabled(false);
        barChart.getDescription().setText("");
        barChart.getLegend().setEnabled(false);
        // Touch starts off; animatorListener turns it back on when the entrance animation ends or
        // is cancelled.
        barChart.setTouchEnabled(false);            //不让进行触摸
        barChart.setDragEnabled(false);             //不让水平拖动
        barChart.setScaleEnabled(false);            //不让进行缩放
        barChart.setPinchZoom(false);               //不让手势缩放
        barChart.setDoubleTapToZoomEnabled(false);  //不让双击缩放

        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        barChart.getXAxis().setTextColor(getResources().getColor(R.color.sleep_chart_x_label_color));
        barChart.getXAxis().setDrawLabels(true);
        barChart.getXAxis().setEnabled(true);

        setGradientBg(flContent, new int[] {getResources().getColor(R.color.sleep_detail_bg_start_color_health_card),
                getResources().getColor(R.color.sleep_detail_bg_end_color_health_card)});
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Both arrows run the same path: copy the new range and reload, since judgmentSleepData
        // writes to the calendars it is given.
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View v, Calendar startDate, Calendar endCalendar) {
                PtrCLog.d("onLastClick start date=" + startDate + ",end date=" + endCalendar);
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar1 =  Calendar.getInstance();
                startCalendar.setTimeInMillis(startDate.getTimeInMillis());
                endCalendar1.setTimeInMillis(endCalendar.getTimeInMillis());

                initSleepData(startCalendar, endCalendar1);
            }

            @Override
            public void onNextClick(View v, Calendar startDate, Calendar endCalendar) {
                PtrCLog.d("onNextClick start date=" + startDate + ",end date=" + endCalendar);
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar1 =  Calendar.getInstance();
                startCalendar.setTimeInMillis(startDate.getTimeInMillis());
                endCalendar1.setTimeInMillis(endCalendar.getTimeInMillis());

                initSleepData(startCalendar, endCalendar1);
            }
        });

        // The tip icon beside the chart title opens the explanatory dialog.
        ivInfoAppendChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHealthCardTipsDialog();
            }
        });

        // Tapping a segment in the one-night chart shows its time span, type and length above the
        // chart; clearing the selection hides that line.
        sleepChartView.setOnValueSelectListener(new SleepChartView.OnValueSelectListener() {
            @Override
            public void onValueSelected(SleepData sleepData) {
                int minutes = getSleepMin(sleepData);
                int type = sleepChartView.getSleepType(sleepData);
                String period = getSleepPeriodString(sleepData);
                String typeStr = getSleepTypeString(type);

                // isHour is false, so the length appears as total minutes, e.g. 75 rather than 1
                // hour 15.
                SpannableStringBuilder spanStr = formatValue(period, typeStr, minutes, false);
                tvSelect.setText(spanStr);
                tvSelect.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected() {
                tvSelect.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog receives the tip's string resource id under "KEY_TIPS" and is shown through the
     * activity's fragment manager.
     */
    private void showHealthCardTipsDialog() {
        TipsDialog dialog = new TipsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TIPS", R.string.health_card_sleep_tips);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), "health card");
    }

    /**
     * 根据选择日期获取数据库数据
     */
    private void judgmentSleepData(Calendar startCalendar, Calendar endCalendar) {
        // The database helper is fetched once and reused on later calls.
        if (db == null) db = DBHelper.getInstance(getActivity());
        String macAddress = "";
        String showMac = SharedPreUtil.readPre(getActivity(), "USER", "SHOWMAC");
        if (showMac.equals("")) {
            macAddress = SharedPreUtil.readPre(getActivity(), "USER", "MAC");
        } else {
            macAddress = showMac;
        }

        //以昨晚21点到当日上午9点为准
        startCalendar.set(Calendar.HOUR,21);
        startCalendar.set(Calendar.SECOND,0);
        endCalendar.set(Calendar.HOUR,9);
        endCalendar.set(Calendar.SECOND,0);
        Calendar startCalendarCopy = (Calendar) startCalendar.clone();
        Calendar endCalendarCopy = (Calendar) endCalendar.clone();

        // Every call starts from zero, so moving between ranges never carries totals, counts or
        // bars over from the previous range.
        lightSleepPerDay = 0;
        deepSleepPerDay = 0;
        awakeTimePerDay = 0;
        rapidEyeMovementPerDay = 0;
        validCount = 0;
        sleepDataForDay.clear();
        sleepBarEntryList.clear();
        sleepBarEntryTitleList.clear();

        // Modes "1" and "2" share the daily loop and differ only in how far back it starts; mode
        // "3" groups days into months.
        switch(dataType) {
            case SLEEP_TYPE_AWAKE:
                // One night is keyed by the end date. Totals sum segment lengths in minutes, while
                // awake segments only add to the count.
                List<SleepData> sleepData = getOneDayData(getActivity(), db, endCalendar);
                if (sleepData.size() > 0) {
                    validCount++;
                }
                sleepDataForDay.addAll(sleepData);
                for (SleepData data : sleepData) {
                    try {
                        // A row whose length fails to parse is skipped, and the remaining rows
                        // still count.
                        switch (data.getSleeptype()) {
                            case SLEEP_TYPE_AWAKE:
                                awakeTimePerDay++;
                                break;
                            case SLEEP_TYPE_LIGHT:
                                lightSleepPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                break;
                            case SLEEP_TYPE_DEEP:
                                deepSleepPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                break;
                            case SLEEP_TYPE_RAPID_EYE_MOVEMENT:
                                rapidEyeMovementPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                break;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SLEEP_TYPE_LIGHT:
            case SLEEP_TYPE_DEEP:
                int barEntryCount = 0;//图表坐标位置
                // Walking from end minus 6 days up to and including the end date gives 7
                // iterations; minus 29 gives 30.
                iterCalendar = (Calendar)endCalendar.clone();
                if (dataType.equals(SLEEP_TYPE_LIGHT)) {
                    iterCalendar.add(Calendar.DATE, -6);//近一周, 只取前7天的数据，-6表示把原日期换成前7天
                } else {
                    iterCalendar.add(Calendar.DATE, -29);//近一月, 只取前30天的数据
                }
                while (iterCalendar.compareTo(endCalendar)<=0) {
                    // These per-day ints shadow the fields. The compound += casts each running sum
                    // back to int, so day totals are whole minutes. Awake minutes here come from
                    // getSleepMin, while this.awakeTimePerDay counts segments.
                    int awakeTimePerDay = 0; //每天的清醒时间
                    int lightSleepPerDay = 0; //每天浅睡部分
                    int deepSleepPerDay = 0; //每天深睡部分
                    int rapidEyeMovementPerDay = 0;//每天快速眼动

                    List<SleepData> list = getOneDayData(getActivity(), db, iterCalendar);
                    if (list.size()>0) {
                        validCount++;
                    }
                    for (SleepData data : list) {
                        try {
                            switch (data.getSleeptype()) {
                                case SLEEP_TYPE_AWAKE:
                                    this.awakeTimePerDay++;
                                    awakeTimePerDay+=getSleepMin(data);
                                    break;
                                case SLEEP_TYPE_LIGHT:
                                    lightSleepPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                    break;
                                case SLEEP_TYPE_DEEP:
                                    deepSleepPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                    break;
                                case SLEEP_TYPE_RAPID_EYE_MOVEMENT:
                                    rapidEyeMovementPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                    break;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // When a day has no deep, light or awake minutes, a fifth stack value of 10
                    // draws a short bar in the blank color as a marker placeholder.
                    int emptyMarker = 0;
                    if (deepSleepPerDay == 0 && lightSleepPerDay == 0 && awakeTimePerDay == 0) {
                        emptyMarker = 10; //Marker占位
                    }
                    // Stack order deep, light, rapid eye movement, awake, placeholder must match
                    // the five colors set in refreshUI.
                    sleepBarEntryList.add(new BarEntry(barEntryCount++, new float[]{deepSleepPerDay, lightSleepPerDay, rapidEyeMovementPerDay, awakeTimePerDay, emptyMarker}));
                    // The label is the day as M/d, added at the same index as its entry.
                    if (!sleepBarEntryList.contains(sdfMd.format(iterCalendar.getTime()))) {
                        sleepBarEntryTitleList.add(sdfMd.format(iterCalendar.getTime()));
                    }
                    // Day totals are folded into the range totals that refreshUI averages.
                    this.lightSleepPerDay += lightSleepPerDay;
                    this.deepSleepPerDay += deepSleepPerDay;
                    this.rapidEyeMovementPerDay += rapidEyeMovementPerDay;
                    iterCalendar.add(Calendar.DATE, 1);
                }
                break;
            case SLEEP_TYPE_RAPID_EYE_MOVEMENT:
                // Start is the first day of the month eleven months before the end month. E.g.
                // with the end on the 15th of month M, the bars cover months M-11 through M, 12 in
                // total, the last one only up to the 15th.
                iterCalendar = (Calendar)endCalendar.clone();
                iterCalendar.add(Calendar.YEAR, -1);
                iterCalendar.add(Calendar.MONTH, 1);
                iterCalendar.set(Calendar.DAY_OF_MONTH, 1);

                List<SleepData> sleepDataList = new ArrayList<>();
                int endMonth = endCalendar.get(Calendar.MONTH);
                int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                int barEntryCounter = 0;
                while (iterCalendar.compareTo(endCalendar)<=0) {
                    int monthBegin = iterCalendar.get(Calendar.MONTH);
                    sleepDataList.clear();
                    // Gathers one calendar month of days, stopping early in the end month after
                    // the end day; validCount still counts days, so the averages are per day with
                    // data, not per month.
                    while (iterCalendar.get(Calendar.MONTH) == monthBegin) {
                        if ((endMonth == iterCalendar.get(Calendar.MONTH) && endDay<iterCalendar.get(Calendar.DAY_OF_MONTH))) {
                            break;
                        }
                        List<SleepData> sleepDataEveryDay = getOneDayData(getActivity(), db, iterCalendar);
                        if (sleepDataEveryDay.size() != 0) {
                            validCount++;
                        }
                        sleepDataList.addAll(sleepDataEveryDay);
                        iterCalendar.add(Calendar.DATE, 1);
                    }

                    //先清零
                    int awakeTimePerDay = 0; //每月的清醒时间
                    int lightSleepPerDay = 0; //每月浅睡部分
                    int deepSleepPerDay = 0; //每月深睡部分
                    int rapidEyeMovementPerDay = 0;//每月快速眼动
                    for (SleepData data : sleepDataList) {
                        try {
                            switch (data.getSleeptype()) {
                                case SLEEP_TYPE_AWAKE:
                                    this.awakeTimePerDay++;
                                    awakeTimePerDay+=getSleepMin(data);
                                    break;
                                case SLEEP_TYPE_LIGHT:
                                    lightSleepPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                    break;
                                case SLEEP_TYPE_DEEP:
                                    deepSleepPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                    break;
                                case SLEEP_TYPE_RAPID_EYE_MOVEMENT:
                                    rapidEyeMovementPerDay +=(Long.parseLong(data.getSleepmillisecond()) / 1000.0 / 60.0);
                                    break;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int emptyMarker = 0;
                    if (deepSleepPerDay == 0 && lightSleepPerDay == 0 && awakeTimePerDay == 0) {
                        emptyMarker = 10; //Marker占位
                    }
                    sleepBarEntryList.add(new BarEntry(barEntryCounter++, new float[]{deepSleepPerDay, lightSleepPerDay, rapidEyeMovementPerDay, awakeTimePerDay, emptyMarker}));
                    // The label is the month number 1 to 12, since Calendar months start at 0.
                    if (!sleepBarEntryList.contains(String.valueOf(monthBegin + 1))) {
                        sleepBarEntryTitleList.add(String.valueOf(monthBegin + 1));
                    }

                    this.lightSleepPerDay += lightSleepPerDay;
                    this.deepSleepPerDay += deepSleepPerDay;
                    this.rapidEyeMovementPerDay += rapidEyeMovementPerDay;
                }
                break;
        }
    }

    /**
     * 根据深睡时间与睡眠时间更新睡眠得分
     *
     * @param sleepTimePerDay 每天睡眠时间
     * @param deepSleepPerDay 每天深睡时间
     */
    private void updateSleepScore(int sleepTimePerDay, int deepSleepPerDay) {
        // The score card exists only in single-night mode; other modes hide it.
        if (SLEEP_TYPE_AWAKE.equals(dataType)) {
            llSleepScore.setVisibility(View.VISIBLE);
            tvSleepComment.setGravity(Gravity.START);
            // SleepScore turns total and deep minutes into a score; a score of 0 or below shows
            // "--".
            int sleepScore = SleepScore.getScore(sleepTimePerDay, deepSleepPerDay);

            Log.d(TAG, "sleepScore=" + sleepScore);

            if (sleepScore > 0) {
                tvSleepScore.setText(String.valueOf(sleepScore));
            }else {
                tvSleepScore.setText("--");
            }

            // Start of the night's first segment, passed to the comment builder; it stays null
            // without data or when the time fails to parse.
            Calendar calendar = null;
            if (sleepDataForDay != null && sleepDataForDay.size() > 0) {
                SleepData data = sleepDataForDay.get(0);
                if (data != null) {
                    String startTime = data.getStarttimes();
                    if (!TextUtils.isEmpty(startTime)) {
                        try {
                            Date date = sdfWithTime.parse(startTime);
                            calendar = Calendar.getInstance();
                            calendar.setTime(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            SpannableStringBuilder sb = SleepScore.getSleepComment(getActivity(), sleepTimePerDay, deepSleepPerDay, sleepScore, calendar);
            tvSleepComment.setText(sb);

            // An empty comment is replaced by a centered placeholder text.
            if (TextUtils.isEmpty(tvSleepComment.getText().toString())) {
                tvSleepComment.setGravity(Gravity.CENTER);
                tvSleepComment.setText(R.string.no_content);
            }
        }else {
            llSleepScore.setVisibility(View.GONE);
        }
    }

    /**
     * 根据分析数据更新界面
     */
    private void updateAnalysisUI(int[] analysisValue) {
        // Values are written into the shared entities only when the array holds one value per
        // entity; positions follow initData.
        if (allAnalysisEntities != null && analysisValue.length >= allAnalysisEntities.size()) {
            for (int i = 0; i < allAnalysisEntities.size(); i++) {
                AnalysisEntity entity = allAnalysisEntities.get(i);
                if (entity != null) {
                    if (i == 0 || i == 1 || i == 2 || i == 4) {
                        if (analysisValue[i] > 0 ) {
                            // The integer division happens before the float conversion, so 135
                            // minutes gives value "2" and valueAppend "15".
                            float hour = analysisValue[i] / 60;
                            float minute = analysisValue[i] % 60;
                            entity.value = String.valueOf((int) hour);
                            entity.valueAppend = String.valueOf((int) minute);
                        }else {
                            entity.value = "0";
                            entity.valueAppend = "0";
                        }
                    }else {
                        // Position 3 is the awake count and is shown as is.
                        if (analysisValue[i] > 0) {
                            entity.value = String.valueOf(analysisValue[i]);
                        }else {
                            entity.value = "0";
                        }
                    }
                }
            }
        }

        // The first four rows are always listed; the rapid eye movement row appears only with a
        // positive value. analysisValue must hold at least five items.
        boolean[] configs = new boolean[] {true, true, true, true, (analysisValue[4] > 0)};
        showAnalysisEntities = getShowDatas(getConfigMap(configs));

        // notifyDataSetChanged redraws the list with the new subset.
        analysisListAdapter.setDatas(showAnalysisEntities);
        analysisListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置点击弹出MarkView
     */
    private void setMarkerView(){
        // A new marker is attached on every refresh and bound to barChart for its placement.
        SleepMarkerView mv = new SleepMarkerView(getActivity());
        mv.setChartView(barChart);
        barChart.setMarker(mv);
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        setMarkerView();

        // All chart views start hidden and the rapid eye movement legend visible; the branches
        // below show what applies.
        barChart.setVisibility(View.GONE);
        sleepChartView.setVisibility(View.GONE);
        rlDayChartContent.setVisibility(View.GONE);
        llRapidEyeMovementIndicator.setVisibility(View.VISIBLE);

        // No day in the range had data: the analysis rows and score are zeroed, and neither the
        // legend nor a chart is shown.
        if (validCount <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
            llSleepTypeLegend.setVisibility(View.GONE);
            cvAnalysis.setVisibility(View.VISIBLE);
            int[] analysisValue = new int[] {0, 0, 0, 0, 0};
            updateAnalysisUI(analysisValue);
            updateSleepScore(0, 0);
        } else {
            tvNoData.setVisibility(View.GONE);
            llSleepTypeLegend.setVisibility(View.VISIBLE);
            cvAnalysis.setVisibility(View.VISIBLE);
            int sleepPerDay = 0;
            int deepSleepPerDay = 0;
            int lightSleepPerDay = 0;
            int awakePerDay = 0;
            int rapidEyeMovementPerDay = 0;
            //按有效天数求平均值
            if (validCount !=0)
                sleepPerDay = (int) ((this.deepSleepPerDay+this.lightSleepPerDay+this.rapidEyeMovementPerDay)/validCount);
            if (validCount !=0)
                lightSleepPerDay = Math.round(this.lightSleepPerDay/validCount);
            if (validCount !=0)
                deepSleepPerDay = Math.round(this.deepSleepPerDay/validCount);
            if (validCount !=0)
                awakePerDay = (int) Math.round(awakeTimePerDay/(double)validCount);//可能会有小数点
            if (validCount !=0)
                rapidEyeMovementPerDay = Math.round(this.rapidEyeMovementPerDay/(float)validCount);

            // Order matches TYPES and the entity positions built in initData.
            int[] analysisValue = new int[] {sleepPerDay, lightSleepPerDay, deepSleepPerDay, awakePerDay,rapidEyeMovementPerDay};

            updateAnalysisUI(analysisValue);
            updateSleepScore(sleepPerDay, deepSleepPerDay);

            // Single-night mode draws its segments in SleepChartView and returns before any bars
            // are built.
            if (SLEEP_TYPE_AWAKE.equals(dataType)) {
                sleepChartView.setVisibility(View.VISIBLE);
                rlDayChartContent.setVisibility(View.VISIBLE);
                sleepChartView.updateDataAndRefresh(sleepDataForDay);
                if (rapidEyeMovementPerDay <= 0) {
                    llRapidEyeMovementIndicator.setVisibility(View.GONE);
                }
                return;
            }

            // The five colors map in order onto the five stack values of each BarEntry.
            BarDataSet sleepBarDataSet = new BarDataSet(sleepBarEntryList, "");
            sleepBarDataSet.setColors(getResources().getColor(R.color.color_deep_sleep), getResources().getColor(R.color.color_light_sleep),
                    getResources().getColor(R.color.color_rapid_eye_movement),
                    getResources().getColor(R.color.color_awake),getResources().getColor(R.color.color_sleep_blank)); //不同睡眠类型的颜色
            BarData barData = new BarData(sleepBarDataSet);
            barData.setDrawValues(false);//不在柱子上显示每个柱的y值
            barData.setHighlightEnabled(true);//启动点柱后高亮

            // Seven-day and monthly modes label every bar from the title list.
            if (SLEEP_TYPE_LIGHT.equals(dataType) || SLEEP_TYPE_RAPID_EYE_MOVEMENT.equals(dataType)) {
                barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(sleepBarEntryTitleList));
            }else {
                // Thirty-day mode labels only the first, middle and last bar; with 30 bars those
                // are indexes 0, 15 and 29.
                barChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int) value;
                        if (index == 0 || index == sleepBarEntryList.size() / 2 || index == sleepBarEntryList.size() - 1) {
                            return sleepBarEntryTitleList.get(index);
                        }

                        return "";
                    }
                });
            }

            barChart.setVisibility(View.VISIBLE);
            // The label count equals the bar count, so each index gets a formatter call.
            barChart.getXAxis().setLabelCount(sleepBarEntryTitleList.size());
            barChart.setData(barData);
            barChart.invalidate();
            if (rapidEyeMovementPerDay <= 0) {
                llRapidEyeMovementIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取睡眠时间
     *
     * @param data 睡眠数据
     * @return 返回分钟数
     */
    private int getSleepMin(SleepData data) {
        // Minutes between start and end, truncated: 23:10:30 to 23:55:00 is 44.5 minutes and gives
        // 44. Returns 0 when either time fails to parse.
        int min = 0;
        try {
            Date endDate = sdfWithTime.parse(data.getEndTime());
            Date startDate = sdfWithTime.parse(data.getStarttimes());

            long millis = endDate.getTime() - startDate.getTime();
            min = (int) (millis / 1000 / 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * 获取一天的睡眠数据
     *
     * @param context 上下文
     * @param db 数据库
     * @param calendar 日期
     *
     * @return 返回睡眠数据
     */
    public static List<SleepData> getOneDayData(Context context, DBHelper db, Calendar calendar) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // The window runs from 21:00 the day before to 21:00 on the given day, 24 hours in all;
        // Date.setHours works in the default time zone.
        Date date = new Date(calendar.getTimeInMillis());
        date.setHours(21);
        date.setMinutes(0);
        date.setSeconds(0);
        Date beginDate = new Date(date.getTime() - (24 * 3600000));
        if (db == null) db = DBHelper.getInstance(context);

        // The device address comes from SHOWMAC when it is set and from MAC when SHOWMAC reads as
        // empty.
        String showMac = SharedPreUtil.readPre(context, "USER", "SHOWMAC");
        String macAddress = "";
        if (showMac.equals("")) {
            macAddress = SharedPreUtil.readPre(context, "USER", "MAC");
        } else {
            macAddress = showMac;
        }

        // Fetches rows for this device whose Date column is either day of the window, ordered by
        // id; the time filter below narrows them.
        List<SleepData> totalSleepData = db.getSleepDao().queryBuilder().
                where(SleepDataDao.Properties.Mac.eq(macAddress)).
                where(SleepDataDao.Properties.Date.in(sdfWithoutTime.format(beginDate), sdfWithoutTime.format(date))).
                orderAsc(SleepDataDao.Properties.Id).build().list();

        List<SleepData> sleepDataList = new ArrayList<>();

        try {
            for (SleepData data : totalSleepData) {
                //复制对象，避免修改原始数据库数据
                SleepData modifiedData = new SleepData(data.getId(), data.getMac(), data.getMid(), data.getStarttimes(), data.getEndTime(), data.getSleepmillisecond(), data.getDate(), data.getDeepsleep(), data.getLightsleep(), data.getAutosleep(), data.getSleeptype());
                // Awake rows are dropped until the first non-awake row is kept, so the night never
                // opens with an awake segment.
                if (sleepDataList.isEmpty() && data.getSleeptype().equals("0")) {
                    //如果没有任何数据，第一条睡眠类型数据为0清醒，则略过
                } else {
                    Date startSleepTime = sdfWithTime.parse(modifiedData.getStarttimes());
                    Date endSleepTime = sdfWithTime.parse(modifiedData.getEndTime());
                    // Segments that end before the window start or start after its end are
                    // skipped.
                    if (endSleepTime.before(beginDate))
                        continue;
                    if (startSleepTime.after(date))
                        continue;//筛选 第二天睡眠
                    // A segment starting before the window keeps its date but gets 21:00:00 as its
                    // start time.
                    if (startSleepTime.before(beginDate)) {
                        modifiedData.setStarttimes(sdfWithoutTime.format(startSleepTime) + " 21:00:00");
                    }
                    sleepDataList.add(modifiedData);
                }
            }
        } catch (Exception e) {
            // A parse failure ends the loop, and the rows already kept are returned.
            e.printStackTrace();
        }

        return sleepDataList;
    }


    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        // Takes a pooled Message and posts it to mHandler.
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }
    /**
     * Runs on the main looper, so the animation starts on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_CONTENT:
                    // The flag check makes repeated messages start the animation only once.
                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        showAnimation(llContent, animatorListener);
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Keeps both charts untouchable while the content animates in, and restores touch when the
     * animation ends or is cancelled.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            barChart.setTouchEnabled(false);
            sleepChartView.setTouchEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            barChart.setTouchEnabled(true);
            sleepChartView.setTouchEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            barChart.setTouchEnabled(true);
            sleepChartView.setTouchEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no animation starts after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取选中睡眠数据选中区间
     * @param data 选中的睡眠数据
     * @return 时间区间，解析失败时返回空字符串
     */
    private String getSleepPeriodString(SleepData data) {
        // Formats start and end as HH:mm joined by " - ", e.g. "23:10 - 23:55". Any parse failure
        // returns an empty string, which makes formatValue return empty text.
        String startTime = "";
        String endTime ="";
        try {
            Date date = sdfWithTime.parse(data.getStarttimes());
            startTime = sdfHHmm.format(date);

            date = sdfWithTime.parse(data.getEndTime());
            endTime = sdfHHmm.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return startTime +" - " + endTime;
    }

    /**
     * 根据选中的睡眠类型获取睡眠类型String
     * @param sleepType 选中睡眠类型
     * @return 睡眠类型字符串
     */
    private String getSleepTypeString(int sleepType) {
        String[] types = new String[] {
                getResources().getString(R.string.sleep_not),
                getResources().getString(R.string.sleep_rapid_eye_movement),
                getResources().getString(R.string.lightsleep),
                getResources().getString(R.string.deep_sleep)
        };
        // The modulo keeps values of 4 and above within the four labels; which number maps to
        // which label is decided by SleepChartView.getSleepType.
        return types[sleepType % 4];
    }

    /**
     * 格式化选中睡眠数据到SpannableStringBuilder
     *
     * @param period 睡眠时间段
     * @param type 睡眠类型
     * @param minutes 选中睡眠分钟数
     * @param isHour 是否按小时加分钟显示
     *
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder formatValue(String period, String type, int minutes, boolean isHour) {
        SpannableStringBuilder valueSpannable = new SpannableStringBuilder();

        // An empty period or type gives empty text.
        if (TextUtils.isEmpty(period) || TextUtils.isEmpty(type)) {
            return valueSpannable;
        }

        int hour = minutes / 60;
        int min = minutes % 60;

        String hourStr = String.valueOf(hour);
        String minStr = String.valueOf(min);
        String hourUnit = getResources().getString(R.string.hour);
        String minUnit = getResources().getString(R.string.minute);
        // Without hours, the minute part is the full count, e.g. 75, not 15.
        if (!isHour) {
            minStr = String.valueOf(minutes);
        }


        valueSpannable.append(period).append(" ");
        valueSpannable.append(type).append(" ");
        if (isHour) {
            valueSpannable.append(hourStr).append(" ").append(hourUnit).append(" ");
        }
        valueSpannable.append(minStr).append(" ").append(minUnit);

        // Span offsets follow the appended layout. E.g. with period "23:10 - 23:55" (13 chars), a
        // 4-char type, minutes 45 and isHour false, start = 13+1+4+1 = 19 and end = 21, so only
        // "45" is enlarged 1.2 times and set in bold.
        int start = period.length() + 1 + type.length() + 1;
        if (isHour) {
            int end = start + hourStr.length();
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
            StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            valueSpannable.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            valueSpannable.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Skips the space, the hour unit and the following space to reach the minute digits.
            start = end + 1 + hourUnit.length() + 1;
            end = start + minStr.length();
            RelativeSizeSpan minSpan = new RelativeSizeSpan(1.2f);
            StyleSpan minStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            valueSpannable.setSpan(minSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            valueSpannable.setSpan(minStyleSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            int end = start + minStr.length();
            RelativeSizeSpan minSpan = new RelativeSizeSpan(1.2f);
            StyleSpan minStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            valueSpannable.setSpan(minSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            valueSpannable.setSpan(minStyleSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return valueSpannable;
    }

}

/*
 * Reads the stored stress records for the selected device and date range, reduces them to one
 * report model, and draws that model in several views: a column chart, a four-band pie chart,
 * percentage labels, a headline recent value and a high/low/average list. lazyLoadData and each
 * date-arrow click call startQueryData. startQueryData runs queryStressDataDB and dealStressData
 * on an IO thread, then hands the finished StressReportEntity to refreshUI on the main thread.
 * mDataType comes from the fragment arguments and picks the day, week, month or year branch in
 * both dealStressData and updateChart. onCreateViewLazy must build the views and the analysis rows
 * before any result arrives, and prepare first shows an empty model so the axes and placeholders
 * appear at once.
 */
package com.valbelia.fundo.btnotification.newui3.stress;

import android.content.res.TypedArray;
import android.graphics.Color;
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

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.entity.AnalysisEntity;
import com.valbelia.fundo.view.NoScrollListView;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.fundo.view.StressColumnViewUI3;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.ChartViewCoordinateData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Stress;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.StressDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.Log;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 压力
 */
public class StressFragmentUI3 extends MyLazyFragment {
    private static final String TAG = StressFragmentUI3.class.getSimpleName();
    /**
     * The only message code mHandler acts on; lazyLoadData posts it to start the content
     * animation.
     */
    private static final int MSG_SHOW_CONTENT = 9;
    /**
     * Y axis range passed to the column view; it matches the 1..100 range that dealStressData
     * accepts for a single sample.
     */
    private final static int MIN_VALUE_Y = 0;
    private final static int MAX_VALUE_Y = 100;
    /**
     * Band thresholds, checked from the top down: 80 or more is high, 60 to 79 middle, 30 to 59
     * normal and anything lower relax, so a sample of 60 counts as middle.
     */
    private static final int HIGH_VALUE = 80;
    private static final int MIDDLE_VALUE = 60;
    private static final int NORMAL_VALUE = 30;
    /**
     * Day mode has one slot per half hour (slot i starts at i*30 minutes), so 48 slots cover the
     * day.
     */
    private static final int DEFAULT_DAY_X_MAX_VALUE = 24 * 2;
    /**
     * Week mode has one column per day and year mode one per month.
     */
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;
    /**
     * Range kind from the TYPE_DATA argument: "0" day, "1" week, "2" month, "3" year, as the
     * branch comments in updateChart name them. Any other value, null included, matches no branch
     * in updateChart or dealStressData.
     */
    String mDataType;
    /**
     * Device address that every stress query filters on, read in initData.
     */
    String mDeviceMac;
    DBHelper mDbHelper = null;
    /**
     * Holds the running query's subscription. startQueryData clears it before each new query and
     * onDestroy clears it, which disposes a query still in flight so its result never reaches the
     * views.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    FrameLayout flContent;
    LinearLayout llContent;
    SelectDateView selectDateView;
    StressColumnViewUI3 stressColumnView;
    PieChart stressPieChart;
    TextView tvRecentStress;
    TextView tvRecentStressTime;
    LinearLayout llPieChartContent;
    TextView tvNoData;
    TextView tvNoPercentData;
    TextView tvHighPercent;
    TextView tvMiddlePercent;
    TextView tvNormalPercent;
    TextView tvRelaxPercent;
    /**
     * Set by lazyLoadData and reset by the handler, so each load plays the content animation once.
     */
    boolean mIsNeedShowAnimation;
    CardView cvAnalysis;
    private NoScrollListView lvAnalysis;
    private StressAnalysisListAdapter analysisListAdapter;
    /**
     * The three rows of the analysis card. initData fills them with placeholders and
     * updateAnalysisUI rewrites their values in place.
     */
    private List<AnalysisEntity> analysisEntities;
    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;
    private ImageView ivInfoAnalysis;
    private TextView tvInfoAnalysis;
    private ImageView ivInfoAppendAnalysis;
    /////////////////////////////主线程消息处理////////////////////////////////
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so showAnimation works on llContent from the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CONTENT: {
                    // The flag is cleared before animating, so a second queued MSG_SHOW_CONTENT
                    // without a new lazyLoadData does nothing.
                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        showAnimation(llContent);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Creates the fragment without arguments; mDataType stays null unless a caller sets a
     * TYPE_DATA string in the arguments before onCreate.
     */
    public static StressFragmentUI3 newInstance() {
        StressFragmentUI3 fragment = new StressFragmentUI3();
        return fragment;
    }

    /**
     * Pushes a model into the views: column data with labels and x extent for the current mode,
     * the headline value and time, the four band percentages and the pie slices. refreshUI runs
     * refreshContent after this, and on an empty model that overwrites the headline and percentage
     * texts set here.
     */
    private void updateChart(StressReportEntity model) {
        // StressColumnViewUI3 draws each column from minValue up to maxValue.
        for (ChartViewCoordinateData data : model.stressChartDatas) {
            data.maxValue = data.value;
        }
        if ("0".equals(mDataType)) {//上一天或下一天
            // Day: 48 slots; the labels built in StressReportEntity name only every third hour and
            // the last slot.
            stressColumnView.setDatas(model.stressChartDatas, model.dayLabels, model.dayLabels, MAX_VALUE_Y, MIN_VALUE_Y, DEFAULT_DAY_X_MAX_VALUE);
        } else if ("1".equals(mDataType)) {//上一周或者下一周
            stressColumnView.setDatas(model.stressChartDatas, model.weekLabels, model.weekLabels, MAX_VALUE_Y, MIN_VALUE_Y, DEFAULT_WEEK_X_MAX_VALUE);
        } else if ("2".equals(mDataType)) {//上一个月或者下一个月
            // Month: every day label is passed as an axis key, but only the first, middle and last
            // are shown. With 30 days that is indexes 0, 15 and 29, and the x extent is the day
            // count.
            List<String> labels = new ArrayList<>();
            if (model.monthLabels != null) {
                for (int i = 0; i < model.monthLabels.size(); i++) {
                    if (i == 0 || i == model.monthLabels.size() / 2 || i == model.monthLabels.size() - 1) {
                        labels.add(model.monthLabels.get(i));
                    } else {
                        labels.add("");
                    }
                }
            }
            stressColumnView.setDatas(model.stressChartDatas, model.monthLabels, labels, MAX_VALUE_Y, MIN_VALUE_Y, model.monthLabels.size());
        } else if ("3".equals(mDataType)) {//上一年或者下一年
            // Year: twelve month columns, placed by month offset from the range start.
            stressColumnView.setDatas(model.stressChartDatas, model.yearLabels, model.yearLabels, MAX_VALUE_Y, MIN_VALUE_Y, DEFAULT_YEAR_X_MAX_VALUE);
        }
        stressColumnView.invalidate();
        //update recent stress and time
        if (model.showStressByDataType) {
            // In the default per-type display the headline is the newest record or month average
            // with its date. Otherwise it is the newest single sample with its date and half-hour
            // time.
            tvRecentStress.setText(String.valueOf(model.recentStressByDataType));
            tvRecentStressTime.setText(model.recentStressTimeByDataType);
        } else {
            tvRecentStress.setText(String.valueOf(model.recentStress));
            tvRecentStressTime.setText(model.recentStressTime);
        }
        //need to show pie chart
        tvHighPercent.setText(Utils.setformat(0, model.highPercent) + "%");
        // Percentages are formatted by Utils.setformat with 0 as its first argument and get a
        // percent sign appended.
        tvMiddlePercent.setText(Utils.setformat(0, model.middlePercent) + "%");
        tvNormalPercent.setText(Utils.setformat(0, model.normalPercent) + "%");
        tvRelaxPercent.setText(Utils.setformat(0, model.relaxPercent) + "%");
        setPieData(model);
    }

    /**
     * Builds one four-slice data set in relax, normal, middle, high order. The color list below is
     * added in the same order, so slice k takes stress_start_color_(k+1). The chart uses percent
     * values, so each slice's size is its share of the four.
     */
    private void setPieData(StressReportEntity model) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(model.relaxPercent));
        entries.add(new PieEntry(model.normalPercent));
        entries.add(new PieEntry(model.middlePercent));
        entries.add(new PieEntry(model.highPercent));

        // The set label would only appear in the legend, which initPieChart disables.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(0f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(1f);
        // slice colors
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.stress_start_color_1));
        colors.add(getResources().getColor(R.color.stress_start_color_2));
        colors.add(getResources().getColor(R.color.stress_start_color_3));
        colors.add(getResources().getColor(R.color.stress_start_color_4));
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Values are not drawn on the slices (setDrawValues is false below), so this formatter
        // only matters if drawing is turned on.
        data.setValueFormatter(new PercentFormatter(stressPieChart));
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);
        stressPieChart.setData(data);

        // undo all highlights
        stressPieChart.highlightValues(null);
        // highlightValues(null) clears any selection left from earlier data before the redraw.
        stressPieChart.invalidate();
    }

    /**
     * Styles the pie chart once, from initView and before any data is set. It sets a center text
     * inside a hole of 60 percent radius, turns off touch rotation and tap highlighting, and hides
     * the legend.
     */
    private void initPieChart() {
        stressPieChart.setUsePercentValues(true);
        stressPieChart.getDescription().setEnabled(false);
        stressPieChart.setExtraOffsets(0, 0, 0, 0);
        stressPieChart.setDragDecelerationFrictionCoef(0.95f);

        stressPieChart.setCenterTextSize(12f);
        stressPieChart.setCenterText(getResources().getString(R.string.stress_percent));
        //取出子标题颜色
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_sub_text_color});
        // The center text color comes from the theme attribute style_sub_text_color, with a
        // fallback when the theme leaves it unset. recycle returns the array to the framework, so
        // it must come after the read.
        if (typedArray != null) {
            int style_sub_text_color = typedArray.getColor(0, Color.parseColor("#ffffff"));
            stressPieChart.setCenterTextColor(style_sub_text_color);
            typedArray.recycle();
        }

        stressPieChart.setDrawCenterText(true);

        stressPieChart.setDrawHoleEnabled(true);
        stressPieChart.setHoleColor(Color.WHITE);

        stressPieChart.setTransparentCircleColor(Color.WHITE);
        stressPieChart.setTransparentCircleAlpha(110);

        // The hole and the translucent circle share one radius, so the translucent ring has no
        // width.
        stressPieChart.setHoleRadius(60f);
        stressPieChart.setTransparentCircleRadius(60f);

        // no rotation or highlighting by touch
        stressPieChart.setRotationAngle(0);
        stressPieChart.setRotationEnabled(false);
        stressPieChart.setHighlightPerTapEnabled(false);

        // A 1400 ms ease-in-out Y animation, requested once here, before any data exists.
        stressPieChart.animateY(1400, Easing.EaseInOutQuad);
        Legend l = stressPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is disabled, so the alignment and spacing set above have no visible effect.
        l.setEnabled(false);

        // entry label styling
        stressPieChart.setEntryLabelColor(Color.WHITE);
        stressPieChart.setEntryLabelTextSize(8f);
    }

    /**
     * TYPE_DATA is read here so that mDataType is known before onCreateViewLazy sets up the date
     * view and builds the first model.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataType = bundle.getString("TYPE_DATA");
        }
    }

    /**
     * initData must run before initView: initView creates the adapter on analysisEntities and ends
     * in prepare, whose refreshUI writes into that list. initEvent comes last because it needs
     * selectDateView, which initView binds.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.ui3_fragment_stress);
        initData();
        initView();
        initEvent();
    }

    /**
     * Posts MSG_SHOW_CONTENT with zero delay, so the animation runs on a later turn of the main
     * loop rather than inside this call. It then queries the range the date view currently shows.
     */
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        mIsNeedShowAnimation = true;
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    /**
     * Gets the shared database helper once, reads the device address and resets the analysis rows
     * to placeholders. The "--" placeholder is the same text updateAnalysisUI writes for values
     * that are not positive.
     */
    private void initData() {
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }
        if (analysisEntities == null) {
            analysisEntities = new ArrayList<>();
        }
        analysisEntities.clear();
        mDeviceMac = SharedPreUtil.getDeviceAddress(getContext());
        // Order high, low, average must match the values array in updateAnalysisUI. Each call
        // refills the list with three entries.
        String[] analysisnNames = new String[3];
        analysisnNames[0] = getResources().getString(R.string.high_stress);
        analysisnNames[1] = getResources().getString(R.string.low_stress);
        analysisnNames[2] = getResources().getString(R.string.avg_stress);
        for (int i = 0; i < analysisnNames.length; i++) {
            AnalysisEntity entity = new AnalysisEntity();
            entity.id = i;
            entity.name = analysisnNames[i];
            entity.value = "--";
            analysisEntities.add(entity);
        }
    }

    /////////////////////////////初始化界面和数据////////////////////////////////
    private void initView() {
        // Binds the views by id. The two sub-title headers reuse one layout, so their icon and
        // text are looked up inside each header view rather than on the fragment.
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        stressColumnView = (StressColumnViewUI3) findViewById(R.id.chart_stress_report);
        stressPieChart = (PieChart) findViewById(R.id.stress_pie_chart);
        tvRecentStress = (TextView) findViewById(R.id.tv_recent_stress);
        tvRecentStressTime = (TextView) findViewById(R.id.tv_recent_stress_time);
        llPieChartContent = (LinearLayout) findViewById(R.id.ll_pie_chart_content);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvNoPercentData = (TextView) findViewById(R.id.tv_no_percent_data);
        tvHighPercent = (TextView) findViewById(R.id.tv_high_percent);
        tvMiddlePercent = (TextView) findViewById(R.id.tv_middle_percent);
        tvNormalPercent = (TextView) findViewById(R.id.tv_normal_percent);
        tvRelaxPercent = (TextView) findViewById(R.id.tv_relax_percent);

        View titleViewChart = findViewById(R.id.sub_title_chart);
        ivInfoChart = (ImageView) titleViewChart.findViewById(R.id.iv_info);
        tvInfoChart = (TextView) titleViewChart.findViewById(R.id.tv_info);
        ivInfoAppendChart = (ImageView) titleViewChart.findViewById(R.id.iv_info_append);

        View titleViewAnalysis = findViewById(R.id.sub_title_analysis);
        ivInfoAnalysis = (ImageView) titleViewAnalysis.findViewById(R.id.iv_info);
        tvInfoAnalysis = (TextView) titleViewAnalysis.findViewById(R.id.tv_info);
        ivInfoAppendAnalysis = (ImageView) titleViewAnalysis.findViewById(R.id.iv_info_append);
        cvAnalysis = (CardView) findViewById(R.id.cv_analysis);
        lvAnalysis = (NoScrollListView) findViewById(R.id.lv_analysis);
        // The adapter holds the same list object that initData filled, so later in-place value
        // changes show after notifyDataSetChanged.
        analysisListAdapter = new StressAnalysisListAdapter(getActivity(), analysisEntities);
        lvAnalysis.setAdapter(analysisListAdapter);
        //初始化选择日期控件
        selectDateView.setDataType(mDataType);
        //选择日期控件箭头颜色
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_stress_detail_arrow_color});
        if (typedArray != null) {
            int style_stress_detail_arrow_color = typedArray.getColor(0, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(style_stress_detail_arrow_color);
            typedArray.recycle();
        }
        ivInfoChart.setImageResource(R.drawable.icon_pressure_details);
        tvInfoChart.setText(R.string.stress_text);
        ivInfoAnalysis.setImageResource(R.drawable.icon_pressure_analyse);
        tvInfoAnalysis.setText(R.string.analysis);
        // initPieChart must run before prepare below, because prepare's refreshUI sets pie data.
        initPieChart();
        //渐变背景色
        setGradientBg(flContent, new int[]{getResources().getColor(R.color.stress_detail_bg_start_color_health_card),
                getResources().getColor(R.color.stress_detail_bg_end_color_health_card)});
        // Shows an empty model at once, so the axes, labels and placeholders are visible before
        // the first query returns.
        prepare();
    }

    ///////////////////////初始化和组装视图中的数据////////////////////
    private void prepare() {
        // The labels depend only on the date range, so they are set without any records.
        // stressDatas stays empty, so refreshContent takes its no-data path.
        StressReportEntity model = new StressReportEntity();
        model.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        model.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        model.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
        refreshUI(model);
    }

    ///////////////////////事件监听区////////////////////////////////////
    private void initEvent() {
        // Both arrows pass the range the date view reports straight to startQueryData, which
        // cancels any query still running.
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View v, Calendar from, Calendar to) {
                startQueryData(from, to);
            }

            @Override
            public void onNextClick(View v, Calendar from, Calendar to) {
                startQueryData(from, to);
            }
        });
    }

    ////////////////////////更新UI/////////////////////////////
    /**
     * 更新中间内容列表区域
     */
    private void refreshContent(StressReportEntity model) {
        // With no records it hides the columns and pie, shows both no-data labels and writes the
        // no-value string over the headline and the four percentages that updateChart just set.
        // With records it shows the columns, pie and recent time. In both cases the analysis card
        // stays visible and the pie percentage row stays gone.
        if (model.stressDatas == null || model.stressDatas.size() <= 0) {
            stressColumnView.setVisibility(View.INVISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
            cvAnalysis.setVisibility(View.VISIBLE);
            llPieChartContent.setVisibility(View.GONE);
            stressPieChart.setVisibility(View.INVISIBLE);
            tvNoPercentData.setVisibility(View.VISIBLE);
            tvRecentStress.setText(getResources().getString(R.string.no_value));
            tvRecentStressTime.setVisibility(View.GONE);
            tvHighPercent.setText(getResources().getString(R.string.no_value));
            tvMiddlePercent.setText(getResources().getString(R.string.no_value));
            tvNormalPercent.setText(getResources().getString(R.string.no_value));
            tvRelaxPercent.setText(getResources().getString(R.string.no_value));
        } else {
            stressColumnView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            cvAnalysis.setVisibility(View.VISIBLE);
            llPieChartContent.setVisibility(View.GONE);
            stressPieChart.setVisibility(View.VISIBLE);
            tvNoPercentData.setVisibility(View.INVISIBLE);
            tvRecentStressTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads this device's records whose StressDate lies in the range, newest TimeMillis first; a
     * single day uses eq. The bounds are yyyy-MM-dd strings and the match is on text, so between
     * acts as an inclusive date range only when stored dates use the same form. On any exception
     * it logs and returns null, which dealStressData turns into an empty list.
     */
    private List<Stress> queryStressDataDB(String startDate, String endDate) {
        List<Stress> stresses = null;
        try {
            QueryBuilder<Stress> queryBuilder = null;
            if (startDate.equals(endDate)) {
                // The second where adds another AND condition; placing it after orderDesc does not
                // change the query.
                queryBuilder = mDbHelper.getStressDao().queryBuilder()
                        .where(StressDao.Properties.StressDate.eq(endDate))
                        .orderDesc(StressDao.Properties.TimeMillis)
                        .where(StressDao.Properties.Mac.eq(mDeviceMac));
            } else {
                queryBuilder = mDbHelper.getStressDao().queryBuilder()
                        .where(StressDao.Properties.StressDate.between(startDate, endDate))
                        .orderDesc(StressDao.Properties.TimeMillis)
                        .where(StressDao.Properties.Mac.eq(mDeviceMac));
            }
            stresses = queryBuilder.build().list();
        } catch (Exception e) {
            Log.d(TAG, "query error");
        }
        return stresses;
    }

    /**
     * Fills the model from model.stressDatas, which arrives newest first. Every counter is reset
     * first; the lows start at Integer.MAX_VALUE so the first valid value replaces them. An empty
     * list returns right after the reset, before the final clamp, so both lows keep
     * Integer.MAX_VALUE in that case.
     */
    private void dealStressData(StressReportEntity model) {
        model.highPercent = 0f;
        model.middlePercent = 0f;
        model.normalPercent = 0f;
        model.relaxPercent = 0f;
        model.highStress = 0;
        model.lowStress = Integer.MAX_VALUE;
        model.avgStress = 0;
        model.recentStress = 0;
        model.totalStress = 0;
        model.highStressByDataType = 0;
        model.lowStressByDataType = Integer.MAX_VALUE;
        model.recentStressByDataType = 0;
        model.stressChartDatas.clear();
        if (model.stressDatas == null) {
            model.stressDatas = new ArrayList<>();
        }
        if (model.stressDatas.size() <= 0) {
            return;
        }
        // Band counters count single samples, or per-record averages when showStressByDataType is
        // set. totalTimes counts valid samples and totalDays counts records that had at least one.
        int highStressTimes;
        int middleStressTimes;
        int normalStressTimes;
        int relaxStressTimes;
        int totalTimes;
        int totalDays;
        // Day mode reads only the first record, which is the newest by TimeMillis, and walks its
        // slots from last to first. Slot i starts at i*30 minutes, so slot 27 gives 13:30. The
        // first valid value met is therefore the latest of the day and becomes the recent value.
        if ("0".equals(mDataType)) {
            highStressTimes = 0;
            middleStressTimes = 0;
            normalStressTimes = 0;
            relaxStressTimes = 0;
            totalTimes = 0;
            totalDays = 0;
            boolean foundRecentStress = false;
            Stress stress = null;
            if (model.stressDatas != null && model.stressDatas.size() > 0) {
                stress = model.stressDatas.get(0);
            }
            if (stress != null) {
                byte[] valueHexs = stress.getStressRaw();
                if (valueHexs != null && valueHexs.length > 0) {
                    for (int i = valueHexs.length - 1; i >= 0; i--) {
                        byte value = valueHexs[i];
                        // A point is added for every slot, valid or not. Slots outside 1..100 keep
                        // the value the constructor gave, and points are added with x descending.
                        ChartViewCoordinateData data = new ChartViewCoordinateData();
                        data.x = i;
                        // Java bytes are signed, so stored bytes above 127 read as negative and
                        // fail this test, just as zero does.
                        if (value > 0 && value <= 100) {
                            if (model.highStress < value) {
                                model.highStress = value;
                            }
                            if (model.lowStress > value) {
                                model.lowStress = value;
                            }
                            model.totalStress += value;
                            if (!foundRecentStress) {
                                foundRecentStress = true;
                                model.recentStress = value;
                                model.recentStressTime = stress.getStressDate()
                                        + " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", (i * 30) / 60, (i * 30) % 60);
                            }
                            data.value = value;
                            totalTimes++;
                            if (value >= HIGH_VALUE) {
                                highStressTimes++;
                            } else if (value >= MIDDLE_VALUE) {
                                middleStressTimes++;
                            } else if (value >= NORMAL_VALUE) {
                                normalStressTimes++;
                            } else {
                                relaxStressTimes++;
                            }
                        }
                        model.stressChartDatas.add(data);
                    }
                    // Day mode does no per-day averaging, so the per-type figures copy the
                    // per-sample ones.
                    model.highStressByDataType = model.highStress;
                    model.lowStressByDataType = model.lowStress;
                    model.recentStressByDataType = model.recentStress;
                    model.recentStressTimeByDataType = model.recentStressTime;
                }
            }

            // Percentages divide the band counts by the number of valid samples. Example: 10
            // samples with 2 high, 3 middle, 4 normal and 1 relax give 20, 30, 40 and 10 percent.
            // avgStress is the truncated mean, e.g. 523 / 10 = 52.
            if (totalTimes > 0) {
                model.avgStress = model.totalStress / totalTimes;
                model.highPercent = highStressTimes * 100 * 1.0f / totalTimes;
                model.middlePercent = middleStressTimes * 100 * 1.0f / totalTimes;
                model.normalPercent = normalStressTimes * 100 * 1.0f / totalTimes;
                model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalTimes;
            }
        } else if ("1".equals(mDataType)) {
            // Week mode averages each record's valid samples with integer division. It bands that
            // average when showStressByDataType is set, and merges records sharing a date into one
            // column whose value is the mean of their averages.
            model.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            //通过天来计算平均
            highStressTimes = 0;
            middleStressTimes = 0;
            normalStressTimes = 0;
            relaxStressTimes = 0;
            totalTimes = 0;
            totalDays = 0;
            boolean foundRecentStress = false;
            boolean foundRecentStressByDataType = false;
            int everyDateTotalStress;
            int everyDatePerN;
            boolean everyDateIsValid;
            ChartViewCoordinateData data = null;
            String lastDate = "";
            boolean hasNoUpdated = false;
            List<Integer> minuteValues = new ArrayList<>();
            for (int i = 0; i < model.stressDatas.size(); i++) {
                Stress stress = model.stressDatas.get(i);
                if (stress != null) {
                    byte[] valueHexs = stress.getStressRaw();
                    everyDateIsValid = false;
                    everyDateTotalStress = 0;
                    everyDatePerN = 0;
                    if (valueHexs != null && valueHexs.length > 0) {
                        // Slots are walked from last to first over the newest-first records, so
                        // the first valid sample found is the latest one in the range. Its time
                        // follows the same half-hour slot rule as day mode.
                        for (int j = valueHexs.length - 1; j >= 0; j--) {
                            byte value = valueHexs[j];
                            if (value > 0 && value <= 100) {
                                if (model.highStress < value) {
                                    model.highStress = value;
                                }
                                if (model.lowStress > value) {
                                    model.lowStress = value;
                                }
                                if (!foundRecentStress) {
                                    foundRecentStress = true;
                                    model.recentStress = value;
                                    model.recentStressTime = stress.getStressDate()
                                            + " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", (j * 30) / 60, (j * 30) % 60);
                                }
                                everyDatePerN++;
                                everyDateTotalStress += value;
                                model.totalStress += value;
                                //count single values only when not showing per day
                                if (!model.showStressByDataType) {
                                    if (value >= HIGH_VALUE) {
                                        highStressTimes++;
                                    } else if (value >= MIDDLE_VALUE) {
                                        middleStressTimes++;
                                    } else if (value >= NORMAL_VALUE) {
                                        normalStressTimes++;
                                    } else {
                                        relaxStressTimes++;
                                    }
                                }
                                everyDateIsValid = true;
                            }
                        }
                    }

                    int stressAvg;
                    // everyDatePerN is zero when the record had no valid sample; stressAvg is then
                    // 0 and the record is skipped below. A mean of 1..100 samples always stays in
                    // 1..100, so any record with a valid sample passes.
                    if (everyDatePerN > 0) {
                        stressAvg = everyDateTotalStress / everyDatePerN;
                    } else {
                        stressAvg = 0;
                    }
                    if (stressAvg > 0 && stressAvg <= 100) {
                        if (model.showStressByDataType) {//get day if need to show day
                            if (stressAvg >= HIGH_VALUE) {
                                highStressTimes++;
                            } else if (stressAvg >= MIDDLE_VALUE) {
                                middleStressTimes++;
                            } else if (stressAvg >= NORMAL_VALUE) {
                                normalStressTimes++;
                            } else {
                                relaxStressTimes++;
                            }
                        }
                        // Per-type high, low and recent follow record averages, not samples. The
                        // first passing record is the newest, and its recent time is the date
                        // alone, without a clock time.
                        if (model.highStressByDataType < stressAvg) {
                            model.highStressByDataType = stressAvg;
                        }
                        if (model.lowStressByDataType > stressAvg) {
                            model.lowStressByDataType = stressAvg;
                        }
                        if (!foundRecentStressByDataType) {
                            foundRecentStressByDataType = true;
                            model.recentStressByDataType = stressAvg;
                            model.recentStressTimeByDataType = stress.getStressDate();
                        }
                        // totalDays counts records, not distinct dates, so two records on one date
                        // add 2 to the divisor of the per-type percentages.
                        if (everyDateIsValid) {
                            totalTimes += everyDatePerN;
                            totalDays++;
                        }
                        // A new date closes the previous column with the mean of its collected
                        // averages and opens a new one. x is the length of DateUtils.getDays from
                        // the range start to this date, less one. Grouping relies on the records
                        // of one date being adjacent in the newest-first order; a date met again
                        // later opens a second column at the same x.
                        if (!lastDate.equals(stress.getStressDate())) {
                            if (data != null) {
                                data.value = computeAvg(minuteValues);
                            }
                            minuteValues.clear();
                            data = new ChartViewCoordinateData();
                            data.x = DateUtils.getDays(selectDateView.getStartDate(), stress.getStressDate()).size() - 1;
                            data.value = stressAvg;
                            minuteValues.add(stressAvg);
                            model.stressChartDatas.add(data);
                            lastDate = stress.getStressDate();
                            hasNoUpdated = false;
                        } else {
                            // Same date again: the average joins the open column, and hasNoUpdated
                            // marks that column for the close after the loop.
                            minuteValues.add(stressAvg);
                            hasNoUpdated = true;
                        }
                    }
                }
            }

            // Closes the last column when its date had more than one record; with one record its
            // value already equals that record's average. Example: averages 70 and 51 on one date
            // give (70 + 51) / 2 = 60.
            if (hasNoUpdated) {
                if (data != null) {
                    data.value = computeAvg(minuteValues);
                }
            }

            // avgStress is the mean of all valid samples in the range, not of the column values,
            // so a date with more samples weighs more.
            if (totalTimes > 0) {
                model.avgStress = model.totalStress / totalTimes;
            }
            // Per-type example: three records averaging 85, 65 and 40 give 33.3 percent each for
            // high, middle and normal, and 0 for relax.
            if (model.showStressByDataType) {
                if (totalDays > 0) {
                    model.highPercent = highStressTimes * 100 * 1.0f / totalDays;
                    model.middlePercent = middleStressTimes * 100 * 1.0f / totalDays;
                    model.normalPercent = normalStressTimes * 100 * 1.0f / totalDays;
                    model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalDays;
                }
            } else {
                if (totalTimes > 0) {
                    model.highPercent = highStressTimes * 100 * 1.0f / totalTimes;
                    model.middlePercent = middleStressTimes * 100 * 1.0f / totalTimes;
                    model.normalPercent = normalStressTimes * 100 * 1.0f / totalTimes;
                    model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalTimes;
                }
            }
        } else if ("2".equals(mDataType)) {
            // Month mode repeats the week steps, with the day labels of the month range as the
            // axis.
            model.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            //通过天来计算平均
            highStressTimes = 0;
            middleStressTimes = 0;
            normalStressTimes = 0;
            relaxStressTimes = 0;
            totalTimes = 0;
            totalDays = 0;
            boolean foundRecentStress = false;
            boolean foundRecentStressByDataType = false;
            int everyDateTotalStress;
            int everyDatePerN;
            boolean everyDateIsValid;
            ChartViewCoordinateData data = null;
            String lastDate = "";
            boolean hasNoUpdated = false;
            List<Integer> minuteValues = new ArrayList<>();
            // Same per-record pass as in week mode: sample-level figures, the per-record average,
            // and one column per date placed by day offset.
            for (int i = 0; i < model.stressDatas.size(); i++) {
                Stress stress = model.stressDatas.get(i);
                if (stress != null) {
                    byte[] valueHexs = stress.getStressRaw();
                    everyDateIsValid = false;
                    everyDateTotalStress = 0;
                    everyDatePerN = 0;
                    if (valueHexs != null && valueHexs.length > 0) {
                        for (int j = valueHexs.length - 1; j >= 0; j--) {
                            byte value = valueHexs[j];
                            if (value > 0 && value <= 100) {
                                if (model.highStress < value) {
                                    model.highStress = value;
                                }
                                if (model.lowStress > value) {
                                    model.lowStress = value;
                                }
                                if (!foundRecentStress) {
                                    foundRecentStress = true;
                                    model.recentStress = value;
                                    model.recentStressTime = stress.getStressDate()
                                            + " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", (j * 30) / 60, (j * 30) % 60);
                                }
                                everyDateTotalStress += value;
                                everyDatePerN++;
                                model.totalStress += value;
                                //count single values only when not showing per day
                                if (!model.showStressByDataType) {
                                    if (value >= HIGH_VALUE) {
                                        highStressTimes++;
                                    } else if (value >= MIDDLE_VALUE) {
                                        middleStressTimes++;
                                    } else if (value >= NORMAL_VALUE) {
                                        normalStressTimes++;
                                    } else {
                                        relaxStressTimes++;
                                    }
                                }
                                everyDateIsValid = true;
                            }
                        }
                    }

                    int stressAvg;
                    if (everyDatePerN > 0) {
                        stressAvg = everyDateTotalStress / everyDatePerN;
                    } else {
                        stressAvg = 0;
                    }
                    if (stressAvg > 0 && stressAvg <= 100) {
                        if (model.showStressByDataType) {//get day if need to show day
                            if (stressAvg >= HIGH_VALUE) {
                                highStressTimes++;
                            } else if (stressAvg >= MIDDLE_VALUE) {
                                middleStressTimes++;
                            } else if (stressAvg >= NORMAL_VALUE) {
                                normalStressTimes++;
                            } else {
                                relaxStressTimes++;
                            }
                        }
                        if (model.highStressByDataType < stressAvg) {
                            model.highStressByDataType = stressAvg;
                        }
                        if (model.lowStressByDataType > stressAvg) {
                            model.lowStressByDataType = stressAvg;
                        }
                        if (!foundRecentStressByDataType) {
                            foundRecentStressByDataType = true;
                            model.recentStressByDataType = stressAvg;
                            model.recentStressTimeByDataType = stress.getStressDate();
                        }
                        if (everyDateIsValid) {
                            totalTimes += everyDatePerN;
                            totalDays++;
                        }
                        // One column per date with data, at its day offset from the range start,
                        // so days without records leave gaps on the axis.
                        if (!lastDate.equals(stress.getStressDate())) {
                            if (data != null) {
                                data.value = computeAvg(minuteValues);
                            }
                            minuteValues.clear();
                            data = new ChartViewCoordinateData();
                            data.x = DateUtils.getDays(selectDateView.getStartDate(), stress.getStressDate()).size() - 1;
                            data.value = stressAvg;
                            minuteValues.add(stressAvg);
                            model.stressChartDatas.add(data);
                            lastDate = stress.getStressDate();
                            hasNoUpdated = false;
                        } else {
                            minuteValues.add(stressAvg);
                            hasNoUpdated = true;
                        }
                    }
                }
            }

            // As in week mode, this closes the last date only when it gathered more than one
            // record.
            if (hasNoUpdated) {
                if (data != null) {
                    data.value = computeAvg(minuteValues);
                }
            }

            // The mean over all valid samples in the month range, truncated to an int.
            if (totalTimes > 0) {
                model.avgStress = model.totalStress / totalTimes;
            }
            if (model.showStressByDataType) {
                if (totalDays > 0) {
                    model.highPercent = highStressTimes * 100 * 1.0f / totalDays;
                    model.middlePercent = middleStressTimes * 100 * 1.0f / totalDays;
                    model.normalPercent = normalStressTimes * 100 * 1.0f / totalDays;
                    model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalDays;
                }
            } else {
                if (totalTimes > 0) {
                    model.highPercent = highStressTimes * 100 * 1.0f / totalTimes;
                    model.middlePercent = middleStressTimes * 100 * 1.0f / totalTimes;
                    model.normalPercent = normalStressTimes * 100 * 1.0f / totalTimes;
                    model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalTimes;
                }
            }
        } else if ("3".equals(mDataType)) {
            // Year mode groups records by the yyyy-MM prefix of their date into month columns.
            // Here the per-type high, low and recent follow month averages, so each month's
            // average must count exactly once; the closed* snapshot makes that possible.
            model.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
            // Per-type figures as they stood before the open month's first day was counted.
            int closedHigh = 0;
            int closedLow = Integer.MAX_VALUE;
            int closedRecent = 0;
            String closedRecentTime = null;
            boolean closedFoundRecent = false;
            //通过天来计算平均
            highStressTimes = 0;
            middleStressTimes = 0;
            normalStressTimes = 0;
            relaxStressTimes = 0;
            totalTimes = 0;
            totalDays = 0;
            boolean foundRecentStress = false;
            boolean foundRecentStressByDataType = false;
            int everyDateTotalStress;
            int everyDatePerN;
            boolean everyDateIsValid;
            ChartViewCoordinateData data = null;
            String lastDate = "";
            boolean hasNoUpdated = false;
            List<Integer> minuteValues = new ArrayList<>();
            // Sample-level figures, band counts and totals work as in week mode; only the grouping
            // and the per-type figures differ.
            for (int i = 0; i < model.stressDatas.size(); i++) {
                Stress stress = model.stressDatas.get(i);
                if (stress != null) {
                    byte[] valueHexs = stress.getStressRaw();
                    everyDateIsValid = false;
                    everyDateTotalStress = 0;
                    everyDatePerN = 0;
                    if (valueHexs != null && valueHexs.length > 0) {
                        for (int j = valueHexs.length - 1; j >= 0; j--) {
                            byte value = valueHexs[j];
                            if (value > 0 && value <= 100) {
                                if (model.highStress < value) {
                                    model.highStress = value;
                                }
                                if (model.lowStress > value) {
                                    model.lowStress = value;
                                }
                                if (!foundRecentStress) {
                                    foundRecentStress = true;
                                    model.recentStress = value;
                                    model.recentStressTime = stress.getStressDate()
                                            + " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", (j * 30) / 60, (j * 30) % 60);
                                }
                                everyDateTotalStress += value;
                                everyDatePerN++;
                                model.totalStress += value;
                                //count single values only when not showing per day
                                if (!model.showStressByDataType) {
                                    if (value >= HIGH_VALUE) {
                                        highStressTimes++;
                                    } else if (value >= MIDDLE_VALUE) {
                                        middleStressTimes++;
                                    } else if (value >= NORMAL_VALUE) {
                                        normalStressTimes++;
                                    } else {
                                        relaxStressTimes++;
                                    }
                                }
                                everyDateIsValid = true;
                            }
                        }
                    }

                    int stressAvg;
                    if (everyDatePerN > 0) {
                        stressAvg = everyDateTotalStress / everyDatePerN;
                    } else {
                        stressAvg = 0;
                    }
                    if (stressAvg > 0 && stressAvg <= 100) {
                        if (model.showStressByDataType) {//get day if need to show day
                            if (stressAvg >= HIGH_VALUE) {
                                highStressTimes++;
                            } else if (stressAvg >= MIDDLE_VALUE) {
                                middleStressTimes++;
                            } else if (stressAvg >= NORMAL_VALUE) {
                                normalStressTimes++;
                            } else {
                                relaxStressTimes++;
                            }
                        }
                        if (everyDateIsValid) {
                            totalTimes += everyDatePerN;
                            totalDays++;
                        }
                        // Example, newest first: month A with day averages 70 then 50, then month
                        // B with 40. A's first day folds 70 in provisionally, and A's second day
                        // restores the empty snapshot. B's arrival closes A at (70 + 50) / 2 = 60,
                        // setting high, low and recent to 60 with time A, then folds in 40.
                        // Result: high 60, low 40, recent 60.
                        if (!lastDate.equals(stress.getStressDate().substring(0, "yyyy-MM".length()))) {//new month
                            if (data != null) {
                                // Folds the closing month's average into the per-type figures; the
                                // recent slot takes that month's key only while it is still empty.
                                int avg = computeAvg(minuteValues);
                                data.value = avg;
                                if (avg > 0 && avg <= 100) {
                                    if (model.highStressByDataType < avg) {
                                        model.highStressByDataType = avg;
                                    }
                                    if (model.lowStressByDataType > avg) {
                                        model.lowStressByDataType = avg;
                                    }
                                    if (!foundRecentStressByDataType) {
                                        foundRecentStressByDataType = true;
                                        model.recentStressByDataType = avg;
                                        model.recentStressTimeByDataType = lastDate;
                                    }
                                }
                            }
                            minuteValues.clear();
                            data = new ChartViewCoordinateData();
                            // x is the length of DateUtils.getMonths from the range start to this
                            // date, less one.
                            data.x = DateUtils.getMonths(selectDateView.getStartDate(), stress.getStressDate()).size() - 1;
                            data.value = stressAvg;
                            minuteValues.add(stressAvg);
                            model.stressChartDatas.add(data);
                            // The snapshot is taken after the closing fold and before the
                            // provisional one, so a later restore drops only this month's
                            // first-day average.
                            closedHigh = model.highStressByDataType;
                            closedLow = model.lowStressByDataType;
                            closedRecent = model.recentStressByDataType;
                            closedRecentTime = model.recentStressTimeByDataType;
                            closedFoundRecent = foundRecentStressByDataType;
                            // The new month's first day average counts toward the per-type figures
                            // at once. Month closings also set the per-type recent time in year
                            // mode.
                            if (model.highStressByDataType < stressAvg) {
                                model.highStressByDataType = stressAvg;
                            }
                            if (model.lowStressByDataType > stressAvg) {
                                model.lowStressByDataType = stressAvg;
                            }
                            // A single-day month never restores, so this provisional fold stands
                            // as its month figure. When that month later closes, the same single
                            // average is folded again, which leaves high, low and recent
                            // unchanged.
                            if (!foundRecentStressByDataType) {
                                foundRecentStressByDataType = true;
                                model.recentStressByDataType = stressAvg;
                                model.recentStressTimeByDataType = stress.getStressDate().substring(0, "yyyy-MM".length());
                            }
                            // lastDate holds the month key here, not a full date, and closings
                            // record it as the per-type recent time.
                            lastDate = stress.getStressDate().substring(0, "yyyy-MM".length());
                            hasNoUpdated = false;
                        } else {//old month
                            minuteValues.add(stressAvg);
                            // A second day in the same month restores the per-type high, low,
                            // recent value and time to what the closed months gave. The month's
                            // closing, in the loop or after it, adds its month average.
                            model.recentStressByDataType = closedRecent;
                            model.highStressByDataType = closedHigh;
                            model.lowStressByDataType = closedLow;
                            model.recentStressTimeByDataType = closedRecentTime;
                            foundRecentStressByDataType = closedFoundRecent;
                            hasNoUpdated = true;
                        }
                    }
                }
            }
            // Closes the last month only when it had more than one day; a single-day last month
            // was already folded in provisionally.
            if (hasNoUpdated) {
                if (data != null) {
                    int avg = computeAvg(minuteValues);
                    data.value = avg;
                    if (model.highStressByDataType < avg) {
                        model.highStressByDataType = avg;
                    }
                    if (model.lowStressByDataType > avg) {
                        model.lowStressByDataType = avg;
                    }
                    if (!foundRecentStressByDataType) {
                        foundRecentStressByDataType = true;
                        model.recentStressByDataType = avg;
                        model.recentStressTimeByDataType = lastDate;
                    }
                }
            }

            // Same percentage rule as in week mode: per-type counts are divided by counted
            // records, single-sample counts by valid samples.
            if (model.showStressByDataType) {
                if (totalDays > 0) {
                    model.highPercent = highStressTimes * 100 * 1.0f / totalDays;
                    model.middlePercent = middleStressTimes * 100 * 1.0f / totalDays;
                    model.normalPercent = normalStressTimes * 100 * 1.0f / totalDays;
                    model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalDays;
                }
            } else {
                if (totalTimes > 0) {
                    model.highPercent = highStressTimes * 100 * 1.0f / totalTimes;
                    model.middlePercent = middleStressTimes * 100 * 1.0f / totalTimes;
                    model.normalPercent = normalStressTimes * 100 * 1.0f / totalTimes;
                    model.relaxPercent = relaxStressTimes * 100 * 1.0f / totalTimes;
                }
            }

            // As in the other modes, avgStress averages every valid sample in the year range
            // rather than the month columns.
            if (totalTimes > 0) {
                model.avgStress = model.totalStress / totalTimes;
            }
        }
        // With no valid sample the high stays 0 and the low stays Integer.MAX_VALUE, so the low
        // drops to 0 and updateAnalysisUI shows "--" for it. With data, each update sets both
        // extremes from the same value, so the low never exceeds the high and this does nothing.
        if (model.lowStress > model.highStress) {
            model.lowStress = model.highStress;
        }
        if (model.lowStressByDataType > model.highStressByDataType) {
            model.lowStressByDataType = model.highStressByDataType;
        }
    }

    /**
     * Truncated integer mean: [70, 51] gives 60. An empty or null list gives 0.
     */
    private int computeAvg(List<Integer> list) {
        int avgInt = 0;
        if (list != null && list.size() != 0) {
            for (Integer curMarLink : list) {
                avgInt += curMarLink;
            }
            avgInt /= list.size();
        }
        return avgInt;
    }

    ///////////////////////////////////消息发送方法///////////////////////////////////
    private void sendEmptyMessageDelayed(int msgType, long delayMillis) {
        // Message.obtain reuses a message from the global pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = msgType;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    ///////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        // Drops any pending animation message and disposes the running query, so neither callback
        // reaches the views after the fragment is gone.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        //清除订阅
        mCompositeDisposable.clear();
    }

    /**
     * Clearing first disposes an earlier query that has not yet delivered, so quick arrow taps
     * cannot let an older range overwrite a newer one. Both bounds are formatted as yyyy-MM-dd
     * strings, the form queryStressDataDB compares against.
     */
    private void startQueryData(Calendar fromCalendar, Calendar toCalendar) {
        mCompositeDisposable.clear();
        SimpleDateFormat format = Utils.setSimpleDateFormat("yyyy-MM-dd");
        final String startDateStr = format.format(fromCalendar.getTime());
        final String endDateStr = format.format(toCalendar.getTime());
        //observable
        Observable<StressReportEntity> observable = Observable.create(new ObservableOnSubscribe<StressReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<StressReportEntity> emitter) throws Exception {
                // Runs on the IO scheduler: the database read and all aggregation happen off the
                // main thread, and each query builds a new model. It emits once and does not
                // complete. An exception thrown here reaches onError instead of onNext.
                StressReportEntity model = new StressReportEntity();
                model.stressDatas = queryStressDataDB(startDateStr, endDateStr);
                dealStressData(model);
                emitter.onNext(model);
            }
        });
        //observer
        Observer<StressReportEntity> observer = new Observer<StressReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the disposable here is what lets the next startQueryData or
                // onDestroy cancel this query.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(StressReportEntity model) {
                //update UI
                refreshUI(model);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the views keep showing the previous result.
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };
        //observable and observer bind
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(observer);
    }

    /**
     * Order matters: refreshContent must follow updateChart, because on an empty model it
     * overwrites texts that updateChart set with the no-value string.
     */
    private void refreshUI(StressReportEntity model) {
        updateChart(model);
        refreshContent(model);
        updateAnalysisUI(model);
    }

    /**
     * Values follow the row order set in initData: high, low, average. Per-type mode swaps in the
     * record or month extremes but keeps the per-sample average. Values of zero or less show "--".
     * Rows are rewritten only when there are at least as many values as rows.
     */
    private void updateAnalysisUI(StressReportEntity model) {
        int[] values = null;
        if (model.showStressByDataType) {
            values = new int[]{model.highStressByDataType, model.lowStressByDataType, model.avgStress};
        } else {
            values = new int[]{model.highStress, model.lowStress, model.avgStress};
        }

        if (analysisEntities != null && values.length >= analysisEntities.size()) {
            for (int i = 0; i < analysisEntities.size(); i++) {
                AnalysisEntity entity = analysisEntities.get(i);
                if (entity != null) {
                    if (values[i] > 0) {
                        entity.value = String.valueOf(values[i]);
                    } else {
                        entity.value = "--";
                    }
                }
            }
        }
        // The list is the adapter's own, but it is handed over again before the change notice so
        // the adapter redraws from it.
        analysisListAdapter.setDatas(analysisEntities);
        analysisListAdapter.notifyDataSetChanged();
    }

    /**
     * Holds one query's result; it is built on the IO thread and read on the main thread. Fields
     * without the ByDataType suffix come from single samples. The ByDataType ones come from record
     * averages in week and month mode and from month averages in year mode, and they drive the
     * headline and the analysis list while showStressByDataType is true, as it is by default.
     */
    private class StressReportEntity {
        int highStress;
        /**
         * Starts at Integer.MAX_VALUE so that the first valid value becomes the low.
         */
        int lowStress = Integer.MAX_VALUE;
        int avgStress;
        int totalStress;
        int recentStress;
        String recentStressTime;
        int highStressByDataType;
        int lowStressByDataType = Integer.MAX_VALUE;
        int recentStressByDataType;
        String recentStressTimeByDataType;
        float highPercent;
        float middlePercent;
        float normalPercent;
        float relaxPercent;
        List<String> dayLabels;
        List<String> weekLabels;
        List<String> monthLabels;
        List<String> yearLabels;
        /**
         * Chart points; x is a slot, day or month index depending on the mode, and updateChart
         * copies value into maxValue before drawing.
         */
        List<ChartViewCoordinateData> stressChartDatas;
        List<Stress> stressDatas;
        boolean showStressByDataType = true;//是否展示按日期分析 true是

        public StressReportEntity() {
            if (stressDatas == null) {
                stressDatas = new ArrayList<>();
            }
            if (dayLabels == null) {
                dayLabels = new ArrayList<>();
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
            if (stressChartDatas == null) {
                stressChartDatas = new ArrayList<>();
            }
            // Day labels: 48 half-hour slots, labelled only every sixth slot (every three hours)
            // and the last. Slot 6 gives 03:00, and slot 47 gives 23:30, since 47 / 2 = 23 and 47
            // % 2 * 30 = 30.
            for (int i = 0; i < 24 * 2; i++) {
                if (i % 6 == 0 || i == (24 * 2) - 1) {
                    dayLabels.add(String.format(Locale.ENGLISH, "%02d:%02d", i / 2, i % 2 * 30));
                } else {
                    dayLabels.add("");
                }
            }
        }
    }
}

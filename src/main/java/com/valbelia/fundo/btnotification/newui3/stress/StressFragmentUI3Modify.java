/*
 * Shows one device's stress readings for a day, week, month or year, chosen by the TYPE_DATA
 * argument. A day uses a 48-slot column view; the longer ranges use a line chart; every type also
 * shows an average, the most recent value and a four-band pie chart. The first lazy load and each
 * date change in the SelectDateView call startQueryData. It reads the Stress rows for the range
 * and device address off the main thread, aggregates them in dealStressData into a
 * StressReportEntity and passes that to refreshUI on the main thread. The newest aggregate is also
 * kept in mStressReportEntity, which the chart selection listeners read.
 */
package com.valbelia.fundo.btnotification.newui3.stress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.view.CustomLineChart;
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

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * onCreate reads the type, onCreateViewLazy finds and configures the views, and lazyLoadData
 * starts the first query. refreshUI touches views directly, so views must exist before any query
 * result is delivered.
 */
public class StressFragmentUI3Modify extends MyLazyFragment {

    private static final String TAG = StressFragmentUI3Modify.class.getSimpleName();

    /**
     * Number of half-hour slots in a day. The day labels built in StressReportEntity and the
     * raw-byte index both follow it (slot i starts i*30 minutes into the day), and it is the x
     * maximum passed to the column view.
     */
    private static final int DEFAULT_DAY_X_MAX_VALUE = 48;
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;
    /**
     * Fixed y range of both charts. dealStressData skips raw values outside 1..100, so every
     * plotted value and average falls inside it.
     */
    private static final int MIN_VALUE_Y = 0;
    private static final int MAX_VALUE_Y = 100;
    private static final int MSG_SHOW_CONTENT = 17;
    /**
     * Band limits shared by formatValue, the percent counters and the circle colors: below 30 is
     * the relax band, 30..59 the second, 60..79 the middle band and 80 or more the high band. For
     * example 59 falls in the second band and 60 in the third.
     */
    private static final int NORMAL_VALUE = 30;
    private static final int MIDDLE_VALUE = 60;
    private static final int HIGH_VALUE = 80;
    public static StressFragmentUI3Modify newInstance() {
        return new StressFragmentUI3Modify();
    }

    StressColumnViewUI3 stressColumnView;
    CustomLineChart stressLineChart;
    SelectDateView selectDateView;
    PieChart stressPieChart;
    TextView tvAvgStress;
    TextView tvAvgStressTime;
    TextView tvRecentStress;
    TextView tvRecentStressTime;
    TextView tvNoData;
    TextView tvNoPercentData;
    TextView tvHighPercent;
    TextView tvMiddlePercent;
    TextView tvNormalPercent;
    TextView tvRelaxPercent;
    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;
    LinearLayout llContent;
    LinearLayout llPieChartContent;
    FrameLayout flContent;

    String mDataType;//type：0/Day、1/Week、2/Month、3/Year
    String mDeviceMac;

    boolean mIsNeedShowAnimation;// default 是否需要执行动画（执行完动画将此值置为false）

    SimpleDateFormat mSdf_ddMMyyyy = Utils.setSimpleDateFormat("ddd-MM-yyyy");
    SimpleDateFormat mSdf_MMddHHmm = Utils.setSimpleDateFormat("MM-dd HH:mm");
    SimpleDateFormat mSdf_ddMMHHmm = Utils.setSimpleDateFormat("dd-MM HH:mm");
    SimpleDateFormat mSdf_MMdd = Utils.setSimpleDateFormat("MM-dd");
    SimpleDateFormat mSdf_ddMM = Utils.setSimpleDateFormat("dd-MM");
    SimpleDateFormat mSdf_HHmm = Utils.setSimpleDateFormat("HH:mm");
    SimpleDateFormat mSdf_yyyyMM = Utils.setSimpleDateFormat("yyyy-MM");
    SimpleDateFormat mSdf_MMyyyyy = Utils.setSimpleDateFormat("MM-yyyy");

    DBHelper mDbHelper = null;

    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Runs on the main looper so the content animation can touch views. The flag is cleared before
     * animating, so several queued messages still produce one animation per lazyLoadData.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_CONTENT && mIsNeedShowAnimation) {
                mIsNeedShowAnimation = false;
                showAnimation(llContent, animatorListener);
            }
        }
    };

    /**
     * Turns touch off on both charts while the content animation plays, so a selection cannot
     * start mid-animation. Cancel re-enables touch just as end does, so touch is not left off
     * after an interrupted animation.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            stressColumnView.setTouchEnabled(false);
            stressLineChart.setTouchEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            stressColumnView.setTouchEnabled(true);
            stressLineChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            stressColumnView.setTouchEnabled(true);
            stressLineChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Message.obtain takes a message from the shared pool. A delay of 0 still defers handling
     * until the current main-thread work returns.
     */
    private void sendEmptyMessageDelayed(int what, long time) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Latest aggregate. dealStressData writes it at the end of each query, and the average and
     * highlight helpers read it. It is null until the first query finishes.
     */
    StressReportEntity mStressReportEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TYPE_DATA holds "0".."3". With no arguments mDataType stays null and none of the
        // per-type branches in this class run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataType = bundle.getString("TYPE_DATA");
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // initData must run before initView, and initView before initEvent, because the listeners
        // registered in initEvent use the views found in initView.
        setContentView(R.layout.ui3_fragment_stress_modify);
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Setting the flag before posting is what lets the handler play the content animation for
        // this load.
        mIsNeedShowAnimation = true;
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);
        // The first query uses the range the date selector currently shows; later ranges come from
        // its arrow clicks.
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    private void initData() {
        // The helper is fetched once and reused; queryStressDataDB takes the Stress DAO from it.
        if (mDbHelper == null){
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }

        // Read when the views are created; every query filters rows by the address read here.
        mDeviceMac = SharedPreUtil.getDeviceAddress(getContext());
    }

    private void initView() {
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        stressColumnView = (StressColumnViewUI3) findViewById(R.id.chart_stress_report);
        stressLineChart = (CustomLineChart) findViewById(R.id.line_chart_stress);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        selectDateView.setDataType(mDataType);
        stressPieChart = (PieChart) findViewById(R.id.stress_pie_chart);
        tvAvgStress = (TextView) findViewById(R.id.tv_avg_stress);
        tvAvgStressTime = (TextView) findViewById(R.id.tv_avg_stress_time);
        tvRecentStress = (TextView) findViewById(R.id.tv_recent_stress);
        tvRecentStressTime = (TextView) findViewById(R.id.tv_recent_stress_time);
        llPieChartContent = (LinearLayout) findViewById(R.id.ll_pie_chart_content);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvNoPercentData = (TextView) findViewById(R.id.tv_no_percent_data);
        tvHighPercent = (TextView) findViewById(R.id.tv_high_percent);
        tvMiddlePercent = (TextView) findViewById(R.id.tv_middle_percent);
        tvNormalPercent = (TextView) findViewById(R.id.tv_normal_percent);
        tvRelaxPercent = (TextView) findViewById(R.id.tv_relax_percent);

        View subTitleChart = findViewById(R.id.sub_title_chart);
        ivInfoChart = (ImageView) subTitleChart.findViewById(R.id.iv_info);
        tvInfoChart = (TextView) subTitleChart.findViewById(R.id.tv_info);
        ivInfoAppendChart = (ImageView) subTitleChart.findViewById(R.id.iv_info_append);


        // Reads the theme's arrow color for the date selector and falls back to white when the
        // attribute has no color. The array is recycled once it has been read.
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_stress_detail_arrow_color});
        int resourceId;
        if (typedArray != null) {
            resourceId = typedArray.getColor(0, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(resourceId);
            typedArray.recycle();
        }

        ivInfoChart.setImageResource(R.drawable.icon_pressure_details);
        tvInfoChart.setText(R.string.stress_text);

        // The pie chart is configured once here; setPieData only swaps its data on each refresh.
        initPieChart();

        setGradientBg(flContent, new int[]{getResources().getColor(R.color.stress_detail_bg_start_color_health_card) , getResources().getColor(R.color.stress_detail_bg_end_color_health_card)});

        // Renders an entity that holds only the labels of the current range, so the axes and the
        // no-data state appear before the first query returns.
        prepare();
    }

    private void initEvent() {
        // Both arrows re-query with the range the selector supplies. Results from several quick
        // clicks each refresh the UI, in the order they arrive.
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View view, Calendar startCalendar, Calendar endCalendar) {
                startQueryData(startCalendar, endCalendar);
            }
            @Override
            public void onNextClick(View view, Calendar startCalendar, Calendar endCalendar) {
                startQueryData(startCalendar, endCalendar);
            }
        });

        // The column view is the day-mode chart. A selection shows that slot's value; a cleared
        // selection falls back to the overall average.
        stressColumnView.setValueSelectListener(new StressColumnViewUI3.OnValueSelectListener() {
            @Override
            public void onValueSelected(ChartViewCoordinateData data) {
                Log.d(TAG, "setValueSelectListener onValueSelected");
                showAvgStressUI(data);
            }

            @Override
            public void onNothingSelected() {
                Log.d(TAG, "setValueSelectListener onNothingSelected");
                showAvgStressUI((ChartViewCoordinateData) null);
            }
        });

        // The line chart serves week, month and year. An entry's x is also an index into
        // lineChartDateList, which supplies the date shown for a selection.
        stressLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                Log.d(TAG, "setOnChartValueSelectedListener onValueSelected");
                showAvgStressUI(entry);
            }

            @Override
            public void onNothingSelected() {
                Log.d(TAG, "setOnChartValueSelectedListener onNothingSelected");
                showAvgStressUI((Entry) null);
            }
        });
    }

    /**
     * Fades both average views in again, then fills them from the selected slot or, for null, from
     * the whole range.
     */
    private void showAvgStressUI(ChartViewCoordinateData data) {
        showByAnimation(tvAvgStress, null);
        showByAnimation(tvAvgStressTime, null);

        if (data == null) {
            showAvgStressByAll();
        } else {
            showAvgStressBySelected(data);
        }
    }

    /**
     * Line-chart counterpart of the method above. updateChart calls it after every refresh with
     * the entry still highlighted, or null when none is.
     */
    private void showAvgStressUI(Entry entry) {
        showByAnimation(tvAvgStress, null);
        showByAnimation(tvAvgStressTime, null);

        if (entry == null) {
            showAvgStressByAll();
        } else {
            showAvgStressBySelected(entry);
        }
    }

    /**
     * Finds the data point behind the line chart's current highlight, so a selection made before a
     * refresh keeps showing its value. Highlight x is a float, so both sides are rounded before
     * comparing. The first match over all highlights wins. The method returns null when nothing is
     * highlighted or no entry shares the x.
     */
    private Entry getHighlightEntry() {
        StressReportEntity entity = mStressReportEntity;
        if (entity == null) {
            return null;
        }
        List<Entry> datas = entity.lineChartDatas;
        Highlight[] highlights = stressLineChart.getHighlighted();
        if (datas == null || highlights == null) {
            return null;
        }
        for (int i = 0; i < highlights.length; i++) {
            Highlight highlight = highlights[i];
            if (highlight == null) {
                continue;
            }

            for (int j = 0; j < datas.size(); j++) {
                Entry entry = datas.get(j);
                if (entry == null) {
                    continue;
                }
                // Example: an entry at x 3 matches a highlight at 3.0 or at 2.6, since both round
                // to 3.
                if (Math.round(entry.getX()) == Math.round(highlight.getX())) {
                    return entry;
                }
            }
        }
        return null;
    }

    private void showAvgStressBySelected(Entry entry) {
        if (entry == null) {
            tvAvgStress.setText("--");
            tvAvgStressTime.setVisibility(View.GONE);
            return;
        }

        if (mStressReportEntity == null) {
            tvAvgStress.setText("--");
            tvAvgStressTime.setVisibility(View.GONE);
            return;
        }
        // Entry y is the merged average of a day or month. It is truncated to int before
        // formatValue picks the band text.
        tvAvgStress.setText(formatValue((int) entry.getY()));


        // x is the day or month index from the range start, so it also indexes lineChartDateList,
        // which addDateList fills with one date per step. Example: the fourth day of a week has x
        // 3 and shows lineChartDateList.get(3); an index outside the list hides the time view.
        int xValue = (int) entry.getX();
        Date date = null;
        if (mStressReportEntity.lineChartDateList != null && xValue >= 0 && xValue < mStressReportEntity.lineChartDateList.size()) {
            date = mStressReportEntity.lineChartDateList.get(xValue);
        }
        if (date == null) {
            tvAvgStressTime.setVisibility(View.GONE);
            return;
        }

        tvAvgStressTime.setVisibility(View.VISIBLE);
        // Chinese locales get month-first dates and others day-first. The year type shows only
        // year and month, because its points are whole months.
        if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_MMdd.format(date));
            } else {
                tvAvgStressTime.setText(mSdf_ddMM.format(date));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_MMdd.format(date));
            } else {
                tvAvgStressTime.setText(mSdf_ddMM.format(date));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_yyyyMM.format(date));
            } else {
                tvAvgStressTime.setText(mSdf_MMyyyyy.format(date));
            }
        }
    }

    /**
     * Used only in day mode. A slot covers 30 minutes, so its time is shown as a range.
     */
    private void showAvgStressBySelected(ChartViewCoordinateData data) {
        if (data == null) {
            tvAvgStress.setText("--");
            tvAvgStressTime.setVisibility(View.GONE);
            return;
        }

        if ("0".equals(mDataType)) {
            tvAvgStress.setText(formatValue(data.value));
            if (data.time == null) {
                tvAvgStressTime.setVisibility(View.GONE);
            } else {
                tvAvgStressTime.setVisibility(View.VISIBLE);
                // Example: a slot starting 09:30 shows its day followed by 09:30~10:00. Adding 30
                // minutes to 23:30 rolls the calendar to 00:00 of the next day, so that slot ends
                // in 00:00.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(data.time);
                calendar.add(Calendar.MINUTE, 30);
                if (Utils.getLanguage().contains("zh")) {
                    tvAvgStressTime.setText(mSdf_MMdd.format(data.getTime()) + " " + mSdf_HHmm.format(data.time) + "~"
                            + mSdf_HHmm.format(calendar.getTime()));
                } else {
                    tvAvgStressTime.setText(mSdf_ddMM.format(data.getTime()) + " " + mSdf_HHmm.format(data.time) + "~"
                            + mSdf_HHmm.format(calendar.getTime()));
                }
            }
        }
    }

    /**
     * Shows the range average and the dates the selector covers. An avgStress of 0 means no valid
     * reading was found, and it is printed as --.
     */
    private void showAvgStressByAll() {
        if (mStressReportEntity == null) {
            tvAvgStress.setText("--");
            tvAvgStressTime.setVisibility(View.GONE);
            return;
        }

        if (mStressReportEntity.avgStress > 0) {
            tvAvgStress.setText(formatValue(mStressReportEntity.avgStress));
        } else {
            tvAvgStress.setText("--");
        }
        tvAvgStressTime.setVisibility(View.VISIBLE);
        Calendar startCalendar = selectDateView.getStartCalendar();
        Calendar endCalendar = selectDateView.getEndCalendar();

        // Day mode shows only the start day; the other types print start~end in the locale's
        // order.
        if ("0".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_MMdd.format(startCalendar.getTime()));
            } else {
                tvAvgStressTime.setText(mSdf_ddMM.format(startCalendar.getTime()));
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_MMdd.format(startCalendar.getTime()) + "~"
                        + mSdf_MMdd.format(endCalendar.getTime()));
            } else {
                tvAvgStressTime.setText(mSdf_ddMM.format(startCalendar.getTime()) + "~"
                        + mSdf_ddMM.format(endCalendar.getTime()));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_MMdd.format(startCalendar.getTime()) + "~"
                        + mSdf_MMdd.format(endCalendar.getTime()));
            } else {
                tvAvgStressTime.setText(mSdf_ddMM.format(startCalendar.getTime()) + "~"
                        + mSdf_ddMM.format(endCalendar.getTime()));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvAvgStressTime.setText(mSdf_yyyyMM.format(startCalendar.getTime()) + "~"
                        + mSdf_yyyyMM.format(endCalendar.getTime()));
            } else {
                tvAvgStressTime.setText(mSdf_MMyyyyy.format(startCalendar.getTime()) + "~"
                        + mSdf_MMyyyyy.format(endCalendar.getTime()));
            }
        }
    }

    /**
     * Builds an entity that holds only the range labels and renders it, so the axes exist before
     * any data does. The entity lives in a local variable, so mStressReportEntity is not changed
     * here and the averages show -- until a query returns.
     */
    private void prepare() {
        StressReportEntity mStressReportEntity = new StressReportEntity();
        // Week and month labels are both built from the selector's day range; the x formatter
        // reads only the list that matches mDataType.
        mStressReportEntity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        mStressReportEntity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        mStressReportEntity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
        refreshUI(mStressReportEntity);
    }

    private void initPieChart() {
        // Percent mode makes the library size the four slices by their share of the total. Values
        // are not drawn (see setPieData), so only the slice sizes show.
        stressPieChart.setUsePercentValues(true);
        stressPieChart.getDescription().setEnabled(false);
        stressPieChart.setExtraOffsets(0, 0, 0, 0);

        stressPieChart.setDragDecelerationFrictionCoef(0.95f);

        stressPieChart.setCenterTextSize(12);
        stressPieChart.setCenterText(getResources().getString(R.string.stress_percent));
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_sub_text_color});
        int resourceId;
        if (typedArray != null) {
            resourceId = typedArray.getColor(0, Color.parseColor("#ffffff"));
            stressPieChart.setCenterTextColor(resourceId);
            typedArray.recycle();
        }

        stressPieChart.setDrawCenterText(true);
        stressPieChart.setDrawHoleEnabled(true);
        stressPieChart.setHoleColor(Color.WHITE);

        // The hole and the translucent ring use the same radius of 60, so the ring sits at the
        // hole's edge around the center text.
        stressPieChart.setHoleRadius(60f);
        stressPieChart.setTransparentCircleColor(Color.WHITE);
        stressPieChart.setTransparentCircleAlpha(110);
        stressPieChart.setTransparentCircleRadius(60f);

        stressPieChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        stressPieChart.setRotationEnabled(false);
        // Taps do not highlight slices, so the pie only displays data.
        stressPieChart.setHighlightPerTapEnabled(false);

        // The entry animation is set once here, at setup.
        stressPieChart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = stressPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is off; the band percentages are shown in the layout's own text views
        // instead.
        l.setEnabled(false);

// entry label styling
        stressPieChart.setEntryLabelColor(Color.WHITE);
        stressPieChart.setEntryLabelTextSize(8f);

    }

    /**
     * Builds one slice per band in the order relax, normal, middle, high. The color list below
     * follows the same order, and addCircleColors uses the same resource for each band, so slice
     * colors and line-point colors agree. The percentages come from dealStressData; with no data
     * all four are 0 and refreshContent hides the pie.
     */
    private void setPieData(StressReportEntity stressReportEntity) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        entries.add(new PieEntry(stressReportEntity.relaxPercent));
        entries.add(new PieEntry(stressReportEntity.normalPercent));
        entries.add(new PieEntry(stressReportEntity.middlePercent));
        entries.add(new PieEntry(stressReportEntity.highPercent));

        // The label is not displayed, because the legend is disabled in initPieChart.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(2f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(1f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.stress_start_color_1));
        colors.add(getResources().getColor(R.color.stress_start_color_2));
        colors.add(getResources().getColor(R.color.stress_start_color_3));
        colors.add(getResources().getColor(R.color.stress_start_color_4));
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(stressPieChart));
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);
        stressPieChart.setData(data);

        // undo all highlights
        stressPieChart.highlightValues(null);
        stressPieChart.invalidate();
    }

    /**
     * Day mode sets the overall average here because the column-view path in updateChart does not;
     * the line-chart types set it in updateChart from the restored highlight. setLineChart must
     * run before updateChart, since its x formatter reads this entity's labels. refreshContent
     * runs last so that its no-data placeholders override the values updateChart wrote.
     */
    private void refreshUI(StressReportEntity stressReportEntity) {
        if ("0".equals(mDataType)) {
            showAvgStressByAll();
        }
        setLineChart(stressReportEntity);
        updateChart(stressReportEntity);
        refreshContent(stressReportEntity);
    }

    /**
     * The dates are formatted as yyyy-MM-dd to match the StressDate column; string comparison with
     * between then follows date order. The DB work runs one query at a time, in call order, on the
     * single scheduler and refreshUI on the main thread. Earlier queries are not disposed here, so
     * each result refreshes the UI when it arrives. The composite lets onDestroy dispose all of
     * them.
     */
    private void startQueryData(Calendar startCalendar, Calendar endCalendar) {
        SimpleDateFormat sdf = Utils.setSimpleDateFormat("yyyy-MM-dd");
        String startDateStr = sdf.format(startCalendar.getTime());
        String endDateStr = sdf.format(endCalendar.getTime());
        Observable observable = Observable.create(new ObservableOnSubscribe<StressReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<StressReportEntity> emitter) throws Exception {
                StressReportEntity stressReportEntity = new StressReportEntity();
                // If the query fails it returns null, and dealStressData turns that into an empty
                // list, so a failed read still renders the no-data state.
                stressReportEntity.stressDatas = queryStressDataDB(startDateStr, endDateStr);
                dealStressData(stressReportEntity);
                emitter.onNext(stressReportEntity);
            }
        });
        Observer observer = new Observer<StressReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each subscription joins the composite, so onDestroy can dispose it before a late
                // result reaches the views.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(StressReportEntity stressReportEntity) {
                refreshUI(stressReportEntity);
            }

            @Override
            public void onError(Throwable e) {
                // An exception from the query or the aggregation ends up here and leaves the
                // screen as it was.
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };
        observable.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Returns the device's Stress rows for one day or for an inclusive yyyy-MM-dd range, newest
     * TimeMillis first. That order is what makes the first row in day mode, and the first valid
     * value in the other modes, the most recent reading. Any exception is logged and the method
     * returns null.
     */
    private List<Stress> queryStressDataDB(String pDateStart ,String pDateEnd) {
        List<Stress> list = null;
        QueryBuilder<Stress> builder;
        try{
            // Equal bounds use an exact date match. The query builder combines the date and Mac
            // where calls with AND.
            if (pDateStart.equals(pDateEnd)) {
                builder = mDbHelper.getStressDao().queryBuilder().
                        where(StressDao.Properties.StressDate.eq(pDateEnd)).//查看时间段
                        orderDesc(StressDao.Properties.TimeMillis).
                        where(StressDao.Properties.Mac.eq(mDeviceMac));//Mac地址
            } else {
                builder = mDbHelper.getStressDao().queryBuilder().
                        where(StressDao.Properties.StressDate.between(pDateStart , pDateEnd)).//查看时间段
                        orderDesc(StressDao.Properties.TimeMillis).
                        where(StressDao.Properties.Mac.eq(mDeviceMac));//Mac地址
            }
            Query<Stress> query = builder.build();
            list = query.list();
        } catch (Exception e) {
            Log.d(TAG, "query error");
        }
        return list;
    }

    /**
     * Configures the line chart axes for the current type and range. It runs on every refresh, so
     * the x range follows the length of the selected month. The x formatter keeps a reference to
     * the entity passed in, so labels always come from the most recent refresh.
     */
    private void setLineChart(final StressReportEntity stressReportEntity) {
        stressLineChart.setNoDataText("");
        stressLineChart.setNoDataTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        stressLineChart.setBackgroundColor(getResources().getColor(R.color.transparent));
        stressLineChart.getDescription().setEnabled(false);

        // Touch stays on only for selecting points. Drag, scaling and pinch are off, so the x
        // range stays fixed to the period.
        stressLineChart.setTouchEnabled(true);
        stressLineChart.setDragEnabled(false);
        stressLineChart.setScaleEnabled(false);
        stressLineChart.setPinchZoom(false);

        stressLineChart.setGridBackgroundColor(getResources().getColor(R.color.temperature_detail_chart_grid_background_start_color));
        stressLineChart.setDrawGridBackground(false);
        stressLineChart.setMaxHighlightDistance(300);

        XAxis xAxis = stressLineChart.getXAxis();
        // Week uses points 0..6 and year uses 0..11. Forcing the label count places one label on
        // each index.
        if ("1".equals(mDataType)) {
            xAxis.setLabelCount(7, true);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(7 - 1);
        } else if ("2".equals(mDataType)) {
            // For a month, a daysBetween result of d gives an axis of 0..d with d+1 forced labels,
            // one per day.
            int days = DateUtils.daysBetween(selectDateView.getStartCalendar().getTime(), selectDateView.getEndCalendar().getTime());
            xAxis.setLabelCount(days + 1, true);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(days);
        } else if ("3".equals(mDataType)) {
            xAxis.setLabelCount(12, true);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(12 - 1);
        }
        xAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        xAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineDashedLine(new DashPathEffect(new float[]{10, 10, 10, 10}, 0f));
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Axis values are rounded to label indexes; an index past the end of the label
                // list prints nothing.
                int i = Math.round(value);
                String str = "";
                if("1".equals(mDataType)) {
                    if (i < stressReportEntity.weekLabels.size()) {
                        str = stressReportEntity.weekLabels.get(i);
                    } else {
                        str = "";
                    }
                } else if ("2".equals(mDataType)) {
                    // only the first, middle and last day of the month get a label
                    if (i < stressReportEntity.monthLabels.size() && (i == 0 || i == stressReportEntity.monthLabels.size() / 2 || i == stressReportEntity.monthLabels.size() - 1)) {
                        // Example: with 31 month labels only indexes 0, 15 and 30 get text.
                        String labelName = stressReportEntity.monthLabels.get(i);
                        str = labelName;
                    }
                } else if ("3".equals(mDataType)) {
                    if (i < stressReportEntity.yearLabels.size()) {
                        str = stressReportEntity.yearLabels.get(i);
                    } else {
                        str = "";
                    }
                }
                return str;
            }
        });

        YAxis leftAxis = stressLineChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        leftAxis.setGridColor(getResources().getColor(R.color.common_divider_color_deep_white));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setLabelCount(6, true);
        // Six forced labels over 0..100 put ticks at 0, 20, 40, 60, 80 and 100. The formatter
        // below leaves the 0 tick blank.
        leftAxis.setAxisMaximum(MAX_VALUE_Y);
        leftAxis.setAxisMinimum(MIN_VALUE_Y);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int i = Math.round(value);
                String str = "";
                if (i > 0) {
                    str = String.valueOf(i);
                }
                return str;
            }
        });

        YAxis rightAxis = stressLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = stressLineChart.getLegend();
        l.setEnabled(false);

        stressLineChart.invalidate();
    }

    /**
     * When the entity already holds enough data sets, they are updated in place; otherwise new
     * ones are built and installed as new LineData. Only one set is used: index 0 carries
     * lineChartDatas with per-point circle colors from addCircleColors, so that list must be
     * filled first.
     */
    private void setLineChartData(StressReportEntity stressReportEntity, final int dataSetsNum) {
        int count = dataSetsNum;

        // The update branch casts the chart's current data to LineData and notifies both the data
        // and the chart, so the bounds are recomputed.
        if (stressReportEntity.dataSets != null
                && stressReportEntity.dataSets.size() >= count) {
            for (int i = 0; i < count; i++) {
                LineDataSet stressDataSet = (LineDataSet) stressReportEntity.dataSets.get(i);
                if (stressDataSet != null) {
                    if (dataSetsNum == 1 && (i == 0)) {
                        stressDataSet.setValues(stressReportEntity.lineChartDatas);
                    }
                }
            }
            ((LineData) stressLineChart.getData()).notifyDataChanged();
            stressLineChart.notifyDataSetChanged();
        } else {
            // The rebuild branch starts from an empty list, so the new LineData holds only the
            // sets made here.
            stressReportEntity.dataSets.clear();

            for (int i = 0; i < count; i++) {
                LineDataSet stressDataSet = null;

                if (dataSetsNum == 1 && (i == 0)) {
                    stressDataSet = new LineDataSet(stressReportEntity.lineChartDatas, "stress data");
                    stressDataSet.setColor(getResources().getColor(R.color.stress_chart_line_color_health_card));
                    // Circle colors are matched to entries by position, so lineChartDatas must
                    // already be sorted when the colors are built.
                    stressDataSet.setCircleColors(stressReportEntity.lineChartCircleColors);
                }

                stressDataSet.setMode(LineDataSet.Mode.LINEAR);
                stressDataSet.setCubicIntensity(0.2f);

                stressDataSet.setDrawFilled(false);
                stressDataSet.setDrawCircles(true);
                stressDataSet.setLineWidth(1f);
                stressDataSet.setCircleRadius(3f);
                stressDataSet.setDrawCircleHole(true);
                stressDataSet.setCircleHoleRadius(2f);
                // A selection draws only a dashed vertical line.
                stressDataSet.enableDashedHighlightLine(10f, 5f, 0f);
                stressDataSet.setHighLightColor(getResources().getColor(R.color.common_divider_color_deep_white));
                stressDataSet.setDrawVerticalHighlightIndicator(true);
                stressDataSet.setDrawHorizontalHighlightIndicator(false);
                stressDataSet.setFillAlpha(65);
                // Fill is off; the formatter would anchor a fill at the left axis minimum, which
                // is 0 here.
                stressDataSet.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return stressLineChart.getAxisLeft().getAxisMinimum();
                    }
                });

                if (stressDataSet != null) {
                    stressReportEntity.dataSets.add(stressDataSet);
                    Log.d(TAG, "stress dataSets=" + stressDataSet.toString());
                }
            }
            LineData lineData = new LineData(stressReportEntity.dataSets);
            lineData.setValueTextSize(9f);
            lineData.setDrawValues(false);
            lineData.setHighlightEnabled(true);
            // Setting new data replaces whatever the chart showed before.
            stressLineChart.setData(lineData);

        }

    }

    /**
     * Pushes the entity into the chart for the current type, then fills in the recent value, the
     * four band percentages and the pie. The line-chart types restore the average text from a
     * highlight that survives the data change, or show the overall average when none does.
     */
    private void updateChart(StressReportEntity stressReportEntity) {
        if (stressReportEntity == null) {
            return;
        }
        if ("0".equals(mDataType)) {
            List<String> labels = new ArrayList<>();
            if (stressReportEntity.dayLabels != null) {
                for (int i = 0; i < stressReportEntity.dayLabels.size(); i++) {
                    // Only every 12th slot and the last slot get visible text: indexes 0, 12, 24,
                    // 36 and 47, which are 00:00, 06:00, 12:00, 18:00 and 23:30.
                    if (i % 12 == 0 || i == stressReportEntity.dayLabels.size() - 1) {
                        labels.add(stressReportEntity.dayLabels.get(i));
                    } else {
                        labels.add("");
                    }
                }
            }
            // The full dayLabels list is passed along with the sparse labels; the y range is
            // 0..100 and the x maximum is 48 slots.
            stressColumnView.setDatas(stressReportEntity.stressChartDatas, stressReportEntity.dayLabels, labels, MAX_VALUE_Y, MIN_VALUE_Y, DEFAULT_DAY_X_MAX_VALUE);
            stressColumnView.invalidate();
        } else if ("1".equals(mDataType)) {
            setLineChartData(stressReportEntity, 1);
            stressLineChart.invalidate();
            showAvgStressUI(getHighlightEntry());
        } else if ("2".equals(mDataType)) {
            setLineChartData(stressReportEntity, 1);
            stressLineChart.invalidate();
            showAvgStressUI(getHighlightEntry());
        } else if ("3".equals(mDataType)) {
            setLineChartData(stressReportEntity, 1);
            stressLineChart.invalidate();
            showAvgStressUI(getHighlightEntry());
        }
        showRecentStressUI(stressReportEntity);
        // These texts are written even for an empty result; refreshContent then replaces them with
        // --.
        tvHighPercent.setText(Utils.setformat(0, stressReportEntity.highPercent) + "%");
        tvMiddlePercent.setText(Utils.setformat(0, stressReportEntity.middlePercent) + "%");
        tvNormalPercent.setText(Utils.setformat(0, stressReportEntity.normalPercent) + "%");
        tvRelaxPercent.setText(Utils.setformat(0, stressReportEntity.relaxPercent) + "%");
        setPieData(stressReportEntity);
    }

    /**
     * Shows either the per-period recent figure or the newest single reading, depending on
     * showStressByDataType, which is true by default. A null time hides the time view and leaves
     * the value shown.
     */
    private void showRecentStressUI(StressReportEntity entity) {
        if (entity == null) {
            return;
        }
        int recentStress = entity.showStressByDataType ? entity.recentStressByDataType : entity.recentStress;
        tvRecentStress.setText(formatValue(recentStress));
        Date recentStressTime = entity.showStressByDataType ? entity.recentStressTimeByDataType : entity.recentStressTime;
        if (recentStressTime == null) {
            tvRecentStressTime.setVisibility(View.GONE);
            return;
        }

        tvRecentStressTime.setVisibility(View.VISIBLE);
        // Day mode shows time of day, week and month show the day, and year shows the month. This
        // matches the resolution at which dealStressData parses recentStressTimeByDataType for
        // each type.
        if ("0".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRecentStressTime.setText(mSdf_MMddHHmm.format(recentStressTime));
            } else {
                tvRecentStressTime.setText(mSdf_ddMMHHmm.format(recentStressTime));
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRecentStressTime.setText(mSdf_MMdd.format(recentStressTime));
            } else {
                tvRecentStressTime.setText(mSdf_ddMM.format(recentStressTime));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRecentStressTime.setText(mSdf_MMdd.format(recentStressTime));
            } else {
                tvRecentStressTime.setText(mSdf_ddMM.format(recentStressTime));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRecentStressTime.setText(mSdf_yyyyMM.format(recentStressTime));
            } else {
                tvRecentStressTime.setText(mSdf_MMyyyyy.format(recentStressTime));
            }
        }
    }

    /**
     * Returns the text with a 1.5x bold span over its whole length; empty or null input gives an
     * empty builder.
     */
    private SpannableStringBuilder formatValue(String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (TextUtils.isEmpty(value)) {
            return ssb;
        }
        ssb.append(value);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);//设置span尺寸

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);//设置style类型，这里要加粗

        // EXCLUSIVE_INCLUSIVE makes text appended at the end take on the span, but not text
        // inserted at the start.
        ssb.setSpan(sizeSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ssb.setSpan(styleSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }

    /**
     * Appends the band name after the number, and enlarges and bolds only the digits. Example: 45
     * gives "45 " plus the good_blood_pressure string, with the span covering the two digits. The
     * limits are the same as the percent counters: 29 picks stress_relax and 30 picks the next
     * string.
     */
    private SpannableStringBuilder formatValue(int value) {
        String valueLable = String.valueOf(value);
        String typeStr = "";
        if (value < NORMAL_VALUE) {
            typeStr = getResources().getString(R.string.stress_relax);
        } else if (value < MIDDLE_VALUE) {
            typeStr = getResources().getString(R.string.good_blood_pressure);
        } else if (value < HIGH_VALUE) {
            typeStr = getResources().getString(R.string.stress_middle);
        } else {
            typeStr = getResources().getString(R.string.hight_blood_pressure);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (TextUtils.isEmpty(valueLable)) {
            return ssb;
        }
        ssb.append(valueLable);
        ssb.append(" ");
        ssb.append(typeStr);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);//设置span尺寸

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);//设置style类型，这里要加粗

        ssb.setSpan(sizeSpan, 0, valueLable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ssb.setSpan(styleSpan, 0, valueLable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }

    /**
     * Fades the view from transparent to opaque over 200 ms. The listener, if given, is added
     * before start so that it also receives the start callback.
     */
    protected void showByAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(200);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Switches between the chart and the no-data views according to whether any Stress rows came
     * back; rows whose raw values are all out of range still count as data here. Day shows the
     * column view and the other types show the line chart. The unused chart is made INVISIBLE, so
     * the layout keeps its space.
     */
    private void refreshContent(StressReportEntity stressReportEntity) {
        if (stressReportEntity.stressDatas != null && stressReportEntity.stressDatas.size() > 0) {
            if ("0".equals(mDataType)) {
                stressColumnView.setVisibility(View.VISIBLE);
                stressLineChart.setVisibility(View.INVISIBLE);
            } else if ("1".equals(mDataType)) {
                stressColumnView.setVisibility(View.INVISIBLE);
                stressLineChart.setVisibility(View.VISIBLE);
            } else if ("2".equals(mDataType)) {
                stressColumnView.setVisibility(View.INVISIBLE);
                stressLineChart.setVisibility(View.VISIBLE);
            } else if ("3".equals(mDataType)) {
                stressColumnView.setVisibility(View.INVISIBLE);
                stressLineChart.setVisibility(View.VISIBLE);
            }
            tvNoData.setVisibility(View.INVISIBLE);
            llPieChartContent.setVisibility(View.VISIBLE);
            stressPieChart.setVisibility(View.VISIBLE);
            tvNoPercentData.setVisibility(View.INVISIBLE);
            // Uses the same choice between the two times that showRecentStressUI makes.
            if ((stressReportEntity.showStressByDataType ? stressReportEntity.recentStressTimeByDataType : stressReportEntity.recentStressTime) != null) {
                tvRecentStressTime.setVisibility(View.VISIBLE);
            }

        } else {
            stressColumnView.setVisibility(View.INVISIBLE);
            stressLineChart.setVisibility(View.INVISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
            llPieChartContent.setVisibility(View.VISIBLE);
            stressPieChart.setVisibility(View.INVISIBLE);
            tvNoPercentData.setVisibility(View.VISIBLE);
            // These placeholders replace the zero values updateChart wrote for an empty result.
            tvRecentStress.setText("--");
            tvRecentStressTime.setVisibility(View.GONE);
            tvHighPercent.setText("--");
            tvMiddlePercent.setText("--");
            tvNormalPercent.setText("--");
            tvRelaxPercent.setText("--");
        }
    }

    /**
     * Runs inside the background subscribe, and stores its result in mStressReportEntity. All
     * totals are reset first. lowStress starts at Integer.MAX_VALUE so the first valid value
     * lowers it. Only raw bytes in 1..100 count; byte is signed, so stored values above 127 read
     * as negative and are skipped.
     */
    private void dealStressData(StressReportEntity entity) {
        if (entity == null) {
            mStressReportEntity = null;
            return;
        }
        // These formatters are local to this call, separate from the display formatter fields that
        // the main thread uses.
        SimpleDateFormat sdf_yyyyMMddHHmm = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf_yyyyMMdd = Utils.setSimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_yyyyMM = Utils.setSimpleDateFormat("yyyy-MM");
        entity.highPercent = 0;
        entity.middlePercent = 0;
        entity.normalPercent = 0;
        entity.relaxPercent = 0;
        entity.lowStress = Integer.MAX_VALUE;
        entity.highStress = 0;
        entity.avgStress = 0;
        entity.recentStress = 0;
        entity.totalStress = 0;

        entity.lowStressByDataType = Integer.MAX_VALUE;
        entity.highStressByDataType = 0;
        entity.recentStressByDataType = 0;

        // The lists are cleared so an entity passed in again would not keep old points.
        entity.stressChartDatas.clear();
        entity.lineChartDatas.clear();
        entity.lineChartDateList.clear();

        if (entity.stressDatas == null) {
            entity.stressDatas = new ArrayList<>();
        }
        // With no rows the entity is published with all totals at zero and lowStress still at
        // Integer.MAX_VALUE, because this return comes before the clamp at the end.
        if (entity.stressDatas.size() <= 0) {
            mStressReportEntity = entity;
            return;
        }

        // Band counters. Day mode always counts raw readings; in the other modes
        // showStressByDataType chooses between counting raw readings and counting record averages.
        int highNum = 0;
        int middleNum = 0;
        int normalNum = 0;
        int relaxNum = 0;

        int validNum = 0;
        // Collects the record averages of the current day or month until the next one starts.
        List<Integer> tempList = new ArrayList<>();
        if ("0".equals(mDataType)) {
            Stress mStress = null;
            if (entity.stressDatas != null && entity.stressDatas.size() > 0) {
                // Only the first row is charted in day mode; the query order makes it the newest
                // by TimeMillis.
                mStress = entity.stressDatas.get(0);
            }
            if (mStress != null) {
                boolean needRecord = true;
                byte[] data = mStress.getStressRaw();
                if (data != null && data.length > 0) {
                    // each raw value covers a 30 minute slot, iterated from the latest one
                    for (int i = data.length - 1; i >= 0; i--) {
                        byte value = data[i];
                        // A point is added for every slot, valid or not, and invalid slots keep
                        // default values. Points are appended from the last slot down, so x
                        // descends through the list.
                        ChartViewCoordinateData chartViewCoordinateData = new ChartViewCoordinateData();
                        chartViewCoordinateData.x = i;
                        if (value > 0 && value <= 100) {
                            if (entity.highStress < value) {
                                entity.highStress = value;
                            }
                            if (entity.lowStress > value) {
                                entity.lowStress = value;
                            }
                            entity.totalStress += value;
                            // The first valid value met from the end is the latest reading of the
                            // day.
                            if (needRecord) {
                                needRecord = false;
                                entity.recentStress = value;
                                try {
                                    // Slot i starts i*30 minutes into the day: i 19 gives 570
                                    // minutes, formatted as 09:30 and appended to the record's
                                    // date.
                                    entity.recentStressTime = sdf_yyyyMMddHHmm.parse(mStress.getStressDate() +
                                            " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", i * 30 / 60, i * 30 % 60));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            chartViewCoordinateData.value = value;
                            chartViewCoordinateData.maxValue = value;
                            chartViewCoordinateData.minValue = 0;
                            try {
                                chartViewCoordinateData.time = sdf_yyyyMMddHHmm.parse(mStress.getStressDate() +
                                        " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", i * 30 / 60, i * 30 % 60));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Each valid reading counts once toward its band; for example 80
                            // counts as high and 79 as middle.
                            validNum++;
                            if (value >= HIGH_VALUE) {
                                highNum++;
                            } else if (value >= MIDDLE_VALUE) {
                                middleNum++;
                            } else if (value >= NORMAL_VALUE) {
                                normalNum++;
                            } else {
                                relaxNum++;
                            }
                        }
                        entity.stressChartDatas.add(chartViewCoordinateData);
                    }

                    // A day has one record here, so the per-period figures equal the raw ones.
                    entity.highStressByDataType = entity.highStress;
                    entity.lowStressByDataType = entity.lowStress;
                    entity.recentStressByDataType = entity.recentStress;
                    entity.recentStressTimeByDataType = entity.recentStressTime;
                }
            }

            if (validNum > 0) {
                // Integer division truncates: readings 20, 45, 65 and 85 sum to 215 and average
                // 53, with 25% in each band.
                entity.avgStress = entity.totalStress / validNum;
                entity.highPercent = 100 * highNum * 1f / validNum;
                entity.middlePercent = 100 * middleNum * 1f / validNum;
                entity.normalPercent = 100 * normalNum * 1f / validNum;
                entity.relaxPercent = 100 * relaxNum * 1f / validNum;
            }
        } else if ("1".equals(mDataType)) {
            String lastDateStr = "";
            // The labels and the date list cover the selector's full range, whichever days hold
            // data.
            entity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            addDateList(entity, Calendar.DATE);
            int validDaysNum = 0;
            Entry entry = null;
            boolean needEntryFormList = false;
            boolean needRecord = true;
            boolean needComputeRecentStressByDataTypy = false;
            // Rows arrive newest first. Each row yields one average, and consecutive rows that
            // share a date are merged into one chart point.
            for (int j = 0; j < entity.stressDatas.size(); j++) {
                Stress mStress = entity.stressDatas.get(j);
                if (mStress == null) {
                    continue;
                }
                byte[] data = mStress.getStressRaw();
                if (data == null || data.length <= 0) {
                    continue;
                }
                int groupValidNum = 0;
                int groupTotalStress = 0;
                boolean groupValid = false;
                int groupValue = 0;
                for (int i = data.length - 1; i >= 0; i--) {
                    byte value = data[i];
                    boolean vaildValue = false;
                    if (value > 0 && value <= 100) {
                        vaildValue = true;
                        if (entity.highStress < value) {
                            entity.highStress = value;
                        }
                        if (entity.lowStress > value) {
                            entity.lowStress = value;
                        }
                        // The first valid reading over all rows is the newest one. It also arms
                        // the per-period recent value, which then takes this row's average below.
                        if (needRecord) {
                            needRecord = false;
                            needComputeRecentStressByDataTypy = true;
                            entity.recentStress = value;
                            try {
                                entity.recentStressTime = sdf_yyyyMMddHHmm.parse(mStress.getStressDate() +
                                        " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", i * 30 / 60, i * 30 % 60));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        groupTotalStress += value;
                        groupValidNum++;
                        entity.totalStress += value;
                        // When showStressByDataType is false each reading is counted here;
                        // otherwise the row average is counted once, below.
                        if (!entity.showStressByDataType) {
                            if (value >= HIGH_VALUE) {
                                highNum++;
                            } else if (value >= MIDDLE_VALUE) {
                                middleNum++;
                            } else if (value >= NORMAL_VALUE) {
                                normalNum++;
                            } else {
                                relaxNum++;
                            }
                        }
                    }
                    if (vaildValue) {
                        groupValid = true;
                    }
                }
                // average of the valid values of this record
                if (groupValidNum > 0) {
                    groupValue = groupTotalStress / groupValidNum;
                }
                // A row with no valid reading keeps groupValue 0 and is skipped entirely: it forms
                // no point and counts toward nothing. Example of the truncation above: readings 31
                // and 34 give 65/2 = 32.
                if ((groupValue > 0 && groupValue <= 100)) {
                    if (entity.showStressByDataType) {
                        if (groupValue >= HIGH_VALUE) {
                            highNum++;
                        } else if (groupValue >= MIDDLE_VALUE) {
                            middleNum++;
                        } else if (groupValue >= NORMAL_VALUE) {
                            normalNum++;
                        } else {
                            relaxNum++;
                        }
                    }
                    if (entity.highStressByDataType < groupValue) {
                        entity.highStressByDataType = groupValue;
                    }
                    if (entity.lowStressByDataType > groupValue) {
                        entity.lowStressByDataType = groupValue;
                    }
                    // Runs once, for the row holding the newest reading; the time keeps only that
                    // row's date.
                    if (needComputeRecentStressByDataTypy) {
                        needComputeRecentStressByDataTypy = false;
                        entity.recentStressByDataType = groupValue;
                        try {
                            entity.recentStressTimeByDataType = sdf_yyyyMMdd.parse(mStress.getStressDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // validDaysNum counts rows with valid data and is the denominator of the
                    // per-row percentages.
                    if (groupValid) {
                        validNum += groupValidNum;
                        validDaysNum++;
                    }

                    // records of the same day are merged into one entry holding their average
                    if (!lastDateStr.equals(mStress.getStressDate())) {
                        needEntryFormList = false;
                        if (entry != null) {
                            // Closes the previous day: its point gets the truncated mean of its
                            // row averages, so row averages 40 and 61 give 50.
                            entry.setY(computeAvg(tempList));
                        }
                        tempList.clear();
                        entry = new Entry();
                        // x is the size of the getDays list from the range start to this row's
                        // date, minus one, so it matches that date's index in lineChartDateList.
                        entry.setX(DateUtils.getDays(selectDateView.getStartDate(), mStress.getStressDate()).size() - 1);
                        entry.setY(groupValue);

                        tempList.add(groupValue);
                        entity.lineChartDatas.add(entry);
                        lastDateStr = mStress.getStressDate();
                    } else {
                        tempList.add(groupValue);
                        needEntryFormList = true;
                    }
                }

            }

            // The last day's point needs averaging only if more rows joined it after it opened; a
            // day with a single row already holds that row's average.
            if (needEntryFormList) {
                if (entry != null) {
                    entry.setY(computeAvg(tempList));
                }
            }

            if (validNum > 0) {
                // The average is taken over all valid readings, not over the row averages.
                entity.avgStress = entity.totalStress / validNum;
            }

            // In per-row mode the band counts are divided by rows, in per-reading mode by
            // readings. Example: 3 rows with 2 of them high gives a highPercent of about 66.7.
            if (entity.showStressByDataType) {
                if (validDaysNum > 0) {
                    entity.highPercent = 100 * highNum * 1f / validDaysNum;
                    entity.middlePercent = 100 * middleNum * 1f / validDaysNum;
                    entity.normalPercent = 100 * normalNum * 1f / validDaysNum;
                    entity.relaxPercent = 100 * relaxNum * 1f / validDaysNum;
                }
            } else {
                if (validNum > 0) {
                    entity.highPercent = 100 * highNum * 1f / validNum;
                    entity.middlePercent = 100 * middleNum * 1f / validNum;
                    entity.normalPercent = 100 * normalNum * 1f / validNum;
                    entity.relaxPercent = 100 * relaxNum * 1f / validNum;
                }
            }
        } else if ("2".equals(mDataType)) {
            String lastDateStr = "";
            // The same steps as the week branch, using the month's day labels; x indexes
            // lineChartDateList in the same way.
            entity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
            addDateList(entity, Calendar.DATE);
            int validDaysNum = 0;
            Entry entry = null;
            boolean needEntryFormList = false;
            boolean needRecord = true;
            boolean needComputeRecentStressByDataTypy = false;
            for (int j = 0; j < entity.stressDatas.size(); j++) {
                Stress mStress = entity.stressDatas.get(j);
                if (mStress == null) {
                    continue;
                }
                byte[] data = mStress.getStressRaw();
                if (data == null || data.length <= 0) {
                    continue;
                }
                int groupValidNum = 0;
                int groupTotalStress = 0;
                boolean groupValid = false;
                int groupValue = 0;
                for (int i = data.length - 1; i >= 0; i--) {
                    byte value = data[i];
                    boolean vaildValue = false;
                    if (value > 0 && value <= 100) {
                        vaildValue = true;
                        if (entity.highStress < value) {
                            entity.highStress = value;
                        }
                        if (entity.lowStress > value) {
                            entity.lowStress = value;
                        }
                        if (needRecord) {
                            needRecord = false;
                            needComputeRecentStressByDataTypy = true;
                            entity.recentStress = value;
                            try {
                                entity.recentStressTime = sdf_yyyyMMddHHmm.parse(mStress.getStressDate() +
                                        " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", i * 30 / 60, i * 30 % 60));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        groupTotalStress += value;
                        groupValidNum++;
                        entity.totalStress += value;
                        if (!entity.showStressByDataType) {
                            if (value >= HIGH_VALUE) {
                                highNum++;
                            } else if (value >= MIDDLE_VALUE) {
                                middleNum++;
                            } else if (value >= NORMAL_VALUE) {
                                normalNum++;
                            } else {
                                relaxNum++;
                            }
                        }
                    }
                    if (vaildValue) {
                        groupValid = true;
                    }
                }
                // average of the valid values of this record
                if (groupValidNum > 0) {
                    groupValue = groupTotalStress / groupValidNum;
                }
                if ((groupValue > 0 && groupValue <= 100)) {
                    if (entity.showStressByDataType) {
                        if (groupValue >= HIGH_VALUE) {
                            highNum++;
                        } else if (groupValue >= MIDDLE_VALUE) {
                            middleNum++;
                        } else if (groupValue >= NORMAL_VALUE) {
                            normalNum++;
                        } else {
                            relaxNum++;
                        }
                    }
                    if (entity.highStressByDataType < groupValue) {
                        entity.highStressByDataType = groupValue;
                    }
                    if (entity.lowStressByDataType > groupValue) {
                        entity.lowStressByDataType = groupValue;
                    }
                    if (needComputeRecentStressByDataTypy) {
                        needComputeRecentStressByDataTypy = false;
                        entity.recentStressByDataType = groupValue;
                        try {
                            entity.recentStressTimeByDataType = sdf_yyyyMMdd.parse(mStress.getStressDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (groupValid) {
                        validNum += groupValidNum;
                        validDaysNum++;
                    }

                    // records of the same day are merged into one entry holding their average
                    if (!lastDateStr.equals(mStress.getStressDate())) {
                        needEntryFormList = false;
                        if (entry != null) {
                            entry.setY(computeAvg(tempList));
                        }
                        tempList.clear();
                        entry = new Entry();
                        entry.setX(DateUtils.getDays(selectDateView.getStartDate(), mStress.getStressDate()).size() - 1);
                        entry.setY(groupValue);

                        tempList.add(groupValue);
                        entity.lineChartDatas.add(entry);
                        lastDateStr = mStress.getStressDate();
                    } else {
                        tempList.add(groupValue);
                        needEntryFormList = true;
                    }
                }

            }

            if (needEntryFormList) {
                if (entry != null) {
                    entry.setY(computeAvg(tempList));
                }
            }

            if (validNum > 0) {
                entity.avgStress = entity.totalStress / validNum;
            }

            if (entity.showStressByDataType) {
                if (validDaysNum > 0) {
                    entity.highPercent = 100 * highNum * 1f / validDaysNum;
                    entity.middlePercent = 100 * middleNum * 1f / validDaysNum;
                    entity.normalPercent = 100 * normalNum * 1f / validDaysNum;
                    entity.relaxPercent = 100 * relaxNum * 1f / validDaysNum;
                }
            } else {
                if (validNum > 0) {
                    entity.highPercent = 100 * highNum * 1f / validNum;
                    entity.middlePercent = 100 * middleNum * 1f / validNum;
                    entity.normalPercent = 100 * normalNum * 1f / validNum;
                    entity.relaxPercent = 100 * relaxNum * 1f / validNum;
                }
            }
        } else if ("3".equals(mDataType)) {
            String lastDateStr = "";
            // Points are per month here: x is the month index from the range start, and
            // lineChartDateList holds one date per month.
            entity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
            addDateList(entity, Calendar.MONTH);
            int validDaysNum = 0;
            Entry entry = null;
            boolean needEntryFormList = false;
            boolean needRecord = true;
            boolean needComputeRecentStressByDataTypy = false;
            for (int j = 0; j < entity.stressDatas.size(); j++) {
                Stress mStress = entity.stressDatas.get(j);
                if (mStress == null) {
                    continue;
                }
                byte[] data = mStress.getStressRaw();
                if (data == null || data.length <= 0) {
                    continue;
                }
                int groupValidNum = 0;
                int groupTotalStress = 0;
                boolean groupValid = false;
                int groupValue = 0;
                for (int i = data.length - 1; i >= 0; i--) {
                    byte value = data[i];
                    boolean vaildValue = false;
                    if (value > 0 && value <= 100) {
                        vaildValue = true;
                        if (entity.highStress < value) {
                            entity.highStress = value;
                        }
                        if (entity.lowStress > value) {
                            entity.lowStress = value;
                        }
                        if (needRecord) {
                            needRecord = false;
                            needComputeRecentStressByDataTypy = true;
                            entity.recentStress = value;
                            try {
                                entity.recentStressTime = sdf_yyyyMMddHHmm.parse(mStress.getStressDate() +
                                        " " + String.format(Locale.ENGLISH, "%1$02d:%2$02d", i * 30 / 60, i * 30 % 60));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        groupTotalStress += value;
                        groupValidNum++;
                        entity.totalStress += value;
                        if (!entity.showStressByDataType) {
                            if (value >= HIGH_VALUE) {
                                highNum++;
                            } else if (value >= MIDDLE_VALUE) {
                                middleNum++;
                            } else if (value >= NORMAL_VALUE) {
                                normalNum++;
                            } else {
                                relaxNum++;
                            }
                        }
                    }
                    if (vaildValue) {
                        groupValid = true;
                    }
                }
                // average of the valid values of this record
                if (groupValidNum > 0) {
                    groupValue = groupTotalStress / groupValidNum;
                }
                if ((groupValue > 0 && groupValue <= 100)) {
                    if (entity.showStressByDataType) {
                        if (groupValue >= HIGH_VALUE) {
                            highNum++;
                        } else if (groupValue >= MIDDLE_VALUE) {
                            middleNum++;
                        } else if (groupValue >= NORMAL_VALUE) {
                            normalNum++;
                        } else {
                            relaxNum++;
                        }
                    }

                    // validDaysNum counts rows with valid data, as in the other branches, even
                    // though the points here are months.
                    if (groupValid) {
                        validNum += groupValidNum;
                        validDaysNum++;
                    }

                    // records of the same month are merged into one entry holding their average
                    String monthDateStr = mStress.getStressDate().substring(0, 7);
                    if (!lastDateStr.equals(monthDateStr)) {
                        needEntryFormList = false;

                        // Closes the previous month: its average replaces the point's y and also
                        // feeds the per-period high, low and, while still pending, recent value.
                        if (entry != null) {
                            int avgValue = computeAvg(tempList);
                            entry.setY(avgValue);
                            if ((avgValue > 0 && avgValue <= 100)) {
                                if (entity.highStressByDataType < avgValue) {
                                    entity.highStressByDataType = avgValue;
                                }
                                if (entity.lowStressByDataType > avgValue) {
                                    entity.lowStressByDataType = avgValue;
                                }
                                if (needComputeRecentStressByDataTypy) {
                                    needComputeRecentStressByDataTypy = false;
                                    entity.recentStressByDataType = avgValue;
                                }
                            }
                        }
                        tempList.clear();
                        entry = new Entry();
                        entry.setX(DateUtils.getMonths(selectDateView.getStartDate(), mStress.getStressDate()).size() - 1);
                        entry.setY(groupValue);
                        tempList.add(groupValue);
                        entity.lineChartDatas.add(entry);
                        // The first row of the new month is folded in at once, so a month with a
                        // single row is covered even if no later average is computed for it.
                        if (entity.highStressByDataType < groupValue) {
                            entity.highStressByDataType = groupValue;
                        }
                        if (entity.lowStressByDataType > groupValue) {
                            entity.lowStressByDataType = groupValue;
                        }
                        if (needComputeRecentStressByDataTypy) {
                            needComputeRecentStressByDataTypy = false;
                            entity.recentStressByDataType = groupValue;
                            try {
                                // The recent time is the month itself, parsed from yyyy-MM.
                                entity.recentStressTimeByDataType = sdf_yyyyMM.parse(monthDateStr);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        lastDateStr = monthDateStr;
                    } else {
                        tempList.add(groupValue);
                        needEntryFormList = true;

                        // Only the newest month's figures are still waiting for its average.
                        if (entity.lineChartDatas.size() == 1) {
                            // A second row in the newest month discards the figures taken from its
                            // first row alone. They are set again from the month's average when
                            // the next month opens, or after the loop.
                            entity.recentStressByDataType = 0;
                            entity.highStressByDataType = 0;
                            entity.lowStressByDataType = Integer.MAX_VALUE;
                            needComputeRecentStressByDataTypy = true;
                        }
                    }
                }

            }

            // Closes the last month if it had more than one row; that average also feeds the
            // per-period figures.
            if (needEntryFormList) {
                if (entry != null) {
                    int avgValue = computeAvg(tempList);
                    entry.setY(avgValue);
                    if (entity.highStressByDataType < avgValue) {
                        entity.highStressByDataType = avgValue;
                    }
                    if (entity.lowStressByDataType > avgValue) {
                        entity.lowStressByDataType = avgValue;
                    }
                    if (needComputeRecentStressByDataTypy) {
                        entity.recentStressByDataType = avgValue;
                    }
                }
            }

            if (entity.showStressByDataType) {
                if (validDaysNum > 0) {
                    entity.highPercent = 100 * highNum * 1f / validDaysNum;
                    entity.middlePercent = 100 * middleNum * 1f / validDaysNum;
                    entity.normalPercent = 100 * normalNum * 1f / validDaysNum;
                    entity.relaxPercent = 100 * relaxNum * 1f / validDaysNum;
                }
            } else {
                if (validNum > 0) {
                    entity.highPercent = 100 * highNum * 1f / validNum;
                    entity.middlePercent = 100 * middleNum * 1f / validNum;
                    entity.normalPercent = 100 * normalNum * 1f / validNum;
                    entity.relaxPercent = 100 * relaxNum * 1f / validNum;
                }
            }

            if (validNum > 0) {
                entity.avgStress = entity.totalStress / validNum;
            }
        }
        // With no valid reading, lowStress is still Integer.MAX_VALUE and highStress is 0, so low
        // becomes 0 instead of keeping the sentinel.
        if (entity.lowStress > entity.highStress) {
            entity.lowStress = entity.highStress;
        }
        if (entity.lowStressByDataType > entity.highStressByDataType) {
            entity.lowStressByDataType = entity.highStressByDataType;
        }

        // Points were appended newest first, so their x values descend. Sorting puts them in
        // ascending x order, and the circle colors built next follow that order.
        Collections.sort(entity.lineChartDatas, new ChartDataComparator());
        addCircleColors(entity);

        // The field is assigned only after every figure is set; the main thread reads it in the
        // selection handlers.
        mStressReportEntity = entity;
    }

    /**
     * Gives each point one color for its y band, using the same resources and band order as the
     * pie slices. Colors line up with points by index, so this must run after sorting.
     */
    private void addCircleColors(StressReportEntity stressReportEntity) {
        if (stressReportEntity == null) {
            return;
        }
        stressReportEntity.lineChartCircleColors.clear();
        for (int i = 0; i < stressReportEntity.lineChartDatas.size(); i++) {
            Entry entry = stressReportEntity.lineChartDatas.get(i);
            if (entry == null) {
                continue;
            }
            float value = entry.getY();
            if (value < NORMAL_VALUE) {
                stressReportEntity.lineChartCircleColors.add(getResources().getColor(R.color.stress_start_color_1));
            } else if (value < MIDDLE_VALUE) {
                stressReportEntity.lineChartCircleColors.add(getResources().getColor(R.color.stress_start_color_2));
            } else if (value < HIGH_VALUE) {
                stressReportEntity.lineChartCircleColors.add(getResources().getColor(R.color.stress_start_color_3));
            } else {
                stressReportEntity.lineChartCircleColors.add(getResources().getColor(R.color.stress_start_color_4));
            }
        }
    }

    /**
     * Returns the truncated integer mean; an empty or null list gives 0. Example: 40 and 61 give
     * 101/2 = 50.
     */
    private int computeAvg(List<Integer> list) {
        int avg = 0;
        int value = 0;
        if (list == null || list.size() == 0) {
            return 0;
        }
        for (int val : list) {
            value += val;
        }
        avg = value / list.size();
        return avg;
    }

    /**
     * Orders entries by ascending x, and equal x compares as 0. Collections.sort is stable, so
     * such entries keep their original order.
     */
    private class ChartDataComparator implements Comparator<Entry> {

        @Override
        public int compare(Entry o1, Entry o2) {
            if (o1.getX() > o2.getX()) {
                return 1;
            } else if (o1.getX() < o2.getX()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds one query's rows and everything derived from them: chart points and labels for each
     * type, the overall figures and the per-period ones. The ByDataType fields track values over
     * record or month averages instead of single readings. In week, month and year,
     * showStressByDataType decides which set the recent view and the percentages use.
     */
    private class StressReportEntity {

        List<Stress> stressDatas;

        //day
        List<ChartViewCoordinateData> stressChartDatas;
        List<String> dayLabels;

        //week
        List<String> weekLabels;

        //month
        List<String> monthLabels;

        //year
        List<String> yearLabels;

        List<Entry> lineChartDatas;
        /**
         * One date per x index, filled by addDateList and used to show the date of a selected
         * point.
         */
        List<Date> lineChartDateList;
        /**
         * Line data sets, which setLineChartData updates in place when enough of them exist.
         */
        List<ILineDataSet> dataSets;
        List<Integer> lineChartCircleColors;

        /**
         * Starts at Integer.MAX_VALUE so that any valid reading lowers it; dealStressData resets
         * it the same way.
         */
        int lowStress = Integer.MAX_VALUE;
        int highStress;
        int avgStress;
        int recentStress;
        Date recentStressTime;

        int totalStress;

        float highPercent;
        float middlePercent;
        float normalPercent;
        float relaxPercent;

        int lowStressByDataType = Integer.MAX_VALUE;
        int highStressByDataType;
        int recentStressByDataType;
        Date recentStressTimeByDataType;
        /**
         * True by default: the percentages then count record averages, and the recent view shows
         * the per-period figures.
         */
        boolean showStressByDataType = true;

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
            if (lineChartDatas == null) {
                lineChartDatas = new ArrayList<>();
            }
            if (dataSets == null) {
                dataSets = new ArrayList<>();
            }
            if (lineChartCircleColors == null) {
                lineChartCircleColors = new ArrayList<>();
            }
            if (lineChartDateList == null) {
                lineChartDateList = new ArrayList<>();
            }
            // Builds the 48 half-hour labels: even i gives hour i/2 with :00 and odd i gives :30,
            // so i 0, 1 and 47 give 00:00, 00:30 and 23:30.
            for (int i = 0; i < DEFAULT_DAY_X_MAX_VALUE; i++) {
                if (i % 2 == 0) {
                    dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i / 2));
                } else {
                    dayLabels.add(String.format(Locale.ENGLISH, "%02d:30", i / 2));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending animation message and disposes all query subscriptions, so neither an
        // animation nor a late result reaches the destroyed views.
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.clear();
    }

    /**
     * Fills lineChartDateList with one date per step of field, from the selector's start to its
     * end inclusive. The end is pushed one step further and the loop runs while the cursor is
     * before it. Example: a week starting on day S adds S through S+6, seven dates, matching x
     * 0..6.
     */
    private void addDateList(StressReportEntity entity, int field) {
        if (entity == null) {
            return;
        }
        Calendar startCalendar = selectDateView.getStartCalendar();
        Calendar endCalendar = selectDateView.getEndCalendar();
        Calendar tempCalendar = Calendar.getInstance();
        // Working on copies leaves the selector's own calendars unchanged while the cursor
        // advances.
        tempCalendar.setTime(startCalendar.getTime());

        Calendar mEndCalendar = Calendar.getInstance();
        mEndCalendar.setTime(endCalendar.getTime());
        mEndCalendar.add(field, 1);
        while (tempCalendar.before(mEndCalendar)) {
            entity.lineChartDateList.add(tempCalendar.getTime());
            tempCalendar.add(field, 1);
        }
    }
}

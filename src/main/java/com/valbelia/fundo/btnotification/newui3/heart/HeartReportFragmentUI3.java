/*
 * Builds a heart-rate report screen for one date range: a column chart, the min–max range and the
 * latest reading in a list header, and a list of measurement groups below it. The view mode comes
 * from the "TYPE_DATA" argument: "0" charts 24 hourly columns, "1" and "2" chart one column per
 * day, and "3" charts one column per month. Each range change from the date selector, and each
 * positive live reading, calls startQueryData. That method reads the database on a background
 * scheduler, groups the records into a HeartReportEntity and hands it to refreshUI on the main
 * thread. prepare must run first, because it creates the list adapter that refreshUI fills.
 */
package com.valbelia.fundo.btnotification.newui3.heart;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.btnotification.newui2.heart.HeartManualListBean;
import com.valbelia.fundo.btnotification.newui2.heart.HeartManualMeasureDetailActivity;
import com.valbelia.fundo.btnotification.newui2.heart.HeartManualMeasureListAdapterUI2;
import com.valbelia.fundo.dialog.TipsDialog;
import com.valbelia.fundo.view.HeartColumnViewUI3;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.ChartViewCoordinateData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HearDataDao;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Heart rate report fragment.
 */
public class HeartReportFragmentUI3 extends MyLazyFragment {

    private static final String TAG = HeartReportFragmentUI3.class.getSimpleName();
    /**
     * Fixed x-axis column counts: 24 hourly columns for mode "0", 7 for mode "1" and 12 for mode
     * "3". Mode "2" instead uses the size of its day-label list.
     */
    private static final int DEFAULT_DAY_X_MAX_VALUE = 24;
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;

    /**
     * Message codes handled by mHandler: one re-runs the query for the current range, the other
     * starts the one-time list animation.
     */
    private static final int MSG_REFRESH_LAST_HEART = 8;
    private static final int MSG_SHOW_CONTENT = 13;

    View gradientBg;

    SelectDateView selectDateView;
    TextView tvNoData;
    TextView tvMeasureRecordTitle;
    TextView tvNoManualMeasureData;
    LinearLayout llChartContent;
    TextView tvHeartRateRange;
    TextView tvHeartRateRangeTime;
    TextView tvLastHeartRate;
    TextView tvLastHeartRateTime;
    HeartColumnViewUI3 heartColumnViewUI3;
    ListView lvManual;

    private TextView tvInfoChart;
    private ImageView ivInfoChart, ivInfoAppendChart;

    /**
     * Result of one query pass, built off the main thread in startQueryData and read only by the
     * refresh methods once it has been emitted. Raw records sit in listHeart and
     * originRealtimeManualList, the grouped output in chartDatas and manualList, and hearValueList
     * keeps every positive reading for the overall min and max.
     */
    private class HeartReportEntity {
        public List<String> dayLabels;
        public List<String> weekLabels;
        public List<String> monthLabels;
        public List<String> yearLabels;

        public List<HearData> listHeart;
        public List<HearData> originRealtimeManualList;
        public CopyOnWriteArrayList<HeartManualListBean> manualList;
        public List<ChartViewCoordinateData> chartDatas;
        public List<Integer> hearValueList;

        /**
         * Every list starts empty, so dealHeartData and the refresh methods can clear, add to or
         * size them without null checks. Only the query assignments in startQueryData can replace
         * a list with null.
         */
        public HeartReportEntity() {
            if (listHeart == null) {
                listHeart = new ArrayList<>();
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
            if (hearValueList == null) {
                hearValueList = new ArrayList<>();
            }
            if (originRealtimeManualList == null) {
                originRealtimeManualList = new ArrayList<>();
            }
            if (manualList == null) {
                manualList = new CopyOnWriteArrayList<>();
            }
            if (chartDatas == null) {
                chartDatas = new ArrayList<>();
            }
        }
    }

    /**
     * One of "0" to "3" from the arguments. Every mode-specific branch in this class compares
     * against these literals, and any other value makes them all fall through, leaving the chart
     * and the range-time text unset.
     */
    String mDataType = "";
    /**
     * Set on each lazyLoadData and cleared by the first MSG_SHOW_CONTENT, so the list animation
     * runs once per load.
     */
    boolean mIsNeedShowAnimation;
    String mDeviceMac;

    /**
     * Latest reading shown in the header. It is seeded from the arguments and overwritten by
     * queryLastHeartRateData on the background thread, then read by refreshLastHeartUI on the main
     * thread after the entity is emitted.
     */
    String mLastHeartRate = "";
    Date mLastHeartRateTime;
    DBHelper mDbHelper = null;
    /**
     * Overall extremes of the last charted entity, written by updateChart and read by
     * showRangeHeartByAll. Both stay 0 when the range has no positive readings.
     */
    private int mMaxHeart, mMinHeart;

    /**
     * Full timestamp format that dealRealtimeManualData uses to build its per-minute grouping keys
     * and the group time strings.
     */
    SimpleDateFormat mSimpleDateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Each display format comes in a month-first and a day-first version. The month-first one is
     * picked when the device language contains "zh", and the day-first one otherwise.
     */
    SimpleDateFormat mSdf_MMddHHmm = Utils.setSimpleDateFormat("MM-dd HH:mm");
    SimpleDateFormat mSdf_ddMMHHmm = Utils.setSimpleDateFormat("dd-MM HH:mm");
    SimpleDateFormat mSdf_MMdd = Utils.setSimpleDateFormat("MM-dd");
    SimpleDateFormat mSdf_ddMM = Utils.setSimpleDateFormat("dd-MM");
    SimpleDateFormat mSdf_HH00 = Utils.setSimpleDateFormat("HH:00");
    SimpleDateFormat mSdf_yyyyMM = Utils.setSimpleDateFormat("yyyy-MM");
    SimpleDateFormat mSdf_MMyyyyy = Utils.setSimpleDateFormat("MM-yyyy");

    /**
     * Created in prepare and reused for every refresh, so updateManualContent depends on prepare
     * having run.
     */
    HeartManualMeasureListAdapterUI2 mManualMeasureListAdapterUI2;
    /**
     * Holds the subscription of each query so onDestroy can dispose any pending one.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public static HeartReportFragmentUI3 newInstance() {
        return new HeartReportFragmentUI3();
    }

    /**
     * Reads the view mode and the optional last reading and its time. The time is stored as a
     * Serializable Date.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDataType = arguments.getString("TYPE_DATA");
            mLastHeartRate = arguments.getString("EXTRA_LAST_HEART_RATE");
            mLastHeartRateTime = (Date) arguments.getSerializable("EXTRA_LAST_HEART_RATE_TIME");
        }
    }

    /**
     * initData must come before initView, because initView ends in prepare and refreshUI, and
     * those need the device address and the view mode. initEvent needs the views that initView
     * looks up.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.ui3_fragment_heart_rate);
        initData();
        initView();
        initEvent();
    }

    /**
     * Called when the fragment is first loaded. It arms the entry animation and loads the range
     * currently shown by the date selector.
     */
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        mIsNeedShowAnimation = true;
        // A zero delay still queues the message behind work already pending on the main looper, so
        // the animation starts after this call returns.
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    /**
     * Looks up the database helper once and reads the current device address, which both range
     * queries use as a filter.
     */
    private void initData() {
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }

        mDeviceMac = SharedPreUtil.getDeviceAddress(getContext());
    }

    /**
     * Drops queued handler messages and disposes a running query, so no late result calls
     * refreshUI on views that are being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.clear();
    }

    /**
     * Most views live in a header inflated into the list view, so the chart, the labels and the
     * records scroll together. The chart subtitle row is looked up from the fragment layout
     * instead.
     */
    private void initView() {
        gradientBg = findViewById(R.id.gradient_bg);
        lvManual = (ListView) findViewById(R.id.lv_manual_measure);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ui3_layout_heart_rate_header, null);
        // Adds the header only when the list has none yet, so the same ListView never gets a
        // second copy.
        if (0 == lvManual.getHeaderViewsCount()) {
            lvManual.addHeaderView(headerView);
        }
        selectDateView = (SelectDateView) headerView.findViewById(R.id.select_date_view);
        tvNoData = (TextView) headerView.findViewById(R.id.tv_no_data);
        tvMeasureRecordTitle = (TextView) headerView.findViewById(R.id.tv_measure_record_title);
        tvNoManualMeasureData = (TextView) headerView.findViewById(R.id.tv_no_manual_measure_data);
        llChartContent = (LinearLayout) headerView.findViewById(R.id.ll_chart_content);
        tvHeartRateRange = (TextView) headerView.findViewById(R.id.tv_heart_rate_range);
        tvHeartRateRangeTime = (TextView) headerView.findViewById(R.id.tv_heart_rate_range_time);
        tvLastHeartRate = (TextView) headerView.findViewById(R.id.tv_last_heart_rate);
        tvLastHeartRateTime = (TextView) headerView.findViewById(R.id.tv_last_heart_rate_time);
        heartColumnViewUI3 = (HeartColumnViewUI3) headerView.findViewById(R.id.chart_heart);
        View cv = findViewById(R.id.sub_title_chart);
        ivInfoChart = (ImageView) cv.findViewById(R.id.iv_info);
        tvInfoChart = (TextView) cv.findViewById(R.id.tv_info);
        ivInfoAppendChart = (ImageView) cv.findViewById(R.id.iv_info_append);

        selectDateView.setDataType(mDataType);
        ivInfoChart.setImageResource(R.drawable.icon_hr_details);
        tvInfoChart.setText(R.string.heart_rate);
        ivInfoAppendChart.setImageResource(R.drawable.btn_tips_text);
        ivInfoAppendChart.setVisibility(View.VISIBLE);
        refreshLastHeartUI();
        // Takes the arrow color from the theme attribute, falling back to white when the theme
        // does not define it.
        TypedArray a = getActivity().obtainStyledAttributes(new int[]{R.attr.style_heart_rate_detail_arrow_color});
        if (a != null) {
            int defultColor = Color.parseColor("#ffffff");
            defultColor = a.getColor(0, defultColor);
            selectDateView.setArrowColor(defultColor);
            a.recycle();
        }
        setGradientBg(
                gradientBg,
                new int[]{getResources().getColor(R.color.heart_detail_bg_start_color_health_card),
                        getResources().getColor(R.color.heart_detail_bg_end_color_health_card)});
        // Draws an empty chart with axis labels and installs the adapter before any data has
        // loaded.
        prepare(selectDateView.getStartDate(), selectDateView.getEndDate());

    }

    /**
     * Returns the value followed by a unit, with only the value enlarged 1.5 times and bolded. For
     * example, "72" becomes "72 bpm" with "72" styled. An empty or null value gives an empty
     * builder and no unit.
     */
    private SpannableStringBuilder formatValue(String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (TextUtils.isEmpty(value)) {
            return ssb;
        }
        String bpm = "";
        // Chinese-language devices get the localized unit string, and all others get the literal
        // "bpm".
        if (Utils.getLanguage().contains("zh")) {
            bpm = getResources().getString(R.string.detailed_times_minute);
        } else {
            bpm = "bpm";
        }
        ssb.append(value);
        ssb.append(" ");
        ssb.append(bpm);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The spans cover only the value characters, so the space and unit after them keep the
        // normal size and weight.
        ssb.setSpan(sizeSpan, 0, value.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(styleSpan, 0, value.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Shows "--" when there is no last reading and hides the time line when there is no time. The
     * time format follows the same language rule as the other dates.
     */
    private void refreshLastHeartUI() {
        if (!TextUtils.isEmpty(mLastHeartRate)) {
            tvLastHeartRate.setText(formatValue(mLastHeartRate));
        } else {
            tvLastHeartRate.setText(formatValue("--"));
        }
        if (mLastHeartRateTime != null) {
            tvLastHeartRateTime.setVisibility(View.VISIBLE);
            if (Utils.getLanguage().contains("zh")) {
                tvLastHeartRateTime.setText(mSdf_MMddHHmm.format(mLastHeartRateTime));
            } else {
                tvLastHeartRateTime.setText(mSdf_ddMMHHmm.format(mLastHeartRateTime));
            }
        } else {
            tvLastHeartRateTime.setText(getResources().getString(R.string.no_value));
            tvLastHeartRateTime.setVisibility(View.GONE);
        }
    }

    /**
     * Each arrow click on the date selector reloads data for the new range. The chart's selection
     * callbacks switch the header between one column's values and the whole range.
     */
    private void initEvent() {
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View v, Calendar startDate, Calendar endDate) {
                startQueryData(startDate, endDate);
            }

            @Override
            public void onNextClick(View v, Calendar startDate, Calendar endDate) {
                startQueryData(startDate, endDate);
            }
        });

        // Both callbacks fade the range texts back in from transparent before changing them, so
        // every update of the range is animated.
        heartColumnViewUI3.setValueSelectListener(new HeartColumnViewUI3.OnValueSelectListener() {
            @Override
            public void onValueSelected(ChartViewCoordinateData data) {
                Log.w(TAG, "onValueSelected=" + data.toString());
                showByAnimation(tvHeartRateRange, null);
                showByAnimation(tvHeartRateRangeTime, null);
                showRangeHeartBySelected(data);
            }

            @Override
            public void onNothingSelected() {
                Log.w(TAG, "onNothingSelected");
                showByAnimation(tvHeartRateRange, null);
                showByAnimation(tvHeartRateRangeTime, null);
                showRangeHeartByAll();
            }
        });

        ivInfoAppendChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHealthCardTipsDialog();
            }
        });
    }

    /**
     * Shows the min~max of one chart column and the time that column covers, formatted for the
     * current view mode.
     */
    private void showRangeHeartBySelected(ChartViewCoordinateData data) {
        tvHeartRateRange.setText(formatValue(data.minValue + "~" + data.maxValue));
        tvHeartRateRangeTime.setVisibility(View.VISIBLE);
        if ("0".equals(mDataType)) {
            // In hourly mode the column spans its record's hour to the next hour. For example, a
            // column time of 14:35 shows "14:00~15:00" after the day prefix.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(data.time);
            calendar.add(Calendar.HOUR_OF_DAY, 1);

            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(
                        mSdf_MMdd.format(data.getTime())
                                + " "
                                + mSdf_HH00.format(data.time)
                                + "~"
                                + mSdf_HH00.format(calendar.getTime()));
            } else {
                tvHeartRateRangeTime.setText(
                        mSdf_ddMM.format(data.getTime())
                                + " "
                                + mSdf_HH00.format(data.time)
                                + "~"
                                + mSdf_HH00.format(calendar.getTime()));
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(mSdf_MMdd.format(data.getTime()));
            } else {
                tvHeartRateRangeTime.setText(mSdf_ddMM.format(data.getTime()));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(mSdf_MMdd.format(data.getTime()));
            } else {
                tvHeartRateRangeTime.setText(mSdf_ddMM.format(data.getTime()));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(mSdf_yyyyMM.format(data.getTime()));
            } else {
                tvHeartRateRangeTime.setText(mSdf_MMyyyyy.format(data.getTime()));
            }
        }
    }

    /**
     * Shows the overall range of the loaded data, with the selector's period as the time text: one
     * day in mode "0", start~end days in modes "1" and "2", and start~end months in mode "3".
     */
    private void showRangeHeartByAll() {
        // hearValueList holds only positive readings, so both values are above 0 exactly when the
        // range had data. Otherwise "--" is shown.
        if (mMaxHeart > 0 && mMinHeart > 0) {
            tvHeartRateRange.setText(formatValue(mMinHeart + "~" + mMaxHeart));
        } else {
            tvHeartRateRange.setText(formatValue("--"));
        }
        tvHeartRateRangeTime.setVisibility(View.VISIBLE);
        Calendar startCalendar = selectDateView.getStartCalendar();
        Calendar endCalendar = selectDateView.getEndCalendar();
        if ("0".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(mSdf_MMdd.format(startCalendar.getTime()));
            } else {
                tvHeartRateRangeTime.setText(mSdf_ddMM.format(startCalendar.getTime()));
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(
                        mSdf_MMdd.format(startCalendar.getTime())
                                + "~"
                                + mSdf_MMdd.format(endCalendar.getTime()));
            } else {
                tvHeartRateRangeTime.setText(
                        mSdf_ddMM.format(startCalendar.getTime())
                                + "~"
                                + mSdf_ddMM.format(endCalendar.getTime()));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(
                        mSdf_MMdd.format(startCalendar.getTime())
                                + "~"
                                + mSdf_MMdd.format(endCalendar.getTime()));
            } else {
                tvHeartRateRangeTime.setText(
                        mSdf_ddMM.format(startCalendar.getTime())
                                + "~"
                                + mSdf_ddMM.format(endCalendar.getTime()));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvHeartRateRangeTime.setText(
                        mSdf_yyyyMM.format(startCalendar.getTime())
                                + "~"
                                + mSdf_yyyyMM.format(endCalendar.getTime()));
            } else {
                tvHeartRateRangeTime.setText(
                        mSdf_MMyyyyy.format(startCalendar.getTime())
                                + "~"
                                + mSdf_MMyyyyy.format(endCalendar.getTime()));
            }
        }
    }

    /**
     * Fades the view's alpha from 0 to 1 over 200 ms. The optional listener is attached before the
     * animation starts, so it also receives the start event.
     */
    protected void showByAnimation(View targetView, Animator.AnimatorListener al) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
        animation.setDuration(200);
        if (al != null) {
            animation.addListener(al);
        }
        animation.start();
    }

    /**
     * Opens the tips dialog with the heart-rate help text, passing the text's resource id under
     * "KEY_TIPS".
     */
    private void showHealthCardTipsDialog() {
        TipsDialog tipsDialog = new TipsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TIPS", R.string.health_card_heart_tips);
        tipsDialog.setArguments(bundle);
        tipsDialog.show(getActivity().getSupportFragmentManager(), "health card");
    }

    /**
     * Refreshes the last-reading fields from the newest stored record of the current device with a
     * time not after now. It runs inside the background query, and on an exception the previous
     * values are kept.
     */
    private void queryLastHeartRateData() {
        try {
            // The query orders by time descending, so element 0 is the newest record. It fetches
            // up to six rows, but only the first one is used.
            List<HearData> list = mDbHelper.getHearDao().queryBuilder().where(HearDataDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance()))).where(HearDataDao.Properties.Time.le(new Date())).orderDesc(HearDataDao.Properties.Time).limit(6).build().list();
            if (list != null && list.size() > 0) {
                HearData hearData = list.get(0);
                if (hearData != null) {
                    mLastHeartRate = hearData.getHeartbeat();
                    mLastHeartRateTime = hearData.getTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all records of the current device whose date string matches the single day, or lies
     * between the two bounds inclusive. Rows come newest first, which the grouping in
     * dealHeartData relies on. Returns null when the query throws.
     */
    private List<HearData> queryHeartDataFromDB(String startDate, String endDate) {
        List<HearData> list = null;
        try {
            if (startDate.equals(endDate)) {
                list = mDbHelper.getHearDao().queryBuilder().where(HearDataDao.Properties.Date.eq(endDate)).orderDesc(HearDataDao.Properties.Time).where(HearDataDao.Properties.Mac.eq(mDeviceMac)).build().list();
            } else {
                list = mDbHelper.getHearDao().queryBuilder().where(HearDataDao.Properties.Date.between(startDate, endDate)).orderDesc(HearDataDao.Properties.Time).where(HearDataDao.Properties.Mac.eq(mDeviceMac)).build().list();
            }
        } catch (Exception e) {
            Log.w(TAG, "queryHeartDataFromDB: " + e, e);
        }
        return list;
    }
    /**
     * Same range query as queryHeartDataFromDB, limited to records with measure mode 0. These feed
     * the grouped list below the chart.
     */
    private List<HearData> queryRealtimeMeasureRecordHeartDataFromDB(String startDate, String endDate) {
        List<HearData> list = null;
        try {
            if (startDate.equals(endDate)) {
                list = mDbHelper.getHearDao()
                        .queryBuilder()
                        .where(
                                HearDataDao.Properties.Date.eq(endDate),
                                HearDataDao.Properties.MeasureMode.eq(0))
                        .orderDesc(HearDataDao.Properties.Time)
                        .where(HearDataDao.Properties.Mac.eq(mDeviceMac))
                        .build()
                        .list();
            } else {
                list = mDbHelper.getHearDao()
                        .queryBuilder()
                        .where(
                                HearDataDao.Properties.Date.between(startDate, endDate),
                                HearDataDao.Properties.MeasureMode.eq(0))
                        .orderDesc(HearDataDao.Properties.Time)
                        .where(HearDataDao.Properties.Mac.eq(mDeviceMac))
                        .build()
                        .list();
            }
        } catch (Exception e) {
            Log.w(TAG, "queryRealtimeMeasureRecordHeartDataFromDB: " + e, e);
        }
        return list;
    }

    /**
     * Integer mean that truncates, so [80, 85] gives 82. An empty or null list gives 0.
     */
    private int computeAvg(List<Integer> hearValueList) {
        int avg = 0;
        if (hearValueList == null || hearValueList.size() == 0) {
            return avg;
        }
        int sum = 0;
        for (Integer value : hearValueList) {
            sum += value;
        }
        avg = sum / hearValueList.size();
        return avg;
    }

    /**
     * Largest value, found by a single pass that starts from the first element. Returns 0 for an
     * empty or null list.
     */
    private int computeMax(List<Integer> hearValueList) {
        int max = 0;
        if (hearValueList != null && hearValueList.size() > 0) {
            Iterator<Integer> iterator = hearValueList.iterator();
            Integer temp = iterator.next();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (temp < next) {
                    temp = next;
                }
            }
            max = temp;
        }
        return max;
    }

    /**
     * Smallest value, using the same pass as computeMax. Returns 0 for an empty or null list,
     * which the range text treats as no data.
     */
    private int computeMin(List<Integer> hearValueList) {
        int min = 0;
        if (hearValueList != null && hearValueList.size() > 0) {
            Iterator<Integer> iterator = hearValueList.iterator();
            Integer temp = iterator.next();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (temp > next) {
                    temp = next;
                }
            }
            min = temp;
        }
        return min;
    }

    /**
     * Turns the raw records into one chart column per hour, day or month. The records arrive
     * newest first, so records sharing a key sit next to each other. A new column opens whenever
     * the key changes, and the previous column is closed with the avg, min and max of its positive
     * readings. Every positive reading is also collected in hearValueList for the overall range.
     */
    private void dealHeartData(HeartReportEntity entity, String startDate, String endDate) {
        entity.hearValueList.clear();
        entity.chartDatas.clear();
        if (entity.listHeart == null) {
            entity.listHeart = new ArrayList<>();
        }
        Log.d(TAG, "one start=" + System.currentTimeMillis());
        List<HearData> hearDataList = new ArrayList<>();
        // Keep one record per bin time
        Map<String, HearData> hearDataMap = new LinkedHashMap<>();
        // Later duplicates overwrite the value but keep the key's first position. For a repeated
        // bin time, this keeps the record that comes last in the query's time-descending order
        // while preserving the overall order.
        for (HearData hearData : entity.listHeart) {
            String binTime = hearData.getBinTime();
            hearDataMap.put(binTime, hearData);
        }
        Set<Map.Entry<String, HearData>> entries = hearDataMap.entrySet();
        for (Map.Entry<String, HearData> entry : entries) {
            hearDataList.add(entry.getValue());
        }
        Log.d(TAG, "one end=" + System.currentTimeMillis());
        List<Integer> avgHeartValueList = new ArrayList<>();
        // Hourly mode groups records by the first two characters of their hour string, and each
        // column's x is that hour as a number.
        if ("0".equals(mDataType)) {

            String tag = "";

            ChartViewCoordinateData tempData = null;
            boolean hasAddData = false;
            entity.dayLabels.clear();
            // Labels run "00:00" to "23:00", one for each of the 24 columns.
            for (int i = 0; i < DEFAULT_DAY_X_MAX_VALUE; i++) {
                entity.dayLabels.add(
                        String.format(Locale.ENGLISH, "%02d:00", i));
            }
            for (int i = 0; i < hearDataList.size(); i++) {
                HearData hearData = hearDataList.get(i);
                if (hearData != null) {
                    String hour = hearData.getHour().substring(0, 2);
                    int heartbeat = Integer.parseInt(hearData.getHeartbeat());

                    // Key change: close the previous column if it received more than one record,
                    // then open a new column seeded with this record. Trace: 10:50 (80), 10:20
                    // (90), 09:40 (70) opens x=10 at 80, adds 90, then closes x=10 as avg 85, min
                    // 80, max 90 and opens x=9 at 70.
                    if (!tag.equals(hour)) {
                        if (tempData != null && hasAddData) {
                            tempData.value = computeAvg(avgHeartValueList);
                            tempData.minValue = computeMin(avgHeartValueList);
                            tempData.maxValue = computeMax(avgHeartValueList);
                        }
                        avgHeartValueList.clear();
                        // Zero or negative heartbeats are left out of the averages, so a column
                        // whose readings are all non-positive stays at 0.
                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        tempData = new ChartViewCoordinateData();
                        tempData.x = Integer.parseInt(hour);
                        // Provisional values from the seed record alone. They stand unless more
                        // records join this column, which sets hasAddData.
                        tempData.value = computeAvg(avgHeartValueList);
                        tempData.minValue = computeMin(avgHeartValueList);
                        tempData.maxValue = computeMax(avgHeartValueList);
                        tempData.time = hearData.getTime();
                        entity.chartDatas.add(tempData);
                        tag = hour;
                        hasAddData = false;
                    } else {
                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        hasAddData = true;
                    }

                    // Integer.parseInt throws on a non-numeric heartbeat. Inside the background
                    // query that ends the pass through the observer's onError, and nothing is
                    // refreshed.
                    if (heartbeat > 0) {
                        entity.hearValueList.add(heartbeat);
                    }
                }
            }
            // Closes the last column, which the loop never closes because no later key change
            // follows it.
            if (hasAddData && tempData != null) {
                tempData.value = computeAvg(avgHeartValueList);
                tempData.minValue = computeMin(avgHeartValueList);
                tempData.maxValue = computeMax(avgHeartValueList);
            }
        } else if ("1".equals(mDataType)) {

            // Day-per-column modes group by the first ten characters of the date string, the
            // yyyy-MM-dd form that the query compares against.
            String tag = "";

            ChartViewCoordinateData tempData = null;
            boolean hasAddData = false;
            // Replaces the label list with the days from start to end. The chart uses these as
            // both its labels and its axis texts.
            entity.weekLabels = DateUtils.getDays(startDate, endDate);
            for (int i = 0; i < hearDataList.size(); i++) {
                HearData hearData = hearDataList.get(i);
                if (hearData != null) {
                    String date = hearData.getDate().substring(0, 10);
                    int heartbeat = Integer.parseInt(hearData.getHeartbeat());

                    if (!tag.equals(date)) {
                        if (tempData != null && hasAddData) {
                            tempData.value = computeAvg(avgHeartValueList);
                            tempData.minValue = computeMin(avgHeartValueList);
                            tempData.maxValue = computeMax(avgHeartValueList);
                        }
                        avgHeartValueList.clear();

                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        tempData = new ChartViewCoordinateData();
                        // The column index is the number of days DateUtils.getDays lists from the
                        // range start up to the record's date, minus one. A list of three entries
                        // gives x = 2.
                        tempData.x = DateUtils.getDays(startDate, hearData.getDate()).size() - 1;
                        tempData.value = computeAvg(avgHeartValueList);
                        tempData.minValue = computeMin(avgHeartValueList);
                        tempData.maxValue = computeMax(avgHeartValueList);
                        tempData.time = hearData.getTime();
                        entity.chartDatas.add(tempData);
                        tag = date;
                        hasAddData = false;
                    } else {
                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        hasAddData = true;
                    }

                    if (heartbeat > 0) {
                        entity.hearValueList.add(heartbeat);
                    }
                }
            }
            if (hasAddData && tempData != null) {
                tempData.value = computeAvg(avgHeartValueList);
                tempData.minValue = computeMin(avgHeartValueList);
                tempData.maxValue = computeMax(avgHeartValueList);
            }
        } else if ("2".equals(mDataType)) {
            String tag = "";

            ChartViewCoordinateData tempData = null;
            boolean hasAddData = false;
            // Month mode has one label per day of the range. Its label count also sets the chart's
            // x maximum in updateChart.
            entity.monthLabels = DateUtils.getDays(startDate, endDate);
            for (int i = 0; i < hearDataList.size(); i++) {
                HearData hearData = hearDataList.get(i);
                if (hearData != null) {
                    String date = hearData.getDate().substring(0, 10);
                    int heartbeat = Integer.parseInt(hearData.getHeartbeat());

                    if (!tag.equals(date)) {
                        if (tempData != null && hasAddData) {
                            tempData.value = computeAvg(avgHeartValueList);
                            tempData.minValue = computeMin(avgHeartValueList);
                            tempData.maxValue = computeMax(avgHeartValueList);
                        }
                        avgHeartValueList.clear();
                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        tempData = new ChartViewCoordinateData();
                        tempData.x = DateUtils.getDays(startDate, hearData.getDate()).size() - 1;
                        tempData.value = computeAvg(avgHeartValueList);
                        tempData.minValue = computeMin(avgHeartValueList);
                        tempData.maxValue = computeMax(avgHeartValueList);
                        tempData.time = hearData.getTime();
                        entity.chartDatas.add(tempData);
                        tag = date;
                        hasAddData = false;
                    } else {
                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        hasAddData = true;
                    }

                    if (heartbeat > 0) {
                        entity.hearValueList.add(heartbeat);
                    }
                }
            }
            if (hasAddData && tempData != null) {
                tempData.value = computeAvg(avgHeartValueList);
                tempData.minValue = computeMin(avgHeartValueList);
                tempData.maxValue = computeMax(avgHeartValueList);
            }
        } else if ("3".equals(mDataType)) {

            // Monthly mode groups by the first seven characters of the date string, the year and
            // month part, and its labels come from DateUtils.getMonths.
            String tag = "";

            ChartViewCoordinateData tempData = null;
            boolean hasAddData = false;
            entity.yearLabels = DateUtils.getMonths(startDate, endDate);
            for (int i = 0; i < hearDataList.size(); i++) {
                HearData hearData = hearDataList.get(i);
                if (hearData != null) {
                    String date = hearData.getDate().substring(0, 7);
                    int heartbeat = Integer.parseInt(hearData.getHeartbeat());

                    if (!tag.equals(date)) {
                        if (tempData != null && hasAddData) {
                            tempData.value = computeAvg(avgHeartValueList);
                            tempData.minValue = computeMin(avgHeartValueList);
                            tempData.maxValue = computeMax(avgHeartValueList);
                        }
                        avgHeartValueList.clear();

                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        tempData = new ChartViewCoordinateData();
                        // Column index from the month count between the range start and the
                        // record's date, minus one, as the day modes do with days.
                        tempData.x = DateUtils.getMonths(startDate, hearData.getDate()).size() - 1;
                        tempData.value = computeAvg(avgHeartValueList);
                        tempData.minValue = computeMin(avgHeartValueList);
                        tempData.maxValue = computeMax(avgHeartValueList);
                        tempData.time = hearData.getTime();
                        entity.chartDatas.add(tempData);
                        tag = date;
                        hasAddData = false;
                    } else {
                        if (heartbeat > 0) {
                            avgHeartValueList.add(heartbeat);
                        }
                        hasAddData = true;
                    }

                    if (heartbeat > 0) {
                        entity.hearValueList.add(heartbeat);
                    }
                }
            }
            if (hasAddData && tempData != null) {
                tempData.value = computeAvg(avgHeartValueList);
                tempData.minValue = computeMin(avgHeartValueList);
                tempData.maxValue = computeMax(avgHeartValueList);
            }
        }
    }

    /**
     * Groups measure-mode-0 records into list beans, one per minute, by the same adjacent-key pass
     * as dealHeartData. Each bean keeps the truncated mean of its positive readings and the
     * records that gave them.
     */
    private void dealRealtimeManualData(HeartReportEntity entity) {
        entity.manualList.clear();
        if (entity.originRealtimeManualList != null && entity.originRealtimeManualList.size() > 0) {
            String time = "";
            List<Integer> heartRates = new ArrayList<>();
            List<HearData> tempSourceRealtimeList = null;
            HeartManualListBean tempData = null;
            boolean hasAddData = false;
            for (int i = 0; i < entity.originRealtimeManualList.size(); i++) {
                HearData hearData = entity.originRealtimeManualList.get(i);
                if (hearData != null) {
                    Date timeDate = hearData.getTime();
                    String timeFormat = "";
                    String tempTime = "";
                    if (timeDate != null) {
                        // For example, a time ending "10:15:42" gives the key ending "10:15:", so
                        // every record from that minute shares one key.
                        timeFormat = mSimpleDateFormat.format(timeDate);
                        // Drop the seconds digits so records are grouped per minute
                        tempTime = timeFormat.substring(0, timeFormat.length() - 2);
                    }

                    // Records with a non-positive rate still open or continue a group, but they
                    // are not added to its average or its record list.
                    int hertRate = hearData.getHeartRate();

                    if (!time.equals(tempTime)) {
                        if (tempData != null && hasAddData) {
                            tempData.avgHeart = computeAvg(heartRates);
                            tempData.manualList = tempSourceRealtimeList;
                        }
                        heartRates.clear();
                        tempSourceRealtimeList = new ArrayList<>();
                        if (hertRate > 0) {
                            heartRates.add(hertRate);
                            tempSourceRealtimeList.add(hearData);
                        }

                        // The bean is labeled with the full timestamp of the first record in its
                        // minute. Because rows come newest first, that is the group's latest
                        // second.
                        tempData = new HeartManualListBean();
                        tempData.time = timeFormat;
                        tempData.avgHeart = computeAvg(heartRates);
                        tempData.manualList = tempSourceRealtimeList;
                        entity.manualList.add(tempData);
                        time = tempTime;
                        hasAddData = false;
                    } else {
                        if (hertRate > 0) {
                            heartRates.add(hertRate);
                            tempSourceRealtimeList.add(hearData);
                        }
                        hasAddData = true;
                    }
                }
            }
            // Closes the final group, which no later key change closes.
            if (hasAddData && tempData != null) {
                tempData.avgHeart = computeAvg(heartRates);
                tempData.manualList = tempSourceRealtimeList;
            }
        }
    }

    /**
     * Both outcomes show the chart area and hide the two no-data labels.
     */
    private void refreshHeaderContent(HeartReportEntity entity) {
        if (entity.listHeart != null && entity.listHeart.size() > 0) {
            llChartContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            tvNoManualMeasureData.setVisibility(View.GONE);
        } else {
            llChartContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            tvNoManualMeasureData.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the records title only when there are grouped records to list. The no-manual-data
     * label stays hidden either way.
     */
    private void refreshManualMeasureContent(HeartReportEntity entity) {
        if (entity.manualList == null) {
            entity.manualList = new CopyOnWriteArrayList<>();
        }
        if (entity.manualList != null && entity.manualList.size() > 0) {
            tvMeasureRecordTitle.setVisibility(View.VISIBLE);
            tvNoManualMeasureData.setVisibility(View.GONE);
        } else {
            tvMeasureRecordTitle.setVisibility(View.GONE);
            tvNoManualMeasureData.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main looper, so queued reloads and the animation touch views on the UI thread.
     * It returns false, leaving messages otherwise unhandled.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Reloads the range the selector shows now, so a live reading is picked up by the
                // last-reading text without changing the period.
                case MSG_REFRESH_LAST_HEART:
                    Calendar startCalendar = selectDateView.getStartCalendar();
                    Calendar endCalendar = selectDateView.getEndCalendar();
                    startQueryData(startCalendar, endCalendar);
                    break;

                // The flag keeps the animation to one run per lazyLoadData, even if the message is
                // queued more than once.
                case MSG_SHOW_CONTENT:
                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        showAnimation(lvManual, animatorListener);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Blocks chart touches while the list animation runs and unblocks them when it ends or is
     * cancelled, so selections are not made mid-animation.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            heartColumnViewUI3.setTouchEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            heartColumnViewUI3.setTouchEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            heartColumnViewUI3.setTouchEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Posts the code without delay. Both senders use Message.obtain to take a pooled message
     * instead of allocating a new one.
     */
    private void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Converts both calendars to yyyy-MM-dd strings, the form the stored date column is compared
     * with, then runs the full load. Equal strings select the single-day query path.
     */
    private void startQueryData(Calendar startCalendar, Calendar endCalendar) {
        final SimpleDateFormat simpleDateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
        final String startDate;
        final String endDate;
        startDate = simpleDateFormat.format(startCalendar.getTime());
        endDate = simpleDateFormat.format(endCalendar.getTime());

        // All database reads and grouping happen here, off the main thread. The order matters:
        // chart grouping, then manual grouping, then the last reading, and all of them finish
        // before the single emission.
        Observable<HeartReportEntity> observable = Observable.create(new ObservableOnSubscribe<HeartReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<HeartReportEntity> e) throws Exception {
                HeartReportEntity entity = new HeartReportEntity();
                entity.listHeart = queryHeartDataFromDB(startDate, endDate);
                dealHeartData(entity, startDate, endDate);
                entity.originRealtimeManualList = queryRealtimeMeasureRecordHeartDataFromDB(startDate, endDate);
                dealRealtimeManualData(entity);
                queryLastHeartRateData();

                // Emits exactly one entity per query.
                e.onNext(entity);
            }
        });

        Observer<HeartReportEntity> observer = new Observer<HeartReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription here lets onDestroy cancel a query that has not yet
                // delivered its result.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(HeartReportEntity entity) {
                refreshUI(entity);
            }

            // Any exception from the work in subscribe, such as a failed heartbeat parse, ends up
            // here. It is only logged, so the screen keeps showing the previous data.
            @Override
            public void onError(Throwable e) {
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };

        // Schedulers.single uses one shared worker thread, so quick successive range changes are
        // loaded one after another, in the order requested. The main-thread observer then applies
        // the results in that same order.
        observable.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(observer);
    }

    /**
     * updateChart must run before showRangeHeartByAll, because it sets mMinHeart and mMaxHeart.
     * The last-reading text is refreshed from fields the background pass may have just updated.
     */
    private void refreshUI(HeartReportEntity entity) {
        updateChart(entity);
        refreshLastHeartUI();
        showRangeHeartByAll();
        updateManualContent(entity);
        refreshManualMeasureContent(entity);
        refreshHeaderContent(entity);
    }

    /**
     * Hands the new grouped list to the adapter created in prepare and redraws the list.
     */
    private void updateManualContent(HeartReportEntity entity) {
        mManualMeasureListAdapterUI2.setDatas(entity.manualList);
        mManualMeasureListAdapterUI2.notifyDataSetChanged();
    }

    /**
     * Computes the overall min and max from all positive readings and passes the columns, labels,
     * axis texts, the max as the top value and the column count to the chart. An empty range gives
     * min and max of 0.
     */
    private void updateChart(HeartReportEntity entity) {
        int min = entity.hearValueList != null && !entity.hearValueList.isEmpty() ? Collections.min(entity.hearValueList) : 0;
        int max = entity.hearValueList != null && !entity.hearValueList.isEmpty() ? Collections.max(entity.hearValueList) : 0;
        int avg = 0;
        if (entity.hearValueList != null && entity.hearValueList.size() > 0) {
            int sum = 0;
            for (int i = 0; i < entity.hearValueList.size(); i++) {
                sum += entity.hearValueList.get(i);
            }
            avg = sum / entity.hearValueList.size();
        }
        // Stored for showRangeHeartByAll, which runs next in refreshUI.
        mMaxHeart = max;
        mMinHeart = min;
        if ("0".equals(mDataType)) {
            List<String> tempXAxis = new ArrayList<>();
            if (entity.dayLabels != null) {
                for (int i = 0; i < entity.dayLabels.size(); i++) {
                    // With 24 hourly labels, only indices 0, 6, 12, 18 and 23 keep their text
                    // ("00:00", "06:00", "12:00", "18:00", "23:00"). All other positions get
                    // blanks, so the axis stays readable.
                    if (i % 6 == 0 || i == entity.dayLabels.size() - 1) {
                        tempXAxis.add(entity.dayLabels.get(i));
                    } else {
                        tempXAxis.add("");
                    }
                }
            }
            // Arguments are the columns, the full labels, the axis texts, the top value, 0 as the
            // bottom value, and the number of x positions.
            heartColumnViewUI3.setDatas(entity.chartDatas, entity.dayLabels, tempXAxis, max, 0.0F, DEFAULT_DAY_X_MAX_VALUE);
        } else if ("1".equals(mDataType)) {
            heartColumnViewUI3.setDatas(entity.chartDatas, entity.weekLabels, entity.weekLabels, max, 0.0F, DEFAULT_WEEK_X_MAX_VALUE);
        } else if ("2".equals(mDataType)) {
            List<String> tempXAxis = new ArrayList<>();
            if (entity.monthLabels != null) {
                for (int i = 0; i < entity.monthLabels.size(); i++) {
                    // Only the first, middle and last day are labeled. With 30 labels those are
                    // indices 0, 15 and 29.
                    if (i == 0 || i == entity.monthLabels.size() / 2 || i == entity.monthLabels.size() - 1) {
                        tempXAxis.add(entity.monthLabels.get(i));
                    } else {
                        tempXAxis.add("");
                    }
                }
            }
            heartColumnViewUI3.setDatas(entity.chartDatas, entity.monthLabels, tempXAxis, max, 0.0F, entity.monthLabels.size());
        } else if ("3".equals(mDataType)) {
            heartColumnViewUI3.setDatas(entity.chartDatas, entity.yearLabels, entity.yearLabels, max, 0.0F, DEFAULT_YEAR_X_MAX_VALUE);
        }
        heartColumnViewUI3.invalidate();

    }

    /**
     * Builds an entity that holds only the axis labels for the initial range, creates and attaches
     * the list adapter with its click handler, and refreshes the UI with it. The chart and header
     * then start empty instead of unset.
     */
    private void prepare(String startDate, String endDate) {

        HeartReportEntity entity = new HeartReportEntity();
        if ("0".equals(mDataType)) {
            entity.dayLabels.clear();
            for (int i = 0; i < DEFAULT_DAY_X_MAX_VALUE; i++) {
                entity.dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i));
            }
        } else if ("1".equals(mDataType)) {
            entity.weekLabels.clear();
            entity.weekLabels = DateUtils.getDays(startDate, endDate);
        } else if ("2".equals(mDataType)) {
            entity.monthLabels.clear();
            entity.monthLabels = DateUtils.getDays(startDate, endDate);
        } else if ("3".equals(mDataType)) {
            entity.yearLabels.clear();
            entity.yearLabels = DateUtils.getMonths(startDate, endDate);
        }
        // The adapter starts on the placeholder's empty list. Later refreshes swap in each query's
        // list through setDatas.
        mManualMeasureListAdapterUI2 = new HeartManualMeasureListAdapterUI2(getActivity(), entity.manualList);
        lvManual.setAdapter(mManualMeasureListAdapterUI2);
        mManualMeasureListAdapterUI2.setAdapterItemClickListener(new HeartManualMeasureListAdapterUI2.AdapterItemClickListener() {
            @Override
            public void onItemClick(View view, HeartManualListBean heartManualListBean, int position) {
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // The clicked group is posted as a sticky event before the detail activity starts,
                // so a subscriber that registers after the post still receives it. The
                // double-click guard keeps two detail screens from being opened.
                EventBus.getDefault().postSticky(heartManualListBean);
                startActivity(new Intent(getActivity(), HeartManualMeasureDetailActivity.class));
            }
        });
        refreshUI(entity);
    }

    /**
     * Main-thread EventBus subscriber: a positive live reading queues a full reload of the current
     * range through the handler. Empty and non-positive readings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartMeasureInstant(MessageEvent.HeartMeasure.OnHeartMeasureInstant event) {
        if (event != null) {
            String heartInstant = event.heart;
            if (!StringUtils.isEmpty(heartInstant)) {
                int heart = Integer.valueOf(heartInstant);
                if (heart > 0) {
                    sendEmptyMessage(MSG_REFRESH_LAST_HEART);
                }
            }
        }
    }

}

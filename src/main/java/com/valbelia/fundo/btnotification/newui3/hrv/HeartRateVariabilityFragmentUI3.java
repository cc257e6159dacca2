/*
 * Shows one device's heart rate variability readings for a day, week, month or year period as a
 * line chart, with text for the value range and the most recent reading. A lazy load or a tap on
 * the date arrows calls startQueryData, which reads the device's rows on a background scheduler
 * and has dealHrvData group them into one chart point per hour, day or month. It also fetches the
 * newest reading. The result returns on the main thread to refreshUI, which sets up the axes, the
 * y range, the data set, the no-data text and the recent-value text, in that order. mDataType ("0"
 * to "3") picks the mode in every step, mMinHrvValue and mMaxHrvValue carry the period's range
 * from updateChart to showRangeHrvByAll, and mIsValueClick records whether the user has touched
 * the chart.
 */
package com.valbelia.fundo.btnotification.newui3.hrv;

import android.animation.Animator;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.dialog.TipsDialog;
import com.valbelia.fundo.view.HrvMarkerView;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HrvData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HrvDataDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.Log;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HeartRateVariabilityFragmentUI3 extends MyLazyFragment {

    private static final String TAG = HeartRateVariabilityFragmentUI3.class.getSimpleName();

    /**
     * What value for the message that runs the one-time content animation; handled by mHandler
     * below.
     */
    private static final int MSG_SHOW_CONTENT = 0x1;
    /**
     * Slot counts for the x axis in day (hours), week (days) and year (months) mode; setChart sets
     * each axis from 0 to count minus one, e.g. 0 to 23 for a day.
     */
    private static final int DEFAULT_DAY_X_MAX_VALUE = 24;
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;

    LinearLayout llContent;
    SelectDateView selectDateView;
    FrameLayout flContent;

    TextView tvRangeHrvTime, tvRangeHrv, tvRecentHrvTime, tvRecentHrv, tvNoData;
    LineChart hrvChart;

    /**
     * Paired formats: the month-first ones are used when the language code contains "zh", the
     * day-first ones otherwise, so "MM-dd" and "dd-MM" always come as a pair in the text-setting
     * methods.
     */
    SimpleDateFormat mSdf_MMddHHmm = Utils.setSimpleDateFormat("MM-dd HH:mm");
    SimpleDateFormat mSdf_ddMMHHmm = Utils.setSimpleDateFormat("dd-MM HH:mm");
    SimpleDateFormat mSdf_MMdd = Utils.setSimpleDateFormat("MM-dd");
    SimpleDateFormat mSdf_ddMM = Utils.setSimpleDateFormat("dd-MM");
    /**
     * Formats a time down to its hour with fixed ":00", so both ends of a day-mode range read as
     * whole hours.
     */
    SimpleDateFormat mSdf_HH00 = Utils.setSimpleDateFormat("HH:00");

    SimpleDateFormat mSdf_yyyyMM = Utils.setSimpleDateFormat("yyyy-MM");
    SimpleDateFormat mSdf_MMyyyyy = Utils.setSimpleDateFormat("MM-yyyy");

    /**
     * Device address read from shared preferences in initData; every database query filters rows
     * by it.
     */
    String mDeviceMac;
    DBHelper mDbHelper;
    /**
     * Period mode from the "TYPE_DATA" argument: "0" day, "1" week, "2" month, "3" year, as the
     * chart axis counts show; any other value, including null, matches no branch and leaves the
     * chart without entries.
     */
    private String mDataType;
    /**
     * Set by lazyLoadData and cleared by the handler, so the content animation runs at most once
     * per lazy load.
     */
    private boolean mIsNeedShowAnimation;
    /**
     * True after the user selects or clears a chart point; onNext then skips resetting the range
     * text. Date navigation sets it back to false.
     */
    private boolean mIsValueClick;
    /**
     * Whole-period largest and smallest positive reading, written by updateChart on every refresh
     * and read by showRangeHrvByAll; both stay 0 when the period has no positive readings.
     */
    private int mMaxHrvValue;
    private int mMinHrvValue;
    /**
     * Holds the subscription of every query so onDestroy can drop results that arrive after the
     * fragment is gone.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Runs on the main looper, so the animation touches views on the UI thread even if a message
     * is sent from elsewhere.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CONTENT:
                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        showAnimation(llContent, animatorListener);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, as the
            // Handler.Callback contract defines.
            return false;
        }
    });

    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;

    /**
     * Creates the fragment with no arguments, so mDataType stays null unless the caller sets a
     * "TYPE_DATA" argument before onCreate.
     */
    public static HeartRateVariabilityFragmentUI3 newInstance() {
        return new HeartRateVariabilityFragmentUI3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, before onCreateViewLazy passes mDataType to the date
        // selector in initView.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDataType = arguments.getString("TYPE_DATA");
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The order matters: initView reads mDataType and needs the layout, and initEvent attaches
        // listeners to views that initView looks up.
        setContentView(R.layout.ui3_fragment_heart_rate_variability);
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // 可触发动画显示
        mIsNeedShowAnimation = true;
        // A delay of 0 still queues the message, so the animation starts after the current
        // main-thread work such as layout.
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    /**
     * init data
     */
    private void initData() {
        // DBHelper is fetched once and kept, so repeated calls reuse the same helper.
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }
        mDeviceMac = SharedPreUtil.getDeviceAddress(getContext());
    }

    /**
     * init view
     */
    private void initView() {
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        hrvChart = (LineChart) findViewById(R.id.hrv_chart);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);

        tvRangeHrvTime = (TextView) findViewById(R.id.tv_heart_rate_variability_range_time);
        tvRangeHrv = (TextView) findViewById(R.id.tv_heart_rate_variability_range);
        tvRecentHrvTime = (TextView) findViewById(R.id.tv_recent_heart_rate_variability_time);
        tvRecentHrv = (TextView) findViewById(R.id.tv_recent_heart_rate_variability);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        // The selector needs the mode before prepare reads its start and end dates, so it can
        // report the right period length.
        selectDateView.setDataType(mDataType);

        View subTitleChart = findViewById(R.id.sub_title_chart);
        ivInfoChart = (ImageView) subTitleChart.findViewById(R.id.iv_info);
        tvInfoChart = (TextView) subTitleChart.findViewById(R.id.tv_info);
        ivInfoAppendChart = (ImageView) subTitleChart.findViewById(R.id.iv_info_append);
        ivInfoChart.setImageResource(R.drawable.icon_byx_details);
        tvInfoChart.setText(R.string.heart_rate_variability_text);
        ivInfoAppendChart.setImageResource(R.drawable.btn_tips_text);
        ivInfoAppendChart.setVisibility(View.VISIBLE);

        // Reads the arrow color from the current theme attribute, falling back to white when the
        // theme does not set it; the TypedArray is recycled once the color is taken.
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_hrv_detail_arrow_color});
        if (typedArray != null) {
            int arrowColor = typedArray.getColor(0, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(arrowColor);
            typedArray.recycle();
        }

        // Both gradient stops use the same color, so the content area gets a flat white
        // background.
        setGradientBg(flContent, new int[]{getResources().getColor(R.color.common_bg_color_white), getResources().getColor(R.color.common_bg_color_white)});

        // Draws an empty chart with labels for the current period straight away, so the screen is
        // laid out before the first query returns.
        prepare();
    }

    /**
     * init event
     */
    private void initEvent() {
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View view, Calendar startCalendar, Calendar endCalendar) {
                // Date navigation clears the selection flag, so the new period's result resets the
                // range text to the whole-period values.
                mIsValueClick = false;
                startQueryData(startCalendar, endCalendar);
            }

            @Override
            public void onNextClick(View view, Calendar startCalendar, Calendar endCalendar) {
                mIsValueClick = false;
                startQueryData(startCalendar, endCalendar);
            }
        });

        ivInfoAppendChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the second of two quick taps so the tips dialog is not opened twice.
                if (ButtonUtils.isFastDoubleClick()) return;

                showHealthCardTipsDialog();
            }
        });

        hrvChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.d(TAG, "OnChartValueSelectedListener: onValueSelected");
                // Both a selection and a cleared selection set the flag; a cleared selection also
                // shows the whole-period range at once.
                mIsValueClick = true;
                refreshRangeHrv(e);
            }

            @Override
            public void onNothingSelected() {
                Log.d(TAG, "OnChartValueSelectedListener: onNothingSelected");
                mIsValueClick = true;
                refreshRangeHrv(null);
            }
        });
    }

    /**
     * 准备初始数据
     */
    private void prepare() {
        // A fresh entity has empty data lists, so the chart shows no points, the y axis spans 0 to
        // 50 and the range text reads "--".
        HrvReportEntity hrvReportEntity = new HrvReportEntity();
        // Week and month labels both come from the day list between the selector's dates; year
        // labels come from the month list.
        hrvReportEntity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        hrvReportEntity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        hrvReportEntity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());
        refreshUI(hrvReportEntity);
    }

    private void showHealthCardTipsDialog() {
        // The dialog reads its text resource from the "KEY_TIPS" argument.
        TipsDialog tipsDialog = new TipsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TIPS", R.string.health_card_hrv_tips);
        tipsDialog.setArguments(bundle);
        tipsDialog.show(getActivity().getSupportFragmentManager(), "health card");
    }

    /**
     * Appends a space and the milliseconds unit, then makes only the number part 1.5 times larger
     * and bold. For example "45~80" becomes "45~80" plus the unit, with the span covering the
     * first five characters. Empty or null input returns an empty builder with no unit.
     */
    private SpannableStringBuilder formatValue(String data) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (TextUtils.isEmpty(data)) {
            return spannableStringBuilder;
        }
        String unit = getResources().getString(R.string.milliseconds);
        spannableStringBuilder.append(data);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(unit);
        RelativeSizeSpan spanBig = new RelativeSizeSpan(1.5f);
        StyleSpan spanBold = new StyleSpan(android.graphics.Typeface.BOLD);
        spannableStringBuilder.setSpan(spanBig, 0, data.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(spanBold, 0, data.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 查询心率变异性数据
     */
    private void startQueryData(Calendar startCalendar, Calendar endCalendar) {
        // Only the calendar day is kept, so the query always covers whole days whatever the time
        // of day inside the calendars.
        SimpleDateFormat sdf_yyyyMMdd = Utils.setSimpleDateFormat("yyyy-MM-dd");
        final String startDate = sdf_yyyyMMdd.format(startCalendar.getTime());
        final String endDate = sdf_yyyyMMdd.format(endCalendar.getTime());
        // The database work runs inside subscribe, so any exception there reaches onError, which
        // only logs it and leaves the screen as it was.
        Observable.create(new ObservableOnSubscribe<HrvReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<HrvReportEntity> emitter) throws Exception {
                HrvReportEntity hrvReportEntity = new HrvReportEntity();
                hrvReportEntity.hrvDataList = queryHrvDataFromDb(startDate, endDate);
                // dealHrvData needs hrvDataList filled first, because it builds chart points and
                // hrvValueList from it.
                dealHrvData(hrvReportEntity, startDate, endDate);

                // The newest reading is taken from all of the device's stored data, not just the
                // shown period, so the recent value can lie outside the chart's range.
                HrvData hrvData = queryLastHrvDataFromDb();
                if (hrvData != null) {
                    hrvReportEntity.recentHrvValue = hrvData.getHrvValue();
                    hrvReportEntity.recentHrvTime = hrvData.getTime();
                }

                emitter.onNext(hrvReportEntity);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<HrvReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can dispose a query that is still running.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(HrvReportEntity hrvReportEntity) {
                refreshUI(hrvReportEntity);
                // Once the user has selected or cleared a point, a new query result for the same
                // period no longer resets the range text to whole-period values.
                if (!mIsValueClick) {
                    refreshRangeHrv(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                PtrCLog.d(TAG, "onError = ", e);
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        });
    }

    /**
     * Date holds "yyyy-MM-dd HH:mm:ss", so the range runs from the start day to the last second of
     * the end day, inclusive. Rows are newest first by Time, which dealHrvData's grouping depends
     * on. If the query throws, null is returned.
     */
    private List<HrvData> queryHrvDataFromDb(String startDate, String endDate) {
        List<HrvData> hrvDataList = null;
        try {
            if (startDate.equals(endDate)) {
                hrvDataList = mDbHelper.getHrvDataDao().queryBuilder().where(HrvDataDao.Properties.Mac.eq(mDeviceMac)).where(HrvDataDao.Properties.Date.between(startDate, startDate + " 23:59:59")).orderDesc(HrvDataDao.Properties.Time).build().list();
            } else {
                hrvDataList = mDbHelper.getHrvDataDao().queryBuilder().where(HrvDataDao.Properties.Mac.eq(mDeviceMac)).where(HrvDataDao.Properties.Date.between(startDate, endDate + " 23:59:59")).orderDesc(HrvDataDao.Properties.Time).build().list();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hrvDataList;
    }

    /**
     * Returns the device's newest row by Time with no date filter, or null when the device has no
     * rows; limit(1) keeps the read to one row.
     */
    private HrvData queryLastHrvDataFromDb() {
        List<HrvData> hrvDataList = mDbHelper.getHrvDataDao().queryBuilder().where(HrvDataDao.Properties.Mac.eq(mDeviceMac)).orderDesc(HrvDataDao.Properties.Time).limit(1).build().list();
        if (hrvDataList != null && hrvDataList.size() > 0) {
            return hrvDataList.get(0);
        } else {
            return null;
        }
    }

    private void dealHrvDataOld(HrvReportEntity hrvReportEntity, String startDate, String endDate) {
        if (hrvReportEntity == null) {
            return;
        }
        hrvReportEntity.lineChartDatas.clear();
        hrvReportEntity.recentHrvValue = 0;

        List<Integer> hrvList = new ArrayList<>();

        String preDate = "";
        Entry preEntry = null;
        boolean isHavingNoSendValue = false;
        boolean isInitHrv = false;
        if ("0".equals(mDataType)) {
        } else if ("1".equals(mDataType)) {
            hrvReportEntity.weekLabels = DateUtils.getDays(startDate, endDate);
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                HrvData temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    String newDate = temHrvData.getDate();
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        if (!isInitHrv) {
                            isInitHrv = true;
                            hrvReportEntity.recentHrvValue = value;
                        }
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            hrvList.clear();
                            int index = DateUtils.getDays(startDate, temHrvData.getDate()).size() - 1;
                            preEntry = new Entry(index, value);
                            hrvReportEntity.lineChartDatas.add(preEntry);
                            hrvList.add(value);
                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                    }
                }
            }
            if (isHavingNoSendValue && preEntry != null) {
                preEntry.setY(computeAvg(hrvList));
            }
        } else if ("2".equals(mDataType)) {
            hrvReportEntity.monthLabels = DateUtils.getDays(startDate, endDate);
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                HrvData temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    String newDate = temHrvData.getDate();
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        if (!isInitHrv) {
                            isInitHrv = true;
                            hrvReportEntity.recentHrvValue = value;
                        }
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            hrvList.clear();
                            int index = DateUtils.getDays(startDate, temHrvData.getDate()).size() - 1;
                            preEntry = new Entry(index, value);
                            hrvReportEntity.lineChartDatas.add(preEntry);
                            hrvList.add(value);
                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                    }
                }
            }
            if (isHavingNoSendValue && preEntry != null) {
                preEntry.setY(computeAvg(hrvList));
            }
        } else if ("3".equals(mDataType)) {
            hrvReportEntity.yearLabels = DateUtils.getMonths(startDate, endDate);
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                HrvData temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    String newDate = temHrvData.getDate().substring(0, 7);
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        if (!isInitHrv) {
                            isInitHrv = true;
                            hrvReportEntity.recentHrvValue = value;
                        }
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            hrvList.clear();
                            int index = DateUtils.getMonths(startDate, temHrvData.getDate()).size() - 1;
                            preEntry = new Entry(index, value);
                            hrvReportEntity.lineChartDatas.add(preEntry);
                            hrvList.add(value);
                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                    }
                }
            }
            if (isHavingNoSendValue && preEntry != null) {
                preEntry.setY(computeAvg(hrvList));
            }
        }
    }

    /**
     * Parses a full "yyyy-MM-dd HH:mm:ss" string; empty input or a string that does not parse
     * yields null, and showRangeHrvBySelected then hides the time text.
     */
    private Date parseDateTime(String data) {
        if (TextUtils.isEmpty(data)) return null;

        SimpleDateFormat sdf_yyyyMMddHHmmss = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date time = null;
        try {
            time = sdf_yyyyMMddHHmmss.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Turns the period's rows into chart points. Rows come newest first, so rows with the same key
     * (hour, day or month prefix of Date) sit next to each other. The first row of a run opens an
     * Entry and its EntryExtraData, later rows only collect values, and the next key closes the
     * run by setting the average as y and the min and max. Only positive values count, in the
     * points and in hrvValueList. Points are added in descending x order.
     */
    private void dealHrvData(HrvReportEntity hrvReportEntity, String startDate, String endDate) {
        if (hrvReportEntity == null) {
            return;
        }
        // The entity is new for each query, so clearing only matters if this is called twice on
        // the same entity.
        hrvReportEntity.lineChartDatas.clear();

        List<Integer> hrvList = new ArrayList<>();

        String preDate = "";
        Entry preEntry = null;
        EntryExtraData preEntryExtraData = null;
        boolean isHavingNoSendValue = false;
        HrvData temHrvData;
        if ("0".equals(mDataType)) {
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    // The first 13 characters keep the date and hour, so each hour of the day
                    // forms one group.
                    String newDate = temHrvData.getDate().substring(0, 13);
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        // Example with rows 60 and 80 in one hour and then 50 in the hour before:
                        // 60 opens an Entry at y 60; 80 joins, giving list [60, 80]; 50 has a new
                        // key, so the first Entry gets y = (60 + 80) / 2 = 70, min 60 and max 80,
                        // and a new Entry opens at 50.
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            if (preEntryExtraData != null) {
                                preEntryExtraData.minValue = Collections.min(hrvList);
                                preEntryExtraData.maxValue = Collections.max(hrvList);
                            }
                            hrvList.clear();
                            hrvList.add(value);
                            // The hour digits follow the space, e.g. a Date ending in " 14:25:03"
                            // gives key ending in " 14" and x = 14, matching the 24 hour slots of
                            // the day axis.
                            int hourOfDay = Integer.parseInt(newDate.substring(11));
                            preEntry = new Entry(hourOfDay, value);
                            preEntryExtraData = new EntryExtraData();
                            // The point's time is that of the newest reading in its group, because
                            // that row opens the group.
                            preEntryExtraData.time = parseDateTime(temHrvData.getDate());
                            // Set at once so a group of a single reading already has min = max =
                            // its value if no later row updates it.
                            preEntryExtraData.minValue = Collections.min(hrvList);
                            preEntryExtraData.maxValue = Collections.max(hrvList);
                            preEntry.setData(preEntryExtraData);
                            hrvReportEntity.lineChartDatas.add(preEntry);

                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                        // Every positive reading, grouped or not, is kept here for the
                        // whole-period min and max in updateChart.
                        hrvReportEntity.hrvValueList.add(value);
                    }
                }
            }
            // Closes the last group when it collected more than one reading; a last group of one
            // already holds its y, min and max from when it opened.
            if (isHavingNoSendValue) {
                if (preEntry != null) {
                    preEntry.setY(computeAvg(hrvList));
                }
                if (preEntryExtraData != null) {
                    preEntryExtraData.minValue = Collections.min(hrvList);
                    preEntryExtraData.maxValue = Collections.max(hrvList);
                }
            }
        } else if ("1".equals(mDataType)) {
            // Week labels are rebuilt from the query dates, replacing any labels the entity
            // already had.
            hrvReportEntity.weekLabels = DateUtils.getDays(startDate, endDate);
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    // The first 10 characters keep the date only, so all readings of one day form
                    // one point.
                    String newDate = temHrvData.getDate().substring(0, 10);
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            if (preEntryExtraData != null) {
                                preEntryExtraData.minValue = Collections.min(hrvList);
                                preEntryExtraData.maxValue = Collections.max(hrvList);
                            }
                            hrvList.clear();
                            hrvList.add(value);
                            // The x position is one less than the size of the day list
                            // DateUtils.getDays returns from the period start to the reading's
                            // date, so it depends on that list including both ends.
                            int index = DateUtils.getDays(startDate, temHrvData.getDate()).size() - 1;
                            preEntry = new Entry(index, value);
                            preEntryExtraData = new EntryExtraData();
                            preEntryExtraData.time = parseDateTime(temHrvData.getDate());
                            preEntryExtraData.minValue = Collections.min(hrvList);
                            preEntryExtraData.maxValue = Collections.max(hrvList);
                            preEntry.setData(preEntryExtraData);
                            hrvReportEntity.lineChartDatas.add(preEntry);

                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                        hrvReportEntity.hrvValueList.add(value);
                    }
                }
            }
            if (isHavingNoSendValue) {
                if (preEntry != null) {
                    preEntry.setY(computeAvg(hrvList));
                }
                if (preEntryExtraData != null) {
                    preEntryExtraData.minValue = Collections.min(hrvList);
                    preEntryExtraData.maxValue = Collections.max(hrvList);
                }
            }
        } else if ("2".equals(mDataType)) {
            // Month mode groups by day like week mode, but over the whole month's day list.
            hrvReportEntity.monthLabels = DateUtils.getDays(startDate, endDate);
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    String newDate = temHrvData.getDate().substring(0, 10);
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            if (preEntryExtraData != null) {
                                preEntryExtraData.minValue = Collections.min(hrvList);
                                preEntryExtraData.maxValue = Collections.max(hrvList);
                            }
                            hrvList.clear();
                            hrvList.add(value);
                            int index = DateUtils.getDays(startDate, temHrvData.getDate()).size() - 1;
                            preEntry = new Entry(index, value);
                            preEntryExtraData = new EntryExtraData();
                            preEntryExtraData.time = parseDateTime(temHrvData.getDate());
                            preEntryExtraData.minValue = Collections.min(hrvList);
                            preEntryExtraData.maxValue = Collections.max(hrvList);
                            preEntry.setData(preEntryExtraData);
                            hrvReportEntity.lineChartDatas.add(preEntry);

                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                        hrvReportEntity.hrvValueList.add(value);
                    }
                }
            }
            if (isHavingNoSendValue) {
                if (preEntry != null) {
                    preEntry.setY(computeAvg(hrvList));
                }
                if (preEntryExtraData != null) {
                    preEntryExtraData.minValue = Collections.min(hrvList);
                    preEntryExtraData.maxValue = Collections.max(hrvList);
                }
            }
        } else if ("3".equals(mDataType)) {
            hrvReportEntity.yearLabels = DateUtils.getMonths(startDate, endDate);
            for (int i = 0; i < hrvReportEntity.hrvDataList.size(); i++) {
                temHrvData = hrvReportEntity.hrvDataList.get(i);
                if (temHrvData != null) {
                    // Year mode keys on the first 7 characters (year and month), so each month
                    // forms one point.
                    String newDate = temHrvData.getDate().substring(0, 7);
                    int value = temHrvData.getHrvValue();
                    if (value > 0) {
                        if (!preDate.equals(newDate)) {
                            if (preEntry != null) {
                                preEntry.setY(computeAvg(hrvList));
                            }
                            if (preEntryExtraData != null) {
                                preEntryExtraData.minValue = Collections.min(hrvList);
                                preEntryExtraData.maxValue = Collections.max(hrvList);
                            }
                            hrvList.clear();
                            hrvList.add(value);
                            // The x position comes from the month list between the period start
                            // and the reading's date, minus one.
                            int index = DateUtils.getMonths(startDate, temHrvData.getDate()).size() - 1;
                            preEntry = new Entry(index, value);
                            preEntryExtraData = new EntryExtraData();
                            preEntryExtraData.time = parseDateTime(temHrvData.getDate());
                            preEntryExtraData.minValue = Collections.min(hrvList);
                            preEntryExtraData.maxValue = Collections.max(hrvList);
                            preEntry.setData(preEntryExtraData);
                            hrvReportEntity.lineChartDatas.add(preEntry);

                            isHavingNoSendValue = false;
                            preDate = newDate;
                        } else {
                            hrvList.add(value);
                            isHavingNoSendValue = true;
                        }
                        hrvReportEntity.hrvValueList.add(value);
                    }
                }
            }
            if (isHavingNoSendValue) {
                if (preEntry != null) {
                    preEntry.setY(computeAvg(hrvList));
                }
                if (preEntryExtraData != null) {
                    preEntryExtraData.minValue = Collections.min(hrvList);
                    preEntryExtraData.maxValue = Collections.max(hrvList);
                }
            }
        }
    }

    /**
     * Integer mean that truncates toward zero, e.g. [70, 81] gives 151 / 2 = 75; a null or empty
     * list gives 0.
     */
    private int computeAvg(List<Integer> hrvList) {
        int avg = 0;
        int sum = 0;
        if (hrvList == null || hrvList.size() == 0) return avg;

        for (Integer hrv : hrvList) {
            sum += hrv;
        }
        avg = sum / hrvList.size();
        return avg;
    }

    /**
     * Sets the fixed look of the chart and the x axis for the current mode; updateChart runs after
     * it and overrides the month-mode x settings.
     */
    private void setChart(final HrvReportEntity hrvReportEntity) {
        // The chart's own no-data text is blanked; refreshContent shows tvNoData instead.
        hrvChart.setNoDataText("");
        hrvChart.setNoDataTextColor(getResources().getColor(R.color.common_sub_text_color_white));

        hrvChart.setBackgroundColor(getResources().getColor(R.color.transparent));

        Description description = hrvChart.getDescription();
        description.setEnabled(false);

        hrvChart.setTouchEnabled(true);
        // Touch stays on for selecting points while dragging and zooming are off, so the chart
        // always shows the whole period.
        hrvChart.setDragEnabled(false);
        hrvChart.setScaleEnabled(false);
        hrvChart.setPinchZoom(false);
        hrvChart.setDrawGridBackground(false);

        // Limits how far from a point a tap may land and still select it.
        hrvChart.setMaxHighlightDistance(300);

        XAxis xAxis = hrvChart.getXAxis();
        if ("0".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_DAY_X_MAX_VALUE, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_DAY_X_MAX_VALUE - 1);
        } else if ("1".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_WEEK_X_MAX_VALUE, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_WEEK_X_MAX_VALUE - 1);
        } else if ("2".equals(mDataType)) {
            // Month mode sizes the axis from the days between the selector's calendars;
            // updateChart later sets three labels and its own maximum for this mode.
            final int days = DateUtils.daysBetween(selectDateView.getStartCalendar().getTime(), selectDateView.getEndCalendar().getTime());
            xAxis.setLabelCount(days, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(days - 1);
        } else if ("3".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_YEAR_X_MAX_VALUE, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_YEAR_X_MAX_VALUE - 1);
        }
        xAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        xAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Dash pattern of 10 on and 10 off, starting with no phase offset.
        xAxis.setAxisLineDashedLine(new DashPathEffect(new float[]{
                10, 10, 10, 10}, 0));

        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                Log.d(TAG, "Temperature Report x, value=" + value);
                // Axis values are floats, so they are rounded to the nearest slot index before
                // being looked up in the label lists; indexes past the list end give an empty
                // label.
                int index = Math.round(value);
                String xAxisValue = "";
                if ("0".equals(mDataType)) {
                    if (index < hrvReportEntity.dayLabels.size()) {
                        // In day mode only slots 0, 6, 12, 18 and the last slot (23) get text,
                        // keeping 24 slots readable; the label's last five characters are the
                        // "HH:00" part.
                        if (index % 6 == 0 || index == hrvReportEntity.dayLabels.size() - 1) {
                            xAxisValue = hrvReportEntity.dayLabels.get(index).substring(hrvReportEntity.dayLabels.get(index).length() - 5);
                            if (index == hrvReportEntity.dayLabels.size() - 1) {
                                xAxisValue = "23:00";
                            }
                        }
                    }
                } else if ("1".equals(mDataType)) {
                    if (index < hrvReportEntity.weekLabels.size()) {
                        xAxisValue = hrvReportEntity.weekLabels.get(index);
                    }
                } else if ("2".equals(mDataType)) {
                    if (index < hrvReportEntity.monthLabels.size()) {
                        // Month mode labels only the first, middle and last day, e.g. with 30
                        // labels the indexes 0, 15 and 29.
                        if (index == 0 || index == hrvReportEntity.monthLabels.size() / 2 || index == hrvReportEntity.monthLabels.size() - 1) {
                            xAxisValue = hrvReportEntity.monthLabels.get(index);
                        }
                    }
                } else if ("3".equals(mDataType)) {
                    if (index < hrvReportEntity.yearLabels.size()) {
                        xAxisValue = hrvReportEntity.yearLabels.get(index);
                    }
                }
                return xAxisValue;
            }
        });

        YAxis leftAxis = hrvChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        leftAxis.setGridColor(getResources().getColor(R.color.common_divider_color_deep_white));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d(TAG, "Temperature Report y, value=" + value);
                // Negative values get no label, and when the label count is high only every second
                // or fourth value is printed; e.g. with more than 8 labels only multiples of 4
                // show.
                int intValue = Math.round(value);
                if (intValue < 0) {
                    return "";
                }
                int labelCount = leftAxis.getLabelCount();
                if (labelCount > 8) {
                    if (intValue % 4 == 0) {
                        return String.valueOf(intValue);
                    } else {
                        return "";
                    }
                } else if (labelCount > 4) {
                    if (intValue % 2 == 0) {
                        return String.valueOf(intValue);
                    } else {
                        return "";
                    }
                } else {
                    return String.valueOf(intValue);
                }
            }
        });

        YAxis rightAxis = hrvChart.getAxisRight();
        // Only the left axis is drawn; the right one is turned off.
        rightAxis.setEnabled(false);

        Legend l = hrvChart.getLegend();
        l.setEnabled(false);

        // The marker is rebuilt on each refresh with the label list of the current mode, so its
        // text matches the new period.
        setMarkerView(hrvReportEntity);

        hrvChart.invalidate();
    }

    /**
     * Gives the marker view the same label list the x axis formatter uses, chosen by mode; with no
     * mode match the list passed is null.
     */
    private void setMarkerView(final HrvReportEntity hrvReportEntity) {
        List<String> dataList = null;
        if ("0".equals(mDataType)) {
            dataList = hrvReportEntity.dayLabels;
        } else if ("1".equals(mDataType)) {
            dataList = hrvReportEntity.weekLabels;
        } else if ("2".equals(mDataType)) {
            dataList = hrvReportEntity.monthLabels;
        } else if ("3".equals(mDataType)) {
            dataList = hrvReportEntity.yearLabels;
        }
        HrvMarkerView mv = new HrvMarkerView(getActivity(), R.layout.ui3_hrv_single_marker_view, dataList, mDataType);
        mv.setChartView(hrvChart);
        hrvChart.setMarker(mv);
    }

    private void setChartData(final HrvReportEntity hrvReportEntity, int maxY) {

        // A new entity starts with an empty dataSets list, so the first call for each query takes
        // this branch and builds a fresh LineData; later calls on the same entity take the else
        // branch.
        if (hrvReportEntity.dataSets == null || hrvReportEntity.dataSets.size() < maxY) {
            hrvReportEntity.dataSets.clear();
            for (int i = 0; i < maxY; i++) {
                LineDataSet set = null;
                if (maxY == 1 && i == 0) {
                    set = new LineDataSet(hrvReportEntity.lineChartDatas, "stress data");
                    set.setColor(getResources().getColor(R.color.hrv_chart_line_color_health_card));
                    set.setCircleColor(getResources().getColor(R.color.hrv_detail_arrow_color));
                }

                // Horizontal Bezier smoothing with intensity 0.2 draws curved lines between points
                // without changing their values.
                set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                set.setCubicIntensity(0.2f);

                set.setDrawFilled(false);
                set.setDrawCircles(true);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(true);
                set.setCircleHoleRadius(2f);
                // The highlight is a dashed vertical line of 10 on and 5 off; no horizontal line
                // is drawn.
                set.enableDashedHighlightLine(10f, 5f, 0f);
                set.setHighLightColor(getResources().getColor(R.color.common_divider_color_deep_white));
                set.setDrawVerticalHighlightIndicator(true);
                set.setDrawHorizontalHighlightIndicator(false);
                set.setFillAlpha(65);
                // The fill baseline is the left axis minimum, which updateChart sets to 0.
                set.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return hrvChart.getAxisLeft().getAxisMinimum();
                    }
                });

                if (set != null) {
                    hrvReportEntity.dataSets.add(set);
                }
            }

            LineData data = new LineData(hrvReportEntity.dataSets);

            data.setValueTextSize(9f);
            // Values are not written over the points; the marker view shows them on selection
            // instead.
            data.setDrawValues(false);
            data.setHighlightEnabled(true);

            hrvChart.setData(data);
        } else {
            for (int i = 0; i < maxY; i++) {
                LineDataSet set = (LineDataSet) hrvReportEntity.dataSets.get(i);
                if (set != null) {
                    if (maxY == 1 && i == 0) {
                        // Replaces the points in the existing data set, then both the data and the
                        // chart are told to recompute their ranges.
                        set.setValues(hrvReportEntity.lineChartDatas);
                    }
                }
            }
            LineData data = (LineData) hrvChart.getData();
            data.notifyDataChanged();
            hrvChart.notifyDataSetChanged();
        }
    }

    /**
     * setChart must run before updateChart, because updateChart overrides some x axis values that
     * setChart sets for month mode.
     */
    private void refreshUI(HrvReportEntity hrvReportEntity) {
        setChart(hrvReportEntity);
        updateChart(hrvReportEntity);
        refreshContent(hrvReportEntity);
        refreshLastHrv(hrvReportEntity);
    }

    /**
     * Sets the y range in steps of 50, with the top always above the largest reading. For example,
     * a max of 120 gives labelCount 3 and an axis from 0 to 150. With no data the max is 0, giving
     * two labels and an axis from 0 to 50. The whole-period min and max are also stored here for
     * showRangeHrvByAll.
     */
    private void updateChart(HrvReportEntity hrvReportEntity) {
        int minHrv = 0, maxHrv = 0, avgHrv = 0;
        if (hrvReportEntity.hrvValueList != null && !hrvReportEntity.hrvValueList.isEmpty()) {
            minHrv = Collections.min(hrvReportEntity.hrvValueList);
            maxHrv = Collections.max(hrvReportEntity.hrvValueList);
        }

        if (hrvReportEntity.hrvValueList != null && hrvReportEntity.hrvValueList.size() > 0) {
            int totalHrv = 0;
            for (int i = 0; i < hrvReportEntity.hrvValueList.size(); i++) {
                totalHrv += hrvReportEntity.hrvValueList.get(i);
            }
            avgHrv = totalHrv / hrvReportEntity.hrvValueList.size();
        }

        mMaxHrvValue = maxHrv;
        mMinHrvValue = minHrv;

        XAxis xAxis = hrvChart.getXAxis();
        // Month mode's x axis takes three forced labels and its maximum from the length of the day
        // list, which matches the label indexes used by the formatter.
        if ("2".equals(mDataType)) {
            int days = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate()).size();
            xAxis.setLabelCount(3, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(days - 1);
        }

        int everyGap = 50;
        YAxis leftAxis = hrvChart.getAxisLeft();
        // A maximum of exactly 100 gives 100 / 50 + 1 = 3 and an axis up to 150, so even an exact
        // multiple of 50 gets headroom above the top point.
        int labelCount = maxHrv / everyGap + 1;
        // The count is one more than the number of steps because the 0 line is labeled too, e.g.
        // three steps of 50 need four labels: 0, 50, 100, 150.
        leftAxis.setLabelCount(labelCount + 1, true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(labelCount * everyGap);

        setChartData(hrvReportEntity, 1);
        // The second call finds dataSets filled and takes the update branch, setting the same
        // values again and telling the chart the data changed.
        setChartData(hrvReportEntity, 1);
    }

    private void refreshContent(HrvReportEntity hrvReportEntity) {
        // Visibility depends on the raw row list, which also holds rows whose value is not
        // positive; a null or empty list shows the no-data text.
        if (hrvReportEntity.hrvDataList != null && hrvReportEntity.hrvDataList.size() > 0) {
            hrvChart.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
        } else {
            hrvChart.setVisibility(View.INVISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null entry shows the whole period's range and dates; a selected entry shows that point's
     * own range and time.
     */
    private void refreshRangeHrv(Entry entry) {
        if (entry == null) {
            showRangeHrvByAll();
        } else {
            showRangeHrvBySelected(entry);
        }
    }

    private void showRangeHrvBySelected(Entry selectedEntry) {
        // Entries without extra data are ignored and the text stays as it was.
        EntryExtraData entryExtraData = (EntryExtraData) selectedEntry.getData();
        if (entryExtraData == null) {
            return;
        }
        // The range is the min and max of the readings grouped into this point, not its averaged y
        // value.
        tvRangeHrv.setText(formatValue(entryExtraData.minValue + "~" + entryExtraData.maxValue));
        if (entryExtraData.time != null) {
            tvRangeHrvTime.setVisibility(View.VISIBLE);
            if ("0".equals(mDataType)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(entryExtraData.time);
                // Adds one hour to the point's time to print an hour window, e.g. a time of 14:25
                // prints "14:00~15:00"; a time in the 23 hour prints "23:00~00:00".
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                if (Utils.getLanguage().contains("zh")) {
                    tvRangeHrvTime.setText(mSdf_MMdd.format(entryExtraData.time) + " " + mSdf_HH00.format(entryExtraData.time) + "~" + mSdf_HH00.format(calendar.getTime()));
                } else {
                    tvRangeHrvTime.setText(mSdf_ddMM.format(entryExtraData.time) + " " + mSdf_HH00.format(entryExtraData.time) + "~" + mSdf_HH00.format(calendar.getTime()));
                }
            } else if ("1".equals(mDataType)) {
                if (Utils.getLanguage().contains("zh")) {
                    tvRangeHrvTime.setText(mSdf_MMdd.format(entryExtraData.time));
                } else {
                    tvRangeHrvTime.setText(mSdf_ddMM.format(entryExtraData.time));
                }
            } else if ("2".equals(mDataType)) {
                if (Utils.getLanguage().contains("zh")) {
                    tvRangeHrvTime.setText(mSdf_MMdd.format(entryExtraData.time));
                } else {
                    tvRangeHrvTime.setText(mSdf_ddMM.format(entryExtraData.time));
                }
            } else if ("3".equals(mDataType)) {
                if (Utils.getLanguage().contains("zh")) {
                    tvRangeHrvTime.setText(mSdf_yyyyMM.format(entryExtraData.time));
                } else {
                    tvRangeHrvTime.setText(mSdf_MMyyyyy.format(entryExtraData.time));
                }
            }
        } else {
            // With no parsable time the text is reset and hidden, leaving only the value range.
            tvRangeHrvTime.setText("--");
            tvRangeHrvTime.setVisibility(View.GONE);
        }
    }

    private void showRangeHrvByAll() {

        // Both values come from positive readings, so they are 0 only when the period had none,
        // and then "--" is shown.
        if (mMinHrvValue <= 0 || mMaxHrvValue <= 0) {
            tvRangeHrv.setText(formatValue("--"));
        } else {
            tvRangeHrv.setText(formatValue(mMinHrvValue + "~" + mMaxHrvValue));
        }
        tvRangeHrvTime.setVisibility(View.VISIBLE);
        Calendar startCalendar = selectDateView.getStartCalendar();
        Calendar endCalendar = selectDateView.getEndCalendar();
        // Day mode shows just the one date; the other modes show start and end of the period
        // joined by "~".
        if ("0".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeHrvTime.setText(mSdf_MMdd.format(startCalendar.getTime()));
            } else {
                tvRangeHrvTime.setText(mSdf_ddMM.format(startCalendar.getTime()));
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeHrvTime.setText(mSdf_MMdd.format(startCalendar.getTime()) + "~" + mSdf_MMdd.format(endCalendar.getTime()));
            } else {
                tvRangeHrvTime.setText(mSdf_ddMM.format(startCalendar.getTime()) + "~" + mSdf_ddMM.format(endCalendar.getTime()));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeHrvTime.setText(mSdf_MMdd.format(startCalendar.getTime()) + "~" + mSdf_MMdd.format(endCalendar.getTime()));
            } else {
                tvRangeHrvTime.setText(mSdf_ddMM.format(startCalendar.getTime()) + "~" + mSdf_ddMM.format(endCalendar.getTime()));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeHrvTime.setText(mSdf_yyyyMM.format(startCalendar.getTime()) + "~" + mSdf_yyyyMM.format(endCalendar.getTime()));
            } else {
                tvRangeHrvTime.setText(mSdf_MMyyyyy.format(startCalendar.getTime()) + "~" + mSdf_MMyyyyy.format(endCalendar.getTime()));
            }
        }
    }

    /**
     * Shows the newest reading and its date and time, independent of the selected period; a value
     * of 0 or less shows a plain "--" without the unit.
     */
    private void refreshLastHrv(HrvReportEntity hrvReportEntity) {
        if (hrvReportEntity.recentHrvValue <= 0) {
            tvRecentHrv.setText("--");
        } else {
            tvRecentHrv.setText(formatValue(String.valueOf(hrvReportEntity.recentHrvValue)));
        }

        // With no stored reading the time is hidden and its text reset, so no stale time from an
        // earlier refresh remains.
        if (hrvReportEntity.recentHrvTime == null) {
            tvRecentHrvTime.setVisibility(View.GONE);
            tvRecentHrvTime.setText("--");
        } else {
            tvRecentHrvTime.setVisibility(View.VISIBLE);
            if (Utils.getLanguage().contains("zh")) {
                tvRecentHrvTime.setText(mSdf_MMddHHmm.format(hrvReportEntity.recentHrvTime));
            } else {
                tvRecentHrvTime.setText(mSdf_ddMMHHmm.format(hrvReportEntity.recentHrvTime));
            }
        }
    }

    /**
     * Turns chart touch off while the content slides in and back on when the animation ends or is
     * cancelled, so a tap during the animation cannot select a point.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            hrvChart.setTouchEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            hrvChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hrvChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * class:报告数据
     */
    private class HrvReportEntity {

        public int recentHrvValue;
        public List<String> dayLabels;
        public List<String> weekLabels;
        public List<String> monthLabels;
        public List<String> yearLabels;
        /**
         * Filled by setChartData; its size decides whether a new LineData is built or the existing
         * one is updated.
         */
        public List<ILineDataSet> dataSets;
        /**
         * Raw rows for the period, newest first, including rows whose value is not positive.
         */
        public List<HrvData> hrvDataList;
        /**
         * Every positive reading of the period, used for the whole-period min and max.
         */
        public List<Integer> hrvValueList;
        /**
         * One point per hour, day or month with readings, in descending x order; y is the group
         * average and the data is an EntryExtraData.
         */
        public List<Entry> lineChartDatas;

        public Date recentHrvTime;

        HrvReportEntity() {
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
            if (dataSets == null) {
                dataSets = new ArrayList<>();
            }
            if (hrvDataList == null) {
                hrvDataList = new ArrayList<>();
            }
            if (hrvValueList == null) {
                hrvValueList = new ArrayList<>();
            }
            if (lineChartDatas == null) {
                lineChartDatas = new ArrayList<>();
            }

            // Fills the 24 hour labels "00:00" to "23:00" that the day axis formatter reads by
            // hour index.
            for (int i = 0; i < DEFAULT_DAY_X_MAX_VALUE; i++) {
                if (i < 10) {
                    dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i));
                } else {
                    dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i));
                }
            }
        }
    }

    /**
     * Takes a Message from the shared pool instead of allocating one, then posts it after the
     * delay.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message message = Message.obtain();
        message.what = what;
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending animation message so it cannot run on a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        // clear disposes any query still running, so its onNext never touches views after
        // destruction, while the container stays usable.
        mCompositeDisposable.clear();
    }
}

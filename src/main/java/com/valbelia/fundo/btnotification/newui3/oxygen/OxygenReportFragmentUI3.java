/*
 * Shows a blood-oxygen report for one day, week, month or year range chosen in a SelectDateView,
 * as a column chart with a range summary and the latest reading. When the view is created,
 * prepare() draws the empty labelled axis. lazyLoadData(), a date-arrow click or a data-update
 * event then runs startQueryData(). That method reads the database on RxJava's single-thread
 * scheduler, groups the records into chart points in dealOxygenData() and hands the result to
 * refreshUI() on the main thread. refreshUI() must run updateChart() before
 * showRangeOxygenByAll(), because the first sets mMinOxygen and mMaxOxygen and the second reads
 * them. mRecentOxygen and mRecentOxygenTime are written on the worker thread and read on the main
 * thread.
 */
package com.valbelia.fundo.btnotification.newui3.oxygen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.TypedArray;
import android.graphics.Color;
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

import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.dialog.TipsDialog;
import com.valbelia.fundo.view.OxygenColumnViewUI3;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.ChartViewCoordinateData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Oxygen;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.OxygenDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OxygenReportFragmentUI3 extends MyLazyFragment {

    private static final String TAG = OxygenReportFragmentUI3.class.getSimpleName();
    FrameLayout flContent;
    LinearLayout llContent;
    OxygenColumnViewUI3 oxygenChart;
    TextView tvNoData;
    SelectDateView selectDateView;
    TextView tvRangeTitle;
    TextView tvRangeOxygenTime;
    TextView tvRangeOxygen;
    TextView tvRecentOxygenTime;
    TextView tvRecentOxygen;
    DBHelper mDbHelper;
    String mDeviceMac;
    SimpleDateFormat mSimpleDateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The MM-dd and dd-MM pairs below are chosen at each use by whether Utils.getLanguage()
     * contains "zh": month first in that case, day first otherwise.
     */
    SimpleDateFormat mSdf_MMddHHmm = Utils.setSimpleDateFormat("MM-dd HH:mm");
    SimpleDateFormat mSdf_ddMMHHmm = Utils.setSimpleDateFormat("dd-MM HH:mm");

    SimpleDateFormat mSdf_MMdd = Utils.setSimpleDateFormat("MM-dd");
    SimpleDateFormat mSdf_ddMM = Utils.setSimpleDateFormat("dd-MM");
    SimpleDateFormat mSdf_HHmm = Utils.setSimpleDateFormat("HH:mm");
    SimpleDateFormat mSdf_yyyyMM = Utils.setSimpleDateFormat("yyyy-MM");
    SimpleDateFormat mSdf_MMyyyyy = Utils.setSimpleDateFormat("MM-yyyy");
    /**
     * Number of half-hour slots in a day, used for the day-mode x axis and labels. A reading at
     * 13:45 goes to slot 13 * 2 + 1 = 27.
     */
    private static final int DEFAULT_DAY_X_MAX_VALUE = 48;
    /**
     * Week mode has seven day columns and year mode has twelve month columns. Month mode instead
     * uses the length of its label list.
     */
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;

    /**
     * Message code that triggers the one-time fade-in of llContent.
     */
    private static final int MSG_SHOW_CONTENT = 13;

    /**
     * Set in lazyLoadData() and cleared by the handler, so the fade-in runs at most once for each
     * message handled.
     */
    boolean mIsNeedShowAnimation;

    // 0-day 1-week 2-month 3-year
    String mDataType = "";
    /**
     * The most recent reading for the device. queryRecentOxygenDataFromDB() only assigns these
     * fields when a record is found, so an earlier value stays on screen if a later lookup finds
     * nothing.
     */
    String mRecentOxygen = "";
    Date mRecentOxygenTime;

    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;
    /**
     * Written by updateChart() from all positive readings in the current range. The value 0 means
     * there is no data, and showRangeOxygenByAll() shows "--" unless both fields are above zero.
     */
    private int mMaxOxygen;
    private int mMinOxygen;
    /**
     * Collects every query subscription so onDestroy() can dispose of them and no late result
     * reaches refreshUI() after the fragment is gone.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    public static OxygenReportFragmentUI3 newInstance() {
        OxygenReportFragmentUI3 oxygenReportFragment = new OxygenReportFragmentUI3();
        return oxygenReportFragment;
    }

    /**
     * Runs on the main looper, so showAnimation() is always called on the UI thread even when the
     * message is queued elsewhere.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CONTENT: {
                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        showAnimation(llContent, animatorListener);
                    }
                    break;
                }
            }

            return false;
        }
    });



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mDataType must be read here, before onCreateViewLazy(), because initView() passes it to
        // selectDateView and every mode branch checks it. Without arguments it stays "", no branch
        // matches, and the chart gets no labels.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataType = bundle.getString("TYPE_DATA");
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // initView() must run before initEvent(), which attaches listeners to the views that
        // initView() looks up.
        setContentView(R.layout.ui3_fragment_oxygen);
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // A zero delay still posts the message behind the work already queued on the main thread,
        // so the fade-in starts after the query has been scheduled.
        mIsNeedShowAnimation = true;
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    private void initData() {
        // The helper is created once and reused on later view creations. The device address,
        // however, is re-read each time.
        if (null == mDbHelper) {
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }
        // This cached address filters range queries. queryRecentOxygenDataFromDB() reads the
        // address again on every call.
        mDeviceMac = SharedPreUtil.getDeviceAddress(getContext());
    }

    private void initView() {
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        oxygenChart = (OxygenColumnViewUI3) findViewById(R.id.oxygen_chart);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvRangeTitle = (TextView) findViewById(R.id.tv_oxygen_range_title);
        tvRangeOxygenTime = (TextView) findViewById(R.id.tv_oxygen_range_time);
        tvRangeOxygen = (TextView) findViewById(R.id.tv_oxygen_range);
        tvRecentOxygenTime = (TextView) findViewById(R.id.tv_recent_oxygen_time);
        tvRecentOxygen = (TextView) findViewById(R.id.tv_recent_oxygen);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        // Must come before prepare() below, which reads the start and end dates from
        // selectDateView for the current mode.
        selectDateView.setDataType(mDataType);

        View subTitle = findViewById(R.id.sub_title_chart);
        ivInfoChart = (ImageView)subTitle.findViewById(R.id.iv_info);
        tvInfoChart = (TextView)subTitle.findViewById(R.id.tv_info);
        ivInfoAppendChart = (ImageView)subTitle.findViewById(R.id.iv_info_append);

        ivInfoChart.setImageResource(R.drawable.icon_bo_details);
        tvInfoChart.setText(R.string.Blood_oxygen);
        ivInfoAppendChart.setImageResource(R.drawable.btn_tips_text);
        ivInfoAppendChart.setVisibility(View.VISIBLE);

        oxygenChart.setShowMarker(false);
        oxygenChart.setShowHighlight(false);

        // Only day mode marks the highest column on the chart.
        if ("0".equals(mDataType)) {
            oxygenChart.setDrawMarkerMaxValue(true);
        }

        // On first creation the recent fields are still empty, so this shows "--" and hides the
        // time until a query has run.
        refreshRecentOxygenUI();

        // The arrow colour comes from the current theme attribute and falls back to white if the
        // attribute gives no colour.
        TypedArray ta = getActivity().obtainStyledAttributes(new int[]{
                R.attr.style_oxygen_view_selected_color_health_card});
        if (ta != null) {
            int defaultColor = Color.parseColor("#ffffff");
            int color = ta.getColor(0, defaultColor);
            selectDateView.setArrowColor(color);
            ta.recycle();
        }

        setGradientBg(flContent,new int[]{getResources().getColor(R.color.oxygen_detail_bg_start_color_health_card),
                getResources().getColor(R.color.oxygen_detail_bg_end_color_health_card)});

        // Draws an empty chart with the correct axis labels before the database query returns.
        prepare(selectDateView.getStartDate(), selectDateView.getEndDate());
    }

    private void initEvent() {
        // Both arrows hand over the already shifted range. Queries run one after another on the
        // single scheduler, so results are applied in the order the clicks happened.
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View view, Calendar startCal, Calendar endCal) {
                startQueryData(startCal, endCal);
            }

            @Override
            public void onNextClick(View view, Calendar startCal, Calendar endCal) {
                startQueryData(startCal, endCal);
            }
        });

        // Selecting a column shows that column's values, and clearing the selection goes back to
        // the whole-range summary. Both paths fade the two range texts back in.
        oxygenChart.setValueSelectListener(new OxygenColumnViewUI3.OnValueSelectListener() {
            @Override
            public void onValueSelected(ChartViewCoordinateData data) {
                Log.w(TAG, "onValueSelected=" + data.toString());
                // 给Highlight动画添加显示效果
                showByAnimation(tvRangeOxygen, null);
                showByAnimation(tvRangeOxygenTime, null);
                showRangeOxygenBySelected(data);
            }

            @Override
            public void onNothingSelected() {
                Log.w(TAG, "onNothingSelected");
                // 给Highlight动画添加显示效果
                showByAnimation(tvRangeOxygen, null);
                showByAnimation(tvRangeOxygenTime, null);
                showRangeOxygenByAll();
            }
        });


        ivInfoAppendChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a quick second tap so that two tip dialogs are not opened.
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                showHealthCardTipsDialog();
            }
        });
    }

    /**
     * Appends " %" and enlarges and bolds only the value part. For example "95~98" becomes "95~98
     * %" with "95~98" at 1.5 times the size. An empty value gives an empty builder, without the
     * percent sign.
     */
    private SpannableStringBuilder formatValue(String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (TextUtils.isEmpty(value)) {
            return ssb;
        }

        ssb.append(value);
        ssb.append(" ");
        ssb.append("%");
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        StyleSpan biggerStyle = new StyleSpan(Typeface.BOLD);
        ssb.setSpan(sizeSpan, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(biggerStyle, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Starts with the min~max range text. Day mode replaces it with the mean title and shows
     * maxValue, which in day mode holds the half-hour average, since dealOxygenData() sets
     * minValue to 0 there. The time is snapped to its half hour: 14:47 gives "14:30~15:00", and
     * 23:40 gives "23:30~00:00".
     */
    private void showRangeOxygenBySelected(ChartViewCoordinateData data) {
        tvRangeTitle.setText(R.string.oxygen_range_text);
        tvRangeOxygen.setText(formatValue(data.minValue + "~" + data.maxValue));

        tvRangeOxygenTime.setVisibility(View.VISIBLE);
        if ("0".equals(mDataType)) {
            tvRangeTitle.setText(R.string.Mean_saturation);
            tvRangeOxygen.setText(formatValue(String.valueOf(data.maxValue)));
            Calendar cal = Calendar.getInstance();
            cal.setTime(data.time);

            int min = cal.get(Calendar.MINUTE);  // 数据按照30min一次统计
            cal.set(Calendar.MINUTE, min >= 30 ? 30 : 0);
            String startTime = mSdf_HHmm.format(cal.getTime());
            cal.add(Calendar.MINUTE, 30);
            String endTime = mSdf_HHmm.format(cal.getTime());
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_MMdd.format(data.getTime()) + " " + startTime + "~" + endTime);
            } else {
                tvRangeOxygenTime.setText(mSdf_ddMM.format(data.getTime()) + " " + startTime + "~" + endTime);
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_MMdd.format(data.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_ddMM.format(data.getTime()));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_MMdd.format(data.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_ddMM.format(data.getTime()));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_yyyyMM.format(data.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_MMyyyyy.format(data.getTime()));
            }
        }
    }

    /**
     * Shows the minimum and maximum over the whole range from updateChart(). Day mode shows only
     * the start date, and the other modes show start~end in the format of their mode.
     */
    private void showRangeOxygenByAll() {
        tvRangeTitle.setText(R.string.oxygen_range_text);
        if (mMaxOxygen > 0 && mMinOxygen > 0) {
            tvRangeOxygen.setText(formatValue(mMinOxygen + "~" + mMaxOxygen));
        } else {
            tvRangeOxygen.setText(formatValue("--"));
        }
        tvRangeOxygenTime.setVisibility(View.VISIBLE);
        Calendar startCal = selectDateView.getStartCalendar();
        Calendar endCal = selectDateView.getEndCalendar();
        if ("0".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_MMdd.format(startCal.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_ddMM.format(startCal.getTime()));
            }
        } else if ("1".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_MMdd.format(startCal.getTime()) + "~" + mSdf_MMdd.format(endCal.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_ddMM.format(startCal.getTime()) + "~" + mSdf_ddMM.format(endCal.getTime()));
            }
        } else if ("2".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_MMdd.format(startCal.getTime()) + "~" + mSdf_MMdd.format(endCal.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_ddMM.format(startCal.getTime()) + "~" + mSdf_ddMM.format(endCal.getTime()));
            }
        } else if ("3".equals(mDataType)) {
            if (Utils.getLanguage().contains("zh")) {
                tvRangeOxygenTime.setText(mSdf_yyyyMM.format(startCal.getTime()) + "~" + mSdf_yyyyMM.format(endCal.getTime()));
            } else {
                tvRangeOxygenTime.setText(mSdf_MMyyyyy.format(startCal.getTime()) + "~" + mSdf_MMyyyyy.format(endCal.getTime()));
            }
        }
    }

    /**
     * Fades a view from fully transparent to opaque over 200 ms. The optional listener is attached
     * before start so that it also receives onAnimationStart.
     */
    protected void showByAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200);
        if (listener != null) {
            alphaAnimation.addListener(listener);
        }
        alphaAnimation.start();
    }

    /**
     * Blocks chart touches while the content fades in, so that no column can be selected
     * mid-animation. Touch comes back on both end and cancel, so a cancelled fade does not leave
     * the chart frozen.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            oxygenChart.setTouchEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            oxygenChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            oxygenChart.setTouchEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * The tip text is passed as a string resource id under "KEY_TIPS", and the dialog is shown
     * through the activity's support fragment manager.
     */
    private void showHealthCardTipsDialog() {
        TipsDialog tipsDialog = new TipsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TIPS", R.string.health_card_oxygen_tips);
        tipsDialog.setArguments(bundle);
        tipsDialog.show(getActivity().getSupportFragmentManager(), "health card");
    }

    /**
     * Both bounds are reduced to yyyy-MM-dd, which is the form the Date column is compared
     * against. The emitter only calls onNext. If the work inside subscribe throws, for example
     * because a reading does not parse as an integer, RxJava routes the exception to onError,
     * which only logs it, and the screen is left unchanged.
     */
    private void startQueryData(Calendar startCal, Calendar endCal) {
        SimpleDateFormat dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
        final String startDate = dateFormat.format(startCal.getTime());
        final String endDate = dateFormat.format(endCal.getTime());
        Observable<OxygenReportEntity> observable = Observable.create(new ObservableOnSubscribe<OxygenReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<OxygenReportEntity> emitter) throws Exception {
                // A new entity is built for every query, so the main thread never reads a list
                // that the worker is still filling.
                OxygenReportEntity entity = new OxygenReportEntity();
                List<Oxygen> oxygenList = queryOxygenDataFromDB(startDate, endDate);
                entity.oxygenList = oxygenList;
                dealOxygenData(entity, startDate, endDate);
                queryRecentOxygenDataFromDB();
                emitter.onNext(entity);
            }
        });
        Observer<OxygenReportEntity> observer = new Observer<OxygenReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(OxygenReportEntity oxygenReportEntity) {
                refreshUI(oxygenReportEntity);
            }

            @Override
            public void onError(Throwable e) {
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };
        // The database work runs on the single-thread scheduler and refreshUI() runs on the main
        // thread. The disposable is collected in onSubscribe for cleanup in onDestroy().
        observable.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }


    /**
     * A single-day range uses equality and a longer range uses BETWEEN, which includes both ends.
     * Rows come back newest first, by date and then hour, and dealOxygenData() relies on this
     * order to keep rows of one bucket together. Any failure is logged and yields null, which
     * dealOxygenData() replaces with an empty list.
     */
    private List<Oxygen> queryOxygenDataFromDB(String startDate, String endDate) {
        List<Oxygen> oxygenList = null;
        try {
            if (startDate.equals(endDate)) {
                oxygenList = mDbHelper.getOxygenDao().queryBuilder()
                        .where(OxygenDao.Properties.Mac.eq(mDeviceMac))
                        .where(OxygenDao.Properties.Date.eq(endDate))
                        .orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour).build().list();
            } else {
                oxygenList = mDbHelper.getOxygenDao().queryBuilder()
                        .where(OxygenDao.Properties.Mac.eq(mDeviceMac))
                        .where(OxygenDao.Properties.Date.between(startDate, endDate))
                        .orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour).build().list();
            }
        } catch (Exception e) {
            Log.w(TAG, "queryOxygenDataFromDB: " + e, e);
        }
        return oxygenList;
    }

    /**
     * Takes the newest row for the device over all dates, regardless of the selected range. The
     * date and hour are joined with a space so parseDate() can read them as "yyyy-MM-dd HH:mm:ss".
     * Failures are only printed and leave the previous values in place.
     */
    private void queryRecentOxygenDataFromDB() {
        try {
            String device = SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance());
            List<Oxygen> oxygenList = mDbHelper.getOxygenDao().queryBuilder()
                    .where(OxygenDao.Properties.Mac.eq(device))
                    .orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour)
                    .limit(1).build().list();
            if (oxygenList != null && oxygenList.size() > 0) {
                Oxygen oxygen = oxygenList.get(0);
                if (oxygen != null) {
                    mRecentOxygen = oxygen.getOxygen();
                    String date = oxygen.getDate() + " " + oxygen.getHour();
                    mRecentOxygenTime = parseDate(date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer average that truncates: [97, 98] gives 97. A null or empty list gives 0, so a bucket
     * whose readings were all zero or negative plots as 0.
     */
    private int computeAvg(List<Integer> list) {
        int sum = 0;
        if (list == null || list.size() == 0) {
            return 0;
        }
        for (Integer value : list) {
            sum += value;
        }
        return sum / list.size();
    }


    /**
     * Turns the sorted rows into one chart point per bucket: a half hour in day mode, a date in
     * week and month modes, and a year-month in year mode. Rows of one bucket must sit next to
     * each other, which the newest-first query order provides. Every positive reading is also
     * copied unbucketed into oxygenValueList for the overall minimum and maximum.
     */
    private void dealOxygenData(OxygenReportEntity entity, String startDate, String endDate) {
        if (entity == null) {
            return;
        }
        entity.oxygenValueList.clear();
        entity.chartDatas.clear();

        if (entity.oxygenList == null) {
            entity.oxygenList = new ArrayList<>();
        }

        // 按日期+时间去重，同一时间的记录以后出现的为准
        Log.d(TAG, "one start=" + System.currentTimeMillis());
        List<Oxygen> one = new ArrayList<>();
        // The key joins date and hour with no separator. LinkedHashMap keeps each key at the
        // position where it was first seen while replacing its value, so the query's newest-first
        // order is kept.
        Map<String, Oxygen> map = new LinkedHashMap<>();
        for (Oxygen oxygen : entity.oxygenList) {
            map.put(oxygen.getDate() + oxygen.getHour(), oxygen);
        }
        for (Map.Entry<String, Oxygen> entry : map.entrySet()) {
            one.add(entry.getValue());
        }
        Log.d(TAG, "one end=" + System.currentTimeMillis());

        // tempFlag holds the current bucket key and tempList its positive readings. isAdded means
        // the open point has received readings after it was created, so its stored values are out
        // of date and must be recomputed.
        ChartViewCoordinateData chartViewCoordinateData = null;
        String tempFlag = "";
        String xFlag = "";
        List<Integer> tempList = new ArrayList<>();
        boolean isAdded = false;
        if ("0".equals(mDataType)) {
            entity.dayLabels.clear();
            // Labels alternate "HH:00" and "HH:30": index 0 is "00:00", index 1 is "00:30" and
            // index 47 is "23:30".
            for (int i = 0; i < DEFAULT_DAY_X_MAX_VALUE; i++) {
                if (i % 2 == 0) {
                    entity.dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i / 2));
                } else {
                    entity.dayLabels.add(String.format(Locale.ENGLISH, "%02d:30", i / 2));
                }
            }
            for (int i = 0; i < one.size(); i++) {
                Oxygen oxygen = one.get(i);
                if (oxygen != null) {
                    int hour = 0;
                    int min = 0;
                    try {
                        // Hour is expected as "HH:mm…". If it cannot be parsed, hour and minute
                        // stay 0 and the row falls into the 00:00 slot.
                        hour = Integer.parseInt(oxygen.getHour().substring(0, 2));
                        min = Integer.parseInt(oxygen.getHour().substring(3, 5));  // 每半小时一个量值
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    xFlag = min >= 30 ? (hour + ":30") : (hour + ":00");
                    int curr = Integer.parseInt(oxygen.getOxygen());
                    // A new key closes the previous point and opens a new one. The previous point
                    // is recomputed only if more readings joined it after it was created. For
                    // example, 14:20 = 96 and then 14:10 = 98 both land in slot 28. The point is
                    // first set to 96 and then finalised as avg 97, with min 0 and max 97 in day
                    // mode.
                    if (!tempFlag.equals(xFlag)) {
                        if (chartViewCoordinateData != null && isAdded) {
                            chartViewCoordinateData.value = computeAvg(tempList);
                            chartViewCoordinateData.minValue = 0;
                            chartViewCoordinateData.maxValue = chartViewCoordinateData.value;
                        }
                        tempList.clear();
                        if (curr > 0) {
                            tempList.add(curr);
                        }

                        chartViewCoordinateData = new ChartViewCoordinateData();
                        // The x value matches the index in dayLabels: 09:30 gives 9 * 2 + 1 = 19.
                        int chartX = min >= 30 ? hour * 2 + 1 : hour * 2;
                        chartViewCoordinateData.x = chartX;
                        chartViewCoordinateData.value = computeAvg(tempList);
                        chartViewCoordinateData.minValue = 0;
                        chartViewCoordinateData.maxValue = chartViewCoordinateData.value;
                        chartViewCoordinateData.time = parseDate(oxygen.getDate() + " " + oxygen.getHour());
                        entity.chartDatas.add(chartViewCoordinateData);
                        tempFlag = xFlag;
                        isAdded = false;
                    } else {
                        if (curr > 0) {
                            tempList.add(curr);
                        }
                        isAdded = true;
                    }
                    if (curr > 0) {
                        entity.oxygenValueList.add(curr);
                    }
                }
            }
            // The last open bucket has no following key to close it, so it is finalised here.
            if (isAdded && chartViewCoordinateData != null) {
                chartViewCoordinateData.value = computeAvg(tempList);
                chartViewCoordinateData.minValue = 0;
                chartViewCoordinateData.maxValue = chartViewCoordinateData.value;
            }
        } else if ("1".equals(mDataType)) {
            // Week labels are the days from start to end. Each point's x is the length of the day
            // list from startDate to the record's date minus one, so it lines up with those
            // labels.
            List<String> days = DateUtils.getDays(startDate, endDate);
            entity.weekLabels = days;
            for (int i = 0; i < one.size(); i++) {
                Oxygen oxygen = one.get(i);
                if (oxygen != null) {
                    xFlag = oxygen.getDate().substring(0, 10);
                    int curr = Integer.parseInt(oxygen.getOxygen());
                    if (!tempFlag.equals(xFlag)) {
                        if (chartViewCoordinateData != null && isAdded) {
                            chartViewCoordinateData.value = computeAvg(tempList);
                            // Unlike day mode, a day column keeps its real minimum and maximum,
                            // for example [96, 98, 97] gives min 96, max 98 and avg 97.
                            chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                            chartViewCoordinateData.maxValue = tempList.isEmpty() ? 0 : Collections.max(tempList);
                        }
                        tempList.clear();
                        if (curr > 0) {
                            tempList.add(curr);
                        }

                        chartViewCoordinateData = new ChartViewCoordinateData();
                        chartViewCoordinateData.x = DateUtils.getDays(startDate, oxygen.getDate()).size() - 1;
                        chartViewCoordinateData.value = computeAvg(tempList);
                        chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                        chartViewCoordinateData.maxValue = tempList.isEmpty() ? 0 : Collections.max(tempList);
                        chartViewCoordinateData.time = parseDate(oxygen.getDate() + " " + oxygen.getHour());
                        entity.chartDatas.add(chartViewCoordinateData);
                        tempFlag = xFlag;
                        isAdded = false;
                    } else {
                        if (curr > 0) {
                            tempList.add(curr);
                        }
                        isAdded = true;
                    }
                    if (curr > 0) {
                        entity.oxygenValueList.add(curr);
                    }
                }
            }
            if (isAdded && chartViewCoordinateData != null) {
                chartViewCoordinateData.value = computeAvg(tempList);
                chartViewCoordinateData.minValue =  tempList.isEmpty() ? 0 : Collections.min(tempList);
                chartViewCoordinateData.maxValue = tempList.isEmpty() ? 0 : Collections.max(tempList);
            }
        } else if ("2".equals(mDataType)) {
            // Same grouping as week mode, one column per day, but over the longer month range.
            List<String> days = DateUtils.getDays(startDate, endDate);
            entity.monthLabels = days;
            for (int i = 0; i < one.size(); i++) {
                Oxygen oxygen = one.get(i);
                if (oxygen != null) {
                    xFlag = oxygen.getDate().substring(0, 10);
                    int curr = Integer.parseInt(oxygen.getOxygen());
                    if (!tempFlag.equals(xFlag)) {
                        if (chartViewCoordinateData != null && isAdded) {
                            chartViewCoordinateData.value = computeAvg(tempList);
                            chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                            chartViewCoordinateData.maxValue =  tempList.isEmpty() ? 0 : Collections.max(tempList);
                        }
                        tempList.clear();
                        if (curr > 0) {
                            tempList.add(curr);
                        }

                        chartViewCoordinateData = new ChartViewCoordinateData();
                        chartViewCoordinateData.x = DateUtils.getDays(startDate, oxygen.getDate()).size() - 1;
                        chartViewCoordinateData.value = computeAvg(tempList);
                        chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                        chartViewCoordinateData.maxValue =  tempList.isEmpty() ? 0 : Collections.max(tempList);
                        chartViewCoordinateData.time = parseDate(oxygen.getDate() + " " + oxygen.getHour());
                        entity.chartDatas.add(chartViewCoordinateData);
                        tempFlag = xFlag;
                        isAdded = false;
                    } else {
                        if (curr > 0) {
                            tempList.add(curr);
                        }
                        isAdded = true;
                    }

                    if (curr > 0) {
                        entity.oxygenValueList.add(curr);
                    }
                }
            }
            if (isAdded && chartViewCoordinateData != null) {
                chartViewCoordinateData.value = computeAvg(tempList);
                chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                chartViewCoordinateData.maxValue =  tempList.isEmpty() ? 0 : Collections.max(tempList);
            }
        } else if ("3".equals(mDataType)) {
            // Year mode groups by the first seven characters of the date, "yyyy-MM", and places
            // each month by its index in DateUtils.getMonths from startDate.
            List<String> months = DateUtils.getMonths(startDate, endDate);
            entity.yearLabels = months;
            for (int i = 0; i < one.size(); i++) {
                Oxygen oxygen = one.get(i);
                if (oxygen != null) {
                    xFlag = oxygen.getDate().substring(0, 7);
                    int curr = Integer.parseInt(oxygen.getOxygen());
                    if (!tempFlag.equals(xFlag)) {
                        if (chartViewCoordinateData != null && isAdded) {
                            chartViewCoordinateData.value = computeAvg(tempList);
                            chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                            chartViewCoordinateData.maxValue =  tempList.isEmpty() ? 0 : Collections.max(tempList);
                        }
                        tempList.clear();
                        if (curr > 0) {
                            tempList.add(curr);
                        }

                        chartViewCoordinateData = new ChartViewCoordinateData();
                        chartViewCoordinateData.x = DateUtils.getMonths(startDate, oxygen.getDate()).size() - 1;
                        chartViewCoordinateData.value = computeAvg(tempList);
                        chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                        chartViewCoordinateData.maxValue =  tempList.isEmpty() ? 0 : Collections.max(tempList);
                        chartViewCoordinateData.time = parseDate(oxygen.getDate() + " " + oxygen.getHour());
                        entity.chartDatas.add(chartViewCoordinateData);
                        tempFlag = xFlag;
                        isAdded = false;
                    } else {
                        if (curr > 0) {
                            tempList.add(curr);
                        }
                        isAdded = true;
                    }
                    if (curr > 0) {
                        entity.oxygenValueList.add(curr);
                    }
                }
            }
            if (isAdded && chartViewCoordinateData != null) {
                chartViewCoordinateData.value = computeAvg(tempList);
                chartViewCoordinateData.minValue = tempList.isEmpty() ? 0 : Collections.min(tempList);
                chartViewCoordinateData.maxValue =  tempList.isEmpty() ? 0 : Collections.max(tempList);
            }
        }
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss". An empty or unparsable string returns null, which leaves a
     * chart point without a time. A new formatter is made on each call, so the worker thread does
     * not share one with the UI.
     */
    private Date parseDate(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        SimpleDateFormat sdf = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Message.obtain() takes a message from the system pool instead of allocating a new one.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending fade-in and disposes of running queries, so no callback touches the
        // views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.clear();
    }

    /**
     * Shows "--" when there is no recent reading, and hides the time view in that case. The time
     * includes the hour and minute, in the same language-dependent date order as the other labels.
     */
    private void refreshRecentOxygenUI() {
        if (!TextUtils.isEmpty(mRecentOxygen)) {
            tvRecentOxygen.setText(formatValue(mRecentOxygen));
        } else {
            tvRecentOxygen.setText(formatValue("--"));
        }
        if (mRecentOxygenTime != null) {
            tvRecentOxygenTime.setVisibility(View.VISIBLE);
            if (Utils.getLanguage().contains("zh")) {
                tvRecentOxygenTime.setText(mSdf_MMddHHmm.format(mRecentOxygenTime));
            } else {
                tvRecentOxygenTime.setText(mSdf_ddMMHHmm.format(mRecentOxygenTime));
            }
        } else {
            tvRecentOxygenTime.setText(getResources().getString(R.string.no_value));
            tvRecentOxygenTime.setVisibility(View.GONE);
        }
    }

    /**
     * updateChart() must run before showRangeOxygenByAll(), because it sets the minimum and
     * maximum that the summary prints.
     */
    private void refreshUI(OxygenReportEntity entity) {
        updateChart(entity);
        refreshChartContent(entity);
        showRangeOxygenByAll();
        refreshRecentOxygenUI();
    }

    /**
     * The overall minimum and maximum come from every positive reading, not from the bucket
     * averages. With no readings both stay 0, which the summary treats as no data.
     */
    private void updateChart(OxygenReportEntity entity) {
        int minOxygen = 0;
        int maxOxygen = 0;
        int avg = 0;
        if (entity.oxygenValueList != null && !entity.oxygenValueList.isEmpty()) {
            minOxygen = Collections.min(entity.oxygenValueList);
        }
        if (entity.oxygenValueList != null && !entity.oxygenValueList.isEmpty()) {
            maxOxygen = Collections.max(entity.oxygenValueList);
        }
        if (entity.oxygenValueList != null && (entity.oxygenValueList.size() > 0)) {
            int sumOxygen = 0;    // 血氧值总和
            for (int i = 0; i < entity.oxygenValueList.size(); i++)
                sumOxygen += entity.oxygenValueList.get(i);
            avg = sumOxygen / entity.oxygenValueList.size();    // 平均血氧值
        }

        mMaxOxygen = maxOxygen;
        mMinOxygen = minOxygen;
        Log.d(TAG, "mMaxOxygen=" + mMaxOxygen + ",mMinOxygen=" + mMinOxygen);
        if ("0".equals(mDataType)) {
            // Only every twelfth half-hour label and the last one are shown: 00:00, 06:00, 12:00,
            // 18:00 and 23:30. The other labels are blank strings, so label positions still match
            // the 48 slots.
            final int itemSize = 12; // 每隔12showLabels
            List<String> showLabels = new ArrayList<>();
            if (entity.dayLabels != null) {
                for (int i = 0; i < entity.dayLabels.size(); i++) {
                    if (i % itemSize == 0 || i == entity.dayLabels.size() - 1) {
                        showLabels.add(entity.dayLabels.get(i));
                    } else {
                        showLabels.add("");
                    }
                }
            }
            oxygenChart.setDatas(entity.chartDatas, entity.dayLabels, showLabels, DEFAULT_DAY_X_MAX_VALUE);

        } else if ("1".equals(mDataType)) {
            // Week, month and year pass the minimum and maximum to the chart, and day mode does
            // not.
            oxygenChart.setDatas(entity.chartDatas, entity.weekLabels, entity.weekLabels, minOxygen, maxOxygen, DEFAULT_WEEK_X_MAX_VALUE, 1);

        } else if ("2".equals(mDataType)) {
            // process show labels for month
            List<String> showLabels = new ArrayList<>();
            // A month shows only its first, middle and last day labels. With 30 labels these are
            // indices 0, 15 and 29.
            if (entity.monthLabels != null) {
                for (int i = 0; i < entity.monthLabels.size(); i++) {
                    if (i == 0 || i == entity.monthLabels.size() / 2
                            || i == entity.monthLabels.size() - 1) {
                        showLabels.add(entity.monthLabels.get(i));
                    } else {
                        showLabels.add("");
                    }
                }
            }
            // The x-axis length is the number of days in the month, so shorter months get fewer
            // columns.
            oxygenChart.setDatas(entity.chartDatas, entity.monthLabels, showLabels, minOxygen, maxOxygen, entity.monthLabels.size(), 1);

        } else if ("3".equals(mDataType)) {
            oxygenChart.setDatas(entity.chartDatas, entity.yearLabels, entity.yearLabels, minOxygen, maxOxygen, DEFAULT_YEAR_X_MAX_VALUE, 1);
        }
        oxygenChart.invalidate();
    }

    /**
     * Builds an entity that holds labels but no readings and pushes it through refreshUI(). The
     * axis is drawn, the no-data text is shown and the range reads "--" until the first query
     * returns.
     */
    private void prepare(String startDate, String endDate) {
        OxygenReportEntity entity = new OxygenReportEntity();
        if ("0".equals(mDataType)) {
            entity.dayLabels.clear();
            for (int i = 0; i < DEFAULT_DAY_X_MAX_VALUE; i++) {
                if (i % 2 == 0) {
                    entity.dayLabels.add(String.format(Locale.ENGLISH, "%02d:00", i / 2));
                } else {
                    entity.dayLabels.add(String.format(Locale.ENGLISH, "%02d:30", i / 2));
                }
            }
        } else if ("1".equals(mDataType)) {
            entity.weekLabels.clear();
            List<String> days = DateUtils.getDays(startDate, endDate);
            entity.weekLabels = days;
        } else if ("2".equals(mDataType)) {
            entity.monthLabels.clear();
            List<String> days = DateUtils.getDays(startDate, endDate);
            entity.monthLabels = days;
        } else if ("3".equals(mDataType)) {
            entity.yearLabels.clear();
            List<String> months = DateUtils.getMonths(startDate, endDate);
            entity.yearLabels = months;
        }

        refreshUI(entity);
    }

    /**
     * Decides visibility from the raw rows, not the positive readings. A range whose only rows
     * read 0 therefore shows the chart with zero columns instead of the no-data text.
     */
    private void refreshChartContent(OxygenReportEntity entity) {
        if (entity.oxygenList != null && entity.oxygenList.size() > 0) {
            oxygenChart.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
        } else {
            oxygenChart.setVisibility(View.INVISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-queries the range currently shown in selectDateView. MAIN_ORDERED delivers the event on
     * the main thread, where selectDateView is read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBloodOxygenDataUpdate(MessageEvent.OnBloodOxygenDataUpdate event) {
        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    /**
     * Carries one query's rows, labels, bucketed points and positive readings from the worker
     * thread to refreshUI(). Only the label list for the current mode is filled. The constructor
     * makes every list non-empty-safe by creating it, so callers need not check for null.
     */
    private class OxygenReportEntity {
        public List<Oxygen> oxygenList;
        public List<String> dayLabels;
        public List<String> weekLabels;
        public List<String> monthLabels;
        public List<String> yearLabels;
        public List<Integer> oxygenValueList;
        public List<ChartViewCoordinateData> chartDatas;

        public OxygenReportEntity() {
            if (oxygenList == null) {
                oxygenList = new ArrayList<>();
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
            if (oxygenValueList == null) {
                oxygenValueList = new ArrayList<>();
            }
            if (chartDatas == null) {
                chartDatas = new ArrayList<>();
            }
        }
    }
}

/*
 * Shows one day's blood-pressure readings for the saved device in a list, with a date bar for
 * stepping or picking days. At startup it reads the newest stored record to choose the opening
 * day. Arrow taps, calendar picks and a data-update event for today all go through startQueryData.
 * That method runs the database query on an IO thread and hands the result to refreshUI on the
 * main thread. Only the latest query is kept in mCompositeDisposable, which onDestroy clears. The
 * calibration icon's visibility follows a service flag that is rechecked on every resume.
 */
package com.valbelia.fundo.btnotification.newui3.bp;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.dialog.CalendarDialog;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.valbelia.utils.TextSizeUtils;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.BloodpressureDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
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
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class BloodPressureListActivityUI3 extends BaseActivity {
    private static final String TAG = BloodPressureListActivityUI3.class.getSimpleName();

    LinearLayout llTitleLayout;
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;
    SelectDateView selectDateView;

    LinearLayout llParent;
    TextView tvNoData;
    FrameLayout flContent;
    private ImageView ivInfo;
    private TextView tvInfo;
    private ImageView ivInfoAppend;
    ListView lvBloodPressure;

    /**
     * Obtained once in initData from the application-wide instance; both query methods dereference
     * it, so initData must run before any query.
     */
    private DBHelper mDbHelper = null;
    private BloodPressureListAdapterUI3 mAdapter;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Address of the saved device; every query filters rows by this value, so readings stored for
     * other addresses are not listed.
     */
    private String mDeviceMac;
    /**
     * Formats the parsed date of the newest record for the non-Chinese label, e.g. month 3, day 7
     * of year Y becomes 03-07-Y.
     */
    private SimpleDateFormat mSdf_MMddyyyy = Utils.setSimpleDateFormat("MM-dd-yyyy");

    /**
     * Shared by the back area, the calibration icon and the date label; the two actions that open
     * a new screen or dialog ignore fast repeated taps, so only one opens.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_left) {
                finish();
            } else if (v.getId() == R.id.iv_right) {
                if (ButtonUtils.isFastDoubleClick()){
                    return;
                }
                startActivity(new Intent(BloodPressureListActivityUI3.this, BloodPressureCalibrationActivityUI3.class));
            } else if (v.getId() == R.id.tv_date) {
                if (ButtonUtils.isFastDoubleClick()){
                    return;
                }
                showCalendarDialog();
            }
        }
    };

    /**
     * Opens the date picker on the view's current start day; a pick moves both the start and end
     * calendars to that day, so the list covers a single day.
     */
    private void showCalendarDialog() {
        CalendarDialog dialog = new CalendarDialog();
        dialog.setShowListener(new CalendarDialog.ShowListener() {
            @Override
            public void onShow(CalendarDialog dialog) {
                // Java months count from 0 while the dialog takes them from 1, hence the +1 here
                // and the -1 in the selection handler.
                dialog.scrollToCalendar(
                        selectDateView.getStartCalendar().get(java.util.Calendar.YEAR),
                        selectDateView.getStartCalendar().get(java.util.Calendar.MONTH) + 1,
                        selectDateView.getStartCalendar().get(java.util.Calendar.DAY_OF_MONTH));
                // Colors are read by index in this array's order, and each falls back to white
                // when the theme does not define it.
                TypedArray ta = obtainStyledAttributes(new int[]{
                        R.attr.style_bp_detail_calendar_theme_color,
                        R.attr.style_bp_detail_title_text_color,
                        R.attr.global_text_color,
                        R.attr.style_sub_text_color,
                });
                if (ta != null) {
                    int selectedColor = ta.getColor(0, Color.parseColor("#ffffff"));
                    int titleColor = ta.getColor(1, Color.parseColor("#ffffff"));
                    int textColor = ta.getColor(2, Color.parseColor("#ffffff"));
                    int subTextColor = ta.getColor(3, Color.parseColor("#ffffff"));
                    dialog.setSelectedColor(selectedColor, titleColor, titleColor);
                    dialog.setTextColor(selectedColor, textColor, subTextColor, subTextColor, subTextColor);
                    ta.recycle();
                }
            }
        });
        dialog.setSelectListener(new CalendarDialog.SelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isFromUser) {
                int year = calendar.getYear();
                int month = calendar.getMonth();
                int day = calendar.getDay();
                // The view's own calendar object is changed, and that same object is then passed
                // to startQueryData.
                java.util.Calendar cld = selectDateView.getStartCalendar();
                cld.set(year, month - 1, day);
                selectDateView.getEndCalendar().set(year, month - 1, day);
                selectDateView.updateArrowShowOrHide();
                // The label follows the locale: month 3 and day 7 show as Y-03-07 in Chinese and
                // as 03-07-Y otherwise.
                String date = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                if (Utils.getLanguage().contains("zh")) {
                    selectDateView.getTvDate().setText(date);
                } else {
                    date = String.format("%02d", month) + "-" + String.format("%02d", day) + "-" + year;
                    selectDateView.getTvDate().setText(date);
                }
                startQueryData(cld);
            }
        });
        dialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData sets the helper and device address the queries need, initView
        // finds the views and creates the adapter that initQueryData fills, and initEvent attaches
        // listeners to views that must already be found.
        setContentView(R.layout.ui3_activity_blood_pressure_list);
        initData();
        initView();
        initEvent();
        initQueryData();
        registerEventBus();
    }

    private void initData() {
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }
        mDeviceMac = SharedPreUtil.getDeviceAddress(this);
    }

    private void initView() {
        llTitleLayout = findViewById(R.id.ll_title_layout);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        tvTitle = findViewById(R.id.tv_title);
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        llLeft = findViewById(R.id.ll_left);
        llRight = findViewById(R.id.ll_right);
        selectDateView = findViewById(R.id.select_date_view);
        llParent = findViewById(R.id.ll_parent);
        tvNoData = findViewById(R.id.tv_no_data);
        flContent = findViewById(R.id.fl_content);

        // These views are looked up inside the included subtitle layout rather than from the
        // activity root.
        View subtitleLayout = findViewById(R.id.sub_title_layout);
        ivInfo = subtitleLayout.findViewById(R.id.iv_info);
        tvInfo = subtitleLayout.findViewById(R.id.tv_info);
        ivInfoAppend = subtitleLayout.findViewById(R.id.iv_info_append);

        ivLeft.setVisibility(View.VISIBLE);

        tvTitle.setText(getString(R.string.bp_record_text));
        // Hidden until onResume checks calibration support; INVISIBLE keeps the icon's space in
        // the title bar.
        ivRight.setVisibility(View.INVISIBLE);
        lvBloodPressure = findViewById(R.id.lv_blood_pressure);
        selectDateView.setDataType("0");

        ivInfo.setImageResource(R.drawable.icon_bp_details);
        tvInfo.setText(getResources().getString(R.string.blood_pressure));


        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16);

        // Indices 0 to 5 below follow this attribute order; colors default to white and icon
        // resources to 0.
        TypedArray ta = obtainStyledAttributes(new int[]{
                R.attr.style_bp_detail_title_bg_color_health_card,
                R.attr.style_default_navigation_bar_color,
                R.attr.global_text_color,
                R.attr.global_title_return_back,
                R.attr.style_bp_calibration_setting_health_card,
                R.attr.style_bp_detail_arrow_color_health_card
        });

        if (ta != null) {
            //标题
            int titleBgColor = ta.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(titleBgColor);
            selectDateView.setBackgroundColor(titleBgColor);
            //沉浸式状态栏
            int navigationBarColor = ta.getColor(1, Color.parseColor("#ffffff"));
            ImmersionBar.with(this)
                    .titleBar(llTitleLayout)
                    .navigationBarColorInt(navigationBarColor)
                    .autoNavigationBarDarkModeEnable(true)
                    .init();
            //标题文字颜色
            int titleTextColor = ta.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(titleTextColor);
            //返回图标
            int leftIconId = ta.getResourceId(3, 0);
            ivLeft.setImageResource(leftIconId);
            //校准图标
            int ivRightIconId = ta.getResourceId(4, 0);
            ivRight.setImageResource(ivRightIconId);
            //小箭头颜色
            int arrowColor = ta.getColor(5, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(arrowColor);
            selectDateView.setTextColor(arrowColor);

            ta.recycle();
        }

        setGradientBg(flContent, new int[]{
                getResources().getColor(R.color.blood_detail_bg_start_color_health_card),
                getResources().getColor(R.color.blood_detail_bg_end_color_health_card)});
        // Must run after lvBloodPressure is found, because it attaches the adapter to that list.
        prepare();
    }

    private void prepare() {
        // The adapter starts on the entity's new empty list; real rows arrive later through
        // setDatas.
        BloodPressureReportEntity mDatas = new BloodPressureReportEntity();
        mAdapter = new BloodPressureListAdapterUI3(this, mDatas.datas);
        lvBloodPressure.setAdapter(mAdapter);
    }

    /**
     * Opens on the day of the newest stored reading so data shows at once; with no readings it
     * queries the date view's existing start day.
     */
    private void initQueryData() {
        List<Bloodpressure> queryLastData = queryLastBloodPressure();
        if (queryLastData != null && queryLastData.size() > 0) {
            // The stored date string is used as-is for the query and is parsed only to move the
            // calendars; if parsing fails the query still runs, but the date bar keeps its
            // previous day.
            String date = queryLastData.get(0).getDate();
            startQueryData(date);
            Date d = DateUtils.parseDate(date);
            if (d != null) {
                selectDateView.getStartCalendar().setTime(d);
                selectDateView.getEndCalendar().setTime(d);
                selectDateView.updateArrowShowOrHide();
                if (Utils.getLanguage().contains("zh")) {
                    selectDateView.getTvDate().setText(date);
                } else {
                    selectDateView.getTvDate().setText(mSdf_MMddyyyy.format(d));
                }
            }
        } else {
            startQueryData(selectDateView.getStartCalendar());
        }
    }

    /**
     * 查询最后一条血压数据
     */
    private List<Bloodpressure> queryLastBloodPressure() {
        List<Bloodpressure> datas = null;
        try {
            QueryBuilder<Bloodpressure> queryBuilder = mDbHelper.getBloodpressureDao().queryBuilder();
            // Sorts newest first by Date, then Hour, and keeps 1 row; the string order is
            // chronological because the adapter reads these fields as zero-padded yyyy-MM-dd and
            // HH:mm:ss. Returns null if the query throws.
            datas = queryBuilder.where(BloodpressureDao.Properties.Mac.eq(mDeviceMac))
                    .orderDesc(BloodpressureDao.Properties.Date, BloodpressureDao.Properties.Hour)
                    .limit(1)
                    .build()
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    private void initEvent() {
        llLeft.setOnClickListener(mClickListener);
        ivRight.setOnClickListener(mClickListener);
        // Both arrows re-query from the start calendar the view passes back; the end calendar is
        // ignored because only one day is listed.
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View view, java.util.Calendar calendar, java.util.Calendar endCalendar) {
                startQueryData(calendar);
            }

            @Override
            public void onNextClick(View view, java.util.Calendar calendar, java.util.Calendar endCalendar) {
                startQueryData(calendar);
            }
        });
        selectDateView.getTvDate().setOnClickListener(mClickListener);
    }

    /**
     * Returns the device's readings for one exact date string, latest hour first, so the adapter's
     * row 0 is the most recent reading; returns null if the query throws.
     */
    private List<Bloodpressure> queryBloodPressure(String date) {
        List<Bloodpressure> datas = null;
        try {
            QueryBuilder<Bloodpressure> queryBuilder = mDbHelper.getBloodpressureDao().queryBuilder();
            datas = queryBuilder.where(BloodpressureDao.Properties.Mac.eq(mDeviceMac))
                    .where(BloodpressureDao.Properties.Date.eq(date))
                    .orderDesc(BloodpressureDao.Properties.Hour)
                    .build()
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新血压校准按钮可见性
        refreshBloodPressureCalibrationBtn();
    }

    /**
     * 刷新血压校准按钮可见性
     * 手环支持血压校准才显示校准按钮
     */
    private void refreshBloodPressureCalibrationBtn() {
        if (MainService.BPCORRECTION) {
            ivRight.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any query still running, so its result never reaches refreshUI after the views
        // are gone.
        mCompositeDisposable.clear();
    }

    /**
     * Re-queries only while the date bar shows today, comparing today's yyyy-MM-dd text with the
     * view's start date; any other selected day is left as shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBloodPressureDataUpdate(MessageEvent.OnBloodPressureDataUpdate event) {
        // 刷新今天的数据
        java.util.Calendar today = java.util.Calendar.getInstance();
        String todayStr = Utils.setSimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        if (todayStr.equalsIgnoreCase(selectDateView.getStartDate())) {
            startQueryData(today);
        }
    }

    /**
     * Carries rows from the background query to the UI. The constructor always starts datas as a
     * new empty list, and startQueryData then replaces it with the query result, which may be
     * null.
     */
    private class BloodPressureReportEntity {
        public List<Bloodpressure> datas;

        public BloodPressureReportEntity() {
            if (datas == null) {
                datas = new ArrayList<>();
            }
        }
    }

    /**
     * Formats the calendar as yyyy-MM-dd text, because rows are matched against their stored date
     * by string equality.
     */
    private void startQueryData(java.util.Calendar calendar) {
        String queryDate = Utils.setSimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        startQueryData(queryDate);
    }

    private void startQueryData(String choiceDateStr) {
        // Clearing first disposes any earlier query, so when the date changes quickly only the
        // latest choice updates the list.
        mCompositeDisposable.clear();
        Observable<BloodPressureReportEntity> bpObservable = Observable.create(new ObservableOnSubscribe<BloodPressureReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<BloodPressureReportEntity> e) throws Exception {
                BloodPressureReportEntity entity = new BloodPressureReportEntity();
                // Runs on the IO thread and emits one entity per subscription.
                entity.datas = queryBloodPressure(choiceDateStr);
                e.onNext(entity);
            }
        });
        Observer<BloodPressureReportEntity> observer = new Observer<BloodPressureReportEntity>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(BloodPressureReportEntity data) {
                refreshUI(data);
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
        // The query runs on the IO scheduler, and onNext, and so refreshUI, runs on the main
        // thread where views may be changed.
        bpObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void refreshUI(BloodPressureReportEntity data) {
        updateContent(data);
        refreshContent(data);
    }

    /**
     * setDatas only swaps the list reference, so notifyDataSetChanged is needed for the ListView
     * to redraw.
     */
    private void updateContent(BloodPressureReportEntity data) {
        mAdapter.setDatas(data.datas);
        mAdapter.notifyDataSetChanged();
    }

    private void refreshContent(BloodPressureReportEntity data) {
        // A null result and an empty result both show the no-data text instead of the list.
        if (data.datas != null && data.datas.size() > 0) {
            lvBloodPressure.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            lvBloodPressure.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }
}

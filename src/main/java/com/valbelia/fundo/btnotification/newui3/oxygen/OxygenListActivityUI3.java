/*
 * Shows one day's blood-oxygen readings for the paired watch in a list, with a date selector that
 * steps between days or opens a calendar dialog. onCreate sets things up in order: the database
 * helper and device address, then the views and theme colors, then the listeners, and finally the
 * first query, which opens on the newest day that has stored readings. Every query goes through
 * startQueryData, which reads the Oxygen table off the main thread and hands the rows to
 * refreshUI. refreshUI swaps the adapter's list and switches between the list and the empty-state
 * text. A bus event for new readings runs the query again, but only while today is the day shown.
 */
package com.valbelia.fundo.btnotification.newui3.oxygen;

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
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.valbelia.utils.TextSizeUtils;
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
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述: 血氧详细
 */
public class OxygenListActivityUI3 extends BaseActivity {
    /**
     * Log tag for the query observer's error and completion messages.
     */
    private static final String TAG = OxygenListActivityUI3.class.getSimpleName();
    ListView lvOxygen;
    TextView tvNoData;

    SelectDateView selectDateView;

    LinearLayout llTitleLayout;

    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;

    private FrameLayout flContent;
    private ImageView ivInfo,ivInfoAppend;
    private TextView tvInfo;

    /**
     * Database helper, fetched once in initData and used by both query methods, so initData must
     * run before initQueryData.
     */
    private DBHelper mDbHelper = null;
    private OxygenListAdapterUI3 mAdapter;
    /**
     * Read from shared preferences; every query filters rows by this address, so readings from
     * another watch never appear in the list.
     */
    private String mDeviceMac;//手表地址
    /**
     * Holds the subscription of the query in flight. It is cleared before each new query and when
     * the activity is destroyed, so a late result never reaches a screen that has moved on or
     * closed.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Formats the date label for non-Chinese languages, e.g. 5 Nov 2019 becomes 11-05-2019.
     */
    private SimpleDateFormat mSdf_MMddyyyy = Utils.setSimpleDateFormat("MM-dd-yyyy");

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui3_activity_oxygen_list);
        // Order matters: initData fills mDbHelper and mDeviceMac, which the queries read. initView
        // creates the adapter that every query result is pushed into, and initEvent and
        // initQueryData both use the views it looks up.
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
        llTitleLayout = (LinearLayout) findViewById(R.id.ll_title_layout);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        llRight = (LinearLayout) findViewById(R.id.ll_right);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        lvOxygen = (ListView) findViewById(R.id.lv_oxygen);
        selectDateView = (SelectDateView) findViewById(R.id.select_date_view);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        View subTitleLayout = (View) findViewById(R.id.sub_title_layout);
        ivInfo = (ImageView)subTitleLayout.findViewById(R.id.iv_info);
        tvInfo = (TextView)subTitleLayout.findViewById(R.id.tv_info);
        ivInfoAppend = (ImageView)subTitleLayout.findViewById(R.id.iv_info_append);
        ivLeft.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.oxygen_record_text));
        selectDateView.setDataType("0");

        ivInfo.setImageResource(R.drawable.icon_bo_details);
        tvInfo.setText(getResources().getString(R.string.Blood_oxygen));
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16);

        // Five theme attributes are read below by index 0 to 4, so those indices must stay in step
        // with the order of this array.
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.style_oxygen_detail_title_bg_color_health_card,
                R.attr.style_default_navigation_bar_color,
                R.attr.global_text_color, R.attr.global_title_return_back,R.attr.style_oxygen_detail_arrow_color_health_card});
        if (typedArray != null) {
            // Each color falls back to white when the current theme does not define the attribute.
            int backgroundColor = typedArray.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(backgroundColor);
            selectDateView.setBackgroundColor(backgroundColor);
            int defaultNavigationBarColor = typedArray.getColor(1, Color.parseColor("#ffffff"));
            ImmersionBar.with(this).titleBar(llTitleLayout)
                    .navigationBarColorInt(defaultNavigationBarColor)
                    .autoNavigationBarDarkModeEnable(true).init();
            int titleColor = typedArray.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(titleColor);
            int leftResId = typedArray.getResourceId(3, 0);
            ivLeft.setImageResource(leftResId);
            int arrowColor = typedArray.getColor(4,Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(arrowColor);
            selectDateView.setTextColor(arrowColor);
            // Recycled only after the last indexed read, because a TypedArray must not be read
            // after recycle.
            typedArray.recycle();
        }
        // Gives the content area a two-stop background built from the start and end colors.
        setGradientBg(flContent, new int[]{getResources().getColor(R.color.oxygen_detail_bg_start_color_health_card),
                getResources().getColor(R.color.oxygen_detail_bg_end_color_health_card)});
        //设置数据
        prepare();
    }

    /**
     * Binds the list to an adapter over an empty list, so the ListView has an adapter before any
     * query returns. Later results replace the adapter's list through setDatas instead of creating
     * a new adapter.
     */
    private void prepare() {
        OxygenReportEntity mOxygenReportEntity = new OxygenReportEntity();
        mAdapter = new OxygenListAdapterUI3(this, mOxygenReportEntity.datas);
        lvOxygen.setAdapter(mAdapter);
    }

    /**
     * If the device has any stored reading, the screen opens on that reading's day: for example, a
     * newest row dated 2019-11-05 queries 2019-11-05 and moves both selector calendars to that
     * day. Otherwise it queries the selector's current start calendar. In Chinese the label shows
     * the stored date text as is; in other languages it is reformatted as MM-dd-yyyy.
     */
    private void initQueryData() {
        List<Oxygen> datas = queryLastOxygen();
        if (datas != null && datas.size() > 0) {
            String lastDate = datas.get(0).getDate();
            startQueryData(lastDate);
            // If the stored date cannot be parsed, the query for it still runs, but the selector
            // keeps its previous day and label.
            Date lastDateTime = DateUtils.parseDate(lastDate);
            if (lastDateTime != null) {
                selectDateView.getStartCalendar().setTime(lastDateTime);
                selectDateView.getEndCalendar().setTime(lastDateTime);
                selectDateView.updateArrowShowOrHide();
                if (Utils.getLanguage().contains("zh")) {
                    selectDateView.getTvDate().setText(lastDate);
                } else {
                    selectDateView.getTvDate().setText(mSdf_MMddyyyy.format(lastDateTime));
                }
            }
        } else {
            startQueryData(selectDateView.getStartCalendar());
        }
    }

    /**
     * Returns at most one row: the newest reading for this device, sorted by date and then hour,
     * both descending, with a limit of 1. It returns null if the query throws.
     */
    private List<Oxygen> queryLastOxygen() {
        List<Oxygen> datas = null;
        try {
            datas = mDbHelper.getOxygenDao().queryBuilder()
                    .where(OxygenDao.Properties.Mac.eq(mDeviceMac))
                    .orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour)
                    .limit(1)
                    .build()
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Both arrows query by the start calendar the selector passes back; the end calendar is
     * ignored. Tapping the date label opens the calendar dialog.
     */
    private void initEvent() {
        llLeft.setOnClickListener(mClickListener);
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View view, java.util.Calendar startCalendar, java.util.Calendar endCalendar) {
                startQueryData(startCalendar);
            }

            @Override
            public void onNextClick(View view, java.util.Calendar startCalendar, java.util.Calendar endCalendar) {
                startQueryData(startCalendar);
            }
        });
        selectDateView.getTvDate().setOnClickListener(mClickListener);
    }

    /**
     * Shared by the back button, which closes the screen, and the date label, which opens the
     * calendar.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_left) {
                finish();
            } else if (v.getId() == R.id.tv_date) {
                showCalendarDialog();
            }
        }
    };


    /**
     * Returns every reading for this device on one day, newest hour first, or null if the query
     * throws. The argument is compared for equality with the stored Date value, so it must use the
     * same text form, which is why callers pass a yyyy-MM-dd string.
     */
    private List<Oxygen> queryOxygen(String date) {
        List<Oxygen> datas = null;
        try {
            datas = mDbHelper.getOxygenDao().queryBuilder()
                    .where(OxygenDao.Properties.Mac.eq(mDeviceMac))
                    .where(OxygenDao.Properties.Date.eq(date))
                    .orderDesc(OxygenDao.Properties.Hour)
                    .build()
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending query, so its result is not delivered to views after the activity
        // is destroyed.
        mCompositeDisposable.clear();
    }

    /**
     * Runs on the main thread, queued after the work already posted there. It formats today as
     * yyyy-MM-dd and queries again only when that equals the selector's start date, so new
     * readings never replace a past day the user is looking at.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBloodOxygenDataUpdate(MessageEvent.OnBloodOxygenDataUpdate event) {
        final java.util.Calendar calendar = java.util.Calendar.getInstance();
        SimpleDateFormat format = Utils.setSimpleDateFormat("yyyy-MM-dd");
        if (format.format(calendar.getTime()).equalsIgnoreCase(selectDateView.getStartDate())) {
            //判断日期是否为当天
            startQueryData(calendar);
        }
    }


    /**
     * The database is read on the io scheduler and the result is delivered on the main thread.
     * Each call disposes the query before it and starts a new subscription.
     */
    private void startQueryData(String choiceDateStr) {
        // Clearing first also stops a slower, earlier query from overwriting the result for a day
        // chosen later.
        mCompositeDisposable.clear();
        Observable<OxygenReportEntity> observable = Observable.create(new ObservableOnSubscribe<OxygenReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<OxygenReportEntity> emitter) throws Exception {
                // Emits exactly one entity and never calls onComplete. Query failures are caught
                // inside queryOxygen, so a failure arrives here as a null list rather than an
                // error.
                OxygenReportEntity entity = new OxygenReportEntity();
                entity.datas = queryOxygen(choiceDateStr);
                emitter.onNext(entity);
            }
        });
        Observer<OxygenReportEntity> observer = new Observer<OxygenReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the disposable here is what lets the next clear() cancel this query.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(OxygenReportEntity value) {
                refreshUI(value);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the list keeps showing whatever it showed before.
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Turns the calendar into the yyyy-MM-dd key the query compares against, e.g. 5 November 2019
     * becomes "2019-11-05".
     */
    private void startQueryData(java.util.Calendar calendar) {
        SimpleDateFormat format = Utils.setSimpleDateFormat("yyyy-MM-dd");
        startQueryData(format.format(calendar.getTime()));
    }


    /**
     * Updates the adapter first, then picks which view is visible based on the same data.
     */
    private void refreshUI(OxygenReportEntity data) {
        updateContent(data);
        refreshContent(data);
    }


    private void updateContent(OxygenReportEntity data) {
        mAdapter.setDatas(data.datas);
        mAdapter.notifyDataSetChanged();
    }

    private void refreshContent(OxygenReportEntity data) {
        // A null or empty list hides the ListView and shows the no-data text instead.
        if (data.datas != null && data.datas.size() > 0) {
            lvOxygen.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            lvOxygen.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * When the dialog is shown, it scrolls to the selector's start day. The month gets +1 there
     * because java.util.Calendar months start at 0, while the dialog takes months starting at 1.
     */
    private void showCalendarDialog() {
        CalendarDialog calendarDialog = new CalendarDialog();
        calendarDialog.setShowListener(new CalendarDialog.ShowListener() {
            @Override
            public void onShow(CalendarDialog dialog) {
                dialog.scrollToCalendar(selectDateView.getStartCalendar().get(java.util.Calendar.YEAR),
                        selectDateView.getStartCalendar().get(java.util.Calendar.MONTH) + 1,
                        selectDateView.getStartCalendar().get(java.util.Calendar.DAY_OF_MONTH));
                // Four theme attributes are read by index 0 to 3, each falling back to white.
                TypedArray calendarTypedArray = obtainStyledAttributes(new int[]{R.attr.style_oxygen_detail_calendar_theme_color,
                        R.attr.style_oxygen_detail_title_text_color,
                        R.attr.global_text_color,
                        R.attr.style_sub_text_color});
                if (calendarTypedArray != null) {
                    int theme_color = calendarTypedArray.getColor(0, Color.parseColor("#ffffff"));
                    int title_text_color = calendarTypedArray.getColor(1, Color.parseColor("#ffffff"));
                    int global_text_color = calendarTypedArray.getColor(2, Color.parseColor("#ffffff"));
                    int sub_text_color = calendarTypedArray.getColor(3, Color.parseColor("#ffffff"));
                    dialog.setSelectedColor(theme_color,title_text_color,title_text_color);
                    dialog.setTextColor(theme_color, global_text_color, sub_text_color, sub_text_color, sub_text_color);
                    calendarTypedArray.recycle();
                }
            }
        });
        calendarDialog.setSelectListener(new CalendarDialog.SelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // The calendar library gives the month starting at 1, so one is subtracted before
                // it is stored in java.util.Calendar. For example, year 2019, month 11, day 5
                // stores MONTH 10 and builds the label "2019-11-05".
                int year = calendar.getYear();
                int month = calendar.getMonth();
                int day = calendar.getDay();
                // This is the selector's own calendar object, so setting it moves the selector
                // itself. The end calendar is set to the same day to keep a single-day range.
                java.util.Calendar newCalendar = selectDateView.getStartCalendar();
                newCalendar.set(year, month - 1, day);
                selectDateView.getEndCalendar().set(year, month - 1, day);
                selectDateView.updateArrowShowOrHide();
                String dateStr = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);

                if (Utils.getLanguage().contains("zh")) {
                    //设置成2019-11-05 格式
                    selectDateView.getTvDate().setText(dateStr);
                } else {
                    //设置成11-05-2019 格式
                    String monthStr = String.format("%02d", month) + "-" + String.format("%02d", day) + "-" + year;
                    selectDateView.getTvDate().setText(monthStr);
                }
                // Queries the day just stored in the selector's start calendar.
                startQueryData(newCalendar);
            }
        });
        calendarDialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    /**
     * Carries one day's rows from the query thread to the UI. It starts with an empty list, so the
     * adapter built in prepare gets a non-null list.
     */
    private class OxygenReportEntity {
        public List<Oxygen> datas;

        public OxygenReportEntity() {
            if (datas == null) {
                datas = new ArrayList<>();
            }
        }
    }

}

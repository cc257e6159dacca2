/*
 * Lists the ECG measurements stored for one day and lets the user step between days or pick a day
 * from a calendar dialog. The screen opens on today's records, then asks the watch to sync ECG
 * history through the driver for its watch type. It listens for sticky sync-stage events:
 * intermediate stages spin a refresh icon under a 20-second timeout, and the final stage hides the
 * icon and reloads the selected day. Every day change goes through startQueryData, which swaps
 * ecgList, updates the adapter and toggles between the list and the no-data text. Tapping a row
 * posts that Ecg as a sticky event and opens the detail screen.
 */
package com.valbelia.fundo.btnotification.newui2.ecg;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvelio.base.HandlerMain;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.dialog.CalendarDialog;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.utils.ButtonUtils;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Ecg;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeartCheckHistoryActivityUI2 extends BaseActivity {
    private static final String TAG = HeartCheckHistoryActivityUI2.class.getSimpleName();

    @BindView(R.id.select_date_view)
    SelectDateView selectDateView;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.ll_middle)
    LinearLayout llMiddle;
    @BindView(R.id.rv_history)
    RecyclerView rv_history;
    @BindView(R.id.tv_no_data)
    TextView tv_no_data;
    @BindView(R.id.title_divider)
    View titleDivider;

    /**
     * adapterUI2 and ecgList must hold the same list, because item clicks index into ecgList by
     * adapter position; startQueryData replaces both together.
     */
    HeartCheckHistoryAdapterUI2 adapterUI2;
    List<Ecg> ecgList;

    /**
     * Rotation for the refresh icon; initData gives it a linear interpolator so the spin keeps a
     * constant speed.
     */
    private Animation mSyncHistoryAnimation;

    /**
     * Schedules and cancels mSyncHistoryTimer for the sync timeout.
     */
    private HandlerMain<HeartCheckHistoryActivityUI2> mHandler = new HandlerMain<>(this);
    /**正在同步历史记录时，如果超过20秒没有拿到response app自行显示为同步完成状态*/
    private static final int SYNC_HISTORY_TIMEOUT = 20 * 1000;

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus throws when the
        // same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void unRegisterEventBus() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_activity_heart_check_history);
        // Views must be bound before any init step, and initData must run before initView because
        // the adapter is built from ecgList.
        ButterKnife.bind(this);
        initData();
        initView();
        initEvent();
        ready();
    }

    private void ready() {
        // Registering before the sync request means a stage posted sticky earlier is delivered at
        // once and no later stage is missed.
        registerEventBus();
        synEcg();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEcgSyncMeasureHistory(MessageEvent.Ecg.SyncMeasureHistory syncMeasureHistory) {
        Log.d(TAG, "onEcgSyncMeasureHistory: "+syncMeasureHistory.stage);
        // Every stage first cancels the pending timeout, so the 20-second window is measured from
        // the latest stage. A stage not listed below only cancels it.
        mHandler.cancel(mSyncHistoryTimer);
        switch (syncMeasureHistory.stage) {
            case START:
            case FIRST:
            case ONE_COMPLETE:
                syncHistoryProgressShow();
                // If no further stage arrives in time, the timer only hides the icon; the list is
                // not reloaded.
                mHandler.executeDelayed(mSyncHistoryTimer, SYNC_HISTORY_TIMEOUT);
                break;
            case ALL_COMPLETE:
                syncHistoryProgressHide();
                // Reloads whichever day the date view currently shows, not necessarily today, so
                // newly synced records appear.
                startQueryData(selectDateView.getStartCalendar());
                break;
        }
    }

    private void syncHistoryProgressShow() {
        // Starting the animation only while the icon is hidden avoids restarting the spin on every
        // intermediate stage.
        if(ivRight.getVisibility() != View.VISIBLE) {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.startAnimation(mSyncHistoryAnimation);
        }
    }
    private void syncHistoryProgressHide() {
        if(ivRight.getVisibility() == View.VISIBLE) {
            // The spin is stopped before hiding. INVISIBLE rather than GONE keeps the icon's space
            // in the title bar.
            ivRight.clearAnimation();
            ivRight.setVisibility(View.INVISIBLE);
        }
    }

    private Runnable mSyncHistoryTimer = new Runnable() {
        @Override
        public void run() {
            syncHistoryProgressHide();
        }
    };

    private void synEcg() {
        // Type 3 syncs through BluetoothMtkChat and type 2 through L2Send. Any other type sends
        // nothing, so no stage arrives and the icon never spins.
        int type = SharedPreUtil.getWatchType(this);
        if(type == 3) {
            BluetoothMtkChat.getInstance().syncEcg();
        } else if (type == 2){
            L2Send.sendSyncEcg();
        }
    }


    private void initData() {
        mSyncHistoryAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate359_duration_800);
        LinearInterpolator lin = new LinearInterpolator();
        mSyncHistoryAnimation.setInterpolator(lin);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
        String dataString = dateFormat.format(calendar.getTime());
        // The initial list is for today's date in yyyy-MM-dd form. A null result becomes an empty
        // list, so the adapter and refreshContent never receive null.
        ecgList = Utils.getEcgList(dataString);
        if(ecgList == null){
            ecgList = new ArrayList<>();
        }

    }

    private void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        llMiddle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.ecg_history);
        // The refresh icon starts hidden and appears only once a sync stage arrives.
        ivRight.setVisibility(View.INVISIBLE);
        ivRight.setImageResource(R.drawable.device_refresh_icon);

        adapterUI2 = new HeartCheckHistoryAdapterUI2(ecgList);
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.setAdapter(adapterUI2);

        selectDateView.setDataType("0");
        refreshContent();
        //判断当前主题
        int[] colorAttrs = {R.attr.global_text_color};
        // The arrow color follows the theme's global text color, falling back to white, and the
        // TypedArray is recycled after the read.
        TypedArray typedArrayColor = HeartCheckHistoryActivityUI2.this.obtainStyledAttributes(colorAttrs);
        if (typedArrayColor != null) {
            int color = typedArrayColor.getColor(0, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(color);
            typedArrayColor.recycle();
        }
    }

    private void initEvent() {
        adapterUI2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Fast repeated taps are ignored, so one tap opens one detail screen.
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // The position is checked against ecgList so an out-of-range index never reaches
                // get.
                if(ecgList != null && position >= 0 && position < ecgList.size()){
                    Intent intent = new Intent(HeartCheckHistoryActivityUI2.this, HeartCheckDetailActivityUI2.class);
                    Ecg ecg = ecgList.get(position);
                    // The Ecg is posted sticky before startActivity, so it is already waiting when
                    // the detail screen registers for it.
                    EventBus.getDefault().postSticky(ecg);
                    startActivity(intent);
                }
            }
        });
        // The date text opens the calendar dialog through clickListener, while the arrow buttons
        // reload the new start day directly.
        selectDateView.getTvDate().setOnClickListener(clickListener);
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View v, Calendar startCalendar, Calendar endCalendar) {
                startQueryData(startCalendar);
            }

            @Override
            public void onNextClick(View v, Calendar startCalendar, Calendar endCalendar) {
                startQueryData(startCalendar);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same fast-tap guard as the item click, so one tap opens a single calendar dialog.
            if (ButtonUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()){
                case R.id.tv_date:
                    showCalendarDialog();//显示日历
                    break;
            }
        }
    };

    @OnClick({R.id.ll_left})
    public void onClick(View view) {
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()){
            case R.id.ll_left:
                finish();
                break;
        }
    }

    /**
     * 查询数据，根据起始时间
     */
    private void startQueryData(Calendar calendar) {
        // Formats the calendar as yyyy-MM-dd, the same key form initData uses, and delegates to
        // the string overload.
        SimpleDateFormat dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
        String day = dateFormat.format(calendar.getTime());
        startQueryData(day);
    }

    private void startQueryData(String day){
        ecgList = Utils.getEcgList(day);
        if(ecgList == null){
            ecgList = new ArrayList<>();
        }
        // The adapter receives the new list instance, so adapter rows and ecgList stay aligned for
        // item clicks.
        adapterUI2.setDatas(ecgList);
        adapterUI2.notifyDataSetChanged();
        refreshContent();
    }

    private void refreshContent(){
        // A null or empty list hides the RecyclerView and shows the no-data text instead.
        if(ecgList != null && ecgList.size() > 0){
            rv_history.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            rv_history.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    private void showCalendarDialog() {
        CalendarDialog calendarDialog = new CalendarDialog();
        calendarDialog.setShowListener(new CalendarDialog.ShowListener() {
            @Override
            public void onShow(CalendarDialog calendarDialog) {
                // Calendar.MONTH is zero-based, so 1 is added for the dialog: a start date in
                // March (month 2) scrolls the dialog to month 3.
                calendarDialog.scrollToCalendar(selectDateView.getStartCalendar().get(Calendar.YEAR),
                        selectDateView.getStartCalendar().get(Calendar.MONTH) + 1,
                        selectDateView.getStartCalendar().get(Calendar.DAY_OF_MONTH));
                //设置日历点击后的颜色
                int[] fillAttrs = {R.attr.style_ecg_fill_bg_color, R.attr.style_ecg_fill_text_color,
                        R.attr.global_text_color, R.attr.style_sub_text_color};
                TypedArray typedArrayWhenFill = HeartCheckHistoryActivityUI2.this.obtainStyledAttributes(fillAttrs);
                if (typedArrayWhenFill != null) {
                    // Theme attributes are read in the order listed in fillAttrs, and each falls
                    // back to white when the theme lacks it.
                    int selectBgColor = typedArrayWhenFill.getColor(0, Color.parseColor("#ffffff"));
                    int selectTextColor = typedArrayWhenFill.getColor(1, Color.parseColor("#ffffff"));
                    int callendarTextColor = typedArrayWhenFill.getColor(2, Color.parseColor("#ffffff"));
                    int calendarSubTextColor = typedArrayWhenFill.getColor(3, Color.parseColor("#ffffff"));
                    calendarDialog.setSelectedColor(selectBgColor, selectTextColor,selectTextColor );
                    calendarDialog.setTextColor(selectBgColor, callendarTextColor, calendarSubTextColor, calendarSubTextColor, calendarSubTextColor);
                    typedArrayWhenFill.recycle();
                }
            }

        });
        calendarDialog.setSelectListener(new CalendarDialog.SelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                int year = calendar.getYear();
                int month = calendar.getMonth();
                int day = calendar.getDay();
                // The picked month is one-based, so 1 is subtracted for java.util.Calendar. Start
                // and end are set to the same day because the view shows a single day.
                selectDateView.getStartCalendar().set(year, month - 1, day);
                selectDateView.getEndCalendar().set(year, month - 1, day);
                // The query key is always yyyy-MM-dd, zero-padded with Locale.US, so month 3 and
                // day 7 become 03 and 07.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(year)
                        .append("-")
                        .append(String.format(Locale.US, "%02d", month))
                        .append("-")
                        .append(String.format(Locale.US, "%02d", day));
                //根据语言显示对应日期格式
                if (Utils.getLanguage().contains("zh")) {
                    selectDateView.getTvDate().setText(stringBuilder.toString());
                } else {
                    // Only the displayed text depends on language: non-Chinese locales show
                    // month-day-year, while the query still uses the year-first key.
                    StringBuilder enStringBuilder = new StringBuilder();
                    enStringBuilder.append(String.format("%02d", month))
                            .append("-")
                            .append(String.format("%02d", day))
                            .append("-")
                            .append(year);
                    selectDateView.getTvDate().setText(enStringBuilder.toString());
                }

                selectDateView.updateArrowShowOrHide();//更新左右箭头状态
                // Querying with the year-first string matches the key form that
                // startQueryData(Calendar) produces.
                startQueryData(stringBuilder.toString());
            }
        });
        calendarDialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops sync-stage events from reaching the destroyed
        // activity.
        unRegisterEventBus();
    }
}

/*
 * Drives the home dashboard: a two-column grid of cards for steps, sleep, heart rate, blood
 * pressure, oxygen, stress, body temperature, the menstrual cycle and dial push, each backed by
 * one bean in homeAllDatas. Setup is deferred onto the main handler: the view stub is inflated,
 * the beans and adapter are built, and then the fragment joins the EventBus. Device, sync and
 * measurement events cause either an immediate bean update or a re-query. Every query reads the
 * local database or shared preferences on ThreadPoolManager, writes the matching bean, and posts
 * an MSG_UPDATE_* message so that mHandler refreshes only that card's row. The set of visible
 * cards is rebuilt from MainService feature flags by getConfigMap and getShowDatas whenever
 * connectivity, device info or the user profile changes.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.BaseFragment;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPushActivityUI3MixMtk;
import com.valbelia.fundo.btnotification.newui2.menstrual.MenstrualActivity;
import com.valbelia.fundo.btnotification.newui2.menstrual.MenstrualCalculate;
import com.valbelia.fundo.btnotification.newui2.menstrual.MenstrualSettingActivity;
import com.valbelia.fundo.btnotification.newui3.sleep.SleepStatisticsFragmentUI3;
import com.valbelia.fundo.btnotification.newui3.bp.BloodPressureListActivityUI3;
import com.valbelia.fundo.btnotification.newui3.heart.HeartReportActivityUI3;
import com.valbelia.fundo.btnotification.newui3.oxygen.OxygenReportActivityUI3;
import com.valbelia.fundo.btnotification.newui3.sleep.SleepStatisticsActivityUI3;
import com.valbelia.fundo.btnotification.newui3.step.StepCountActivityUI3;
import com.valbelia.fundo.btnotification.newui3.stress.StressActivityUI3;
import com.valbelia.fundo.btnotification.newui3.temperature.TemperatureDetailActivityUI3;
import com.valbelia.fundo.view.menstrual.SchemeData;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.SPUtils;
import com.valbelia.utils.TextSizeUtils;
import com.valbelia.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Oxygen;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Stress;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.BloodpressureDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HearDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.OxygenDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.StressDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.TemperatureDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.net.NetWorkUtils;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.StringUtils;
import com.pelrinor.weloopbtsmartdevice.util.ThreadPoolManager;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class HomeFragmentUI2 extends BaseFragment {

    private static final String TAG = HomeFragmentUI2.class.getSimpleName();

    /**
     * Codes compared against SleepData.getSleeptype() in dealSleepTimeData. They are strings
     * because the stored sleep type is matched with a string switch. Awake time is added up
     * separately and left out of the total sleep shown on the card.
     */
    private static final String SLEEP_TYPE_AWAKE = "0";
    private static final String SLEEP_TYPE_LIGHT = "1";
    private static final String SLEEP_TYPE_DEEP = "2";
    private static final String SLEEP_TYPE_RAPID_EYE_MOVEMENT = "3";

    /**
     * MSG_QUERY_DATA is only ever sent to mThreadHandler. Every other "what" value below goes
     * through mHandler's single switch, so all of them must stay distinct from one another;
     * menstrual uses 33 because 26 to 32 are already taken by the query messages.
     */
    private final int MSG_QUERY_DATA = 10;
    private final int MSG_SYNC_DATA_FAIL = 11;
    private final int MSG_SYNC_DATA_SUCCESS = 12;

    /**
     * Update messages carry no payload. The bean has already been changed on a pool thread, so the
     * main handler only has to find the card's row and redraw it.
     */
    private final int MSG_UPDATE_RUN_INFO = 19;
    private final int MSG_UPDATE_SLEEP_INFO = 20;
    private final int MSG_UPDATE_HEART_INFO = 21;
    private final int MSG_UPDATE_BLOOD_PRESSURE_INFO = 22;
    private final int MSG_UPDATE_OXYGEN_INFO = 23;
    private final int MSG_UPDATE_STRESS_INFO = 24;
    private final int MSG_UPDATE_TEMPERATURE_INFO = 25;
    private final int MSG_UPDATE_MENSTRUAL_INFO = 33;

    /**
     * Query messages let event handlers re-run a single query. The handler case calls query*, and
     * that method immediately hands the database work to the thread pool.
     */
    private final int MSG_QUERY_RUN_INFO = 26;
    private final int MSG_QUERY_SLEEP_INFO = 27;
    private final int MSG_QUERY_HEART_INFO = 28;
    private final int MSG_QUERY_BLOOD_PRESSURE_INFO = 29;
    private final int MSG_QUERY_OXYGEN_INFO = 30;
    private final int MSG_QUERY_STRESS_INFO = 31;
    private final int MSG_QUERY_TEMPERATURE_INFO = 32;

    /**
     * Pull-to-refresh timeout of 30 * 1000 = 30000 ms. RefreshTimeOutRunnable is posted with this
     * delay in onRefresh, and it is cancelled when the sync status or connectivity event ends the
     * refresh earlier.
     */
    private static final int SYNC_DATA_TIME_OUT = 30 * 1000;

    /**
     * Assigned from getActivity() in onCreateView. It is used for the receiver, string lookups,
     * theme attributes and preference reads, so most helpers assume the fragment was attached when
     * setup ran.
     */
    private Context mContext;

    ViewStub vsContent;
    TextView tvLoading;
    ImageView ivBg;
    RelativeLayout rlTitleLayout;
    ImageView ivTitleBg;
    View dataSynchronizationIconLayout;
    ImageView dataSynchronizationIcon;
    TextView dataSynchronizationText;
    ImageView ivCustomLogo;
    TextView tvSubTitle;
    TextView tvTitle;

    /**
     * Parses sleep segment start and end strings in getSleepMin. A string that does not match
     * "yyyy-MM-dd HH:mm:ss" makes that segment count as 0 minutes.
     */
    private static final SimpleDateFormat sdfWithTime = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SmartRefreshLayout refreshLayout;
    RecyclerView rvHomeList;
    StaggeredGridLayoutManager layoutManager;

    /**
     * homeAllDatas owns one bean per card type, in the order set by initData, and every query and
     * clear method mutates those beans. homeShowDatas is a subset of the same objects, picked by
     * getShowDatas, so changing a bean also changes what the adapter shows; only the notify call
     * is still needed.
     */
    List<MultiItemEntity> homeAllDatas;
    List<MultiItemEntity> homeShowDatas;
    HomeAdapter homeAdapter;

    /**
     * Background looper that only takes MSG_QUERY_DATA. It exists from init() until onDestroy
     * quits it, so sendMsgQueryData must not run before init().
     */
    HandlerThread mHandlerThread;
    Handler mThreadHandler;

    private DBHelper db;
    private MyBroadcast mBroadcast = null;

    /**
     * Formats today as "yyyy-MM-dd" for the RunData Date column match in doQueryRunData. It is
     * also the fallback value for the watch time preferences in the watchType 2 branch.
     */
    private SimpleDateFormat mSdf = Utils.setSimpleDateFormat("yyyy-MM-dd");


    /**
     * Set to true at the end of the deferred setup. onResume and the REFRESH_TIME_UI event check
     * it, so they never touch views or the adapter before initView has run.
     */
    boolean isInit = false;

    /**
     * A single instance is kept so that removeCallbacks can cancel the exact runnable posted in
     * onRefresh before a new one is posted or the refresh finishes.
     */
    RefreshTimeOutRunnable refreshTimeOutRunnable = new RefreshTimeOutRunnable();

    /**
     * 权限处理类
     */
    RxPermissions mRxPermissions;

    Animation operatingAnim;

    /**
     * Last DeviceConnectivity event seen. onDeviceConnectivity compares against it to detect the
     * unbound-to-bound transition, and a null value counts as unbound.
     */
    private MessageEvent.DeviceConnectivity deviceConnectivity;

    /**
     * Date and time formats for the Date and Hour string columns of the blood pressure and oxygen
     * tables. Their fixed-width patterns make string comparison in the queries follow time order.
     */
    SimpleDateFormat sdfYYYYMMdd = Utils.setSimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfHHmmss = Utils.setSimpleDateFormat("HH:mm:ss");

    /**
     * ui handler
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so adapter notifications happen on the UI thread even when
            // pool threads send the message. A card type that is currently hidden gets position
            // -1, and nothing is redrawn for it.
            int position = -1;
            super.handleMessage(msg);
            switch (msg.what) {
                // Each update case redraws one row with notifyItemChanged instead of the whole
                // list. Together with the disabled change animations this keeps the grid from
                // flashing while queries finish one by one.
                case MSG_UPDATE_RUN_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_STEP);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_SLEEP_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_SLEEP);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_HEART_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_HEART);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_BLOOD_PRESSURE_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_BP);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_OXYGEN_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_OXYGEN);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_STRESS_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_STRESS);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_TEMPERATURE_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_TEMPERATURE);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                case MSG_UPDATE_MENSTRUAL_INFO: {
                    position = getPositionInShowDatas(HOME_TYPE_MENSTRUAL);
                    if (position != -1) {
                        adapterNotifyDataSetChanged(position);
                    }
                    break;
                }
                // These cases only start the work; query* submits it to ThreadPoolManager and
                // returns at once, so the main thread is not blocked by the database.
                case MSG_QUERY_RUN_INFO: {
                    queryRunData();
                    break;
                }
                case MSG_QUERY_SLEEP_INFO: {
                    querySleepData();
                    break;
                }
                case MSG_QUERY_HEART_INFO: {
                    queryHeartRateData();
                    break;
                }
                case MSG_QUERY_BLOOD_PRESSURE_INFO: {
                    queryBpData();
                    break;
                }
                case MSG_QUERY_OXYGEN_INFO: {
                    queryOxygenData();
                    break;
                }
                case MSG_QUERY_STRESS_INFO: {
                    queryStressData();
                    break;
                }
                case MSG_QUERY_TEMPERATURE_INFO: {
                    queryTemperatureData();
                    break;
                }
                // Posted 1000 ms after a sync ends, from onDataSyncStatus. It goes on to the
                // background thread, which re-runs all eight card queries.
                case MSG_SYNC_DATA_SUCCESS: {
                    sendMsgQueryData();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Item types compared against getItemType() of the beans in getItemByItemType,
     * getPositionInShowDatas and the click switch. Their insertion order in getConfigMap sets the
     * order of the cards on screen.
     */
    private static final int HOME_TYPE_STEP = 0;
    private static final int HOME_TYPE_SLEEP = 1;
    private static final int HOME_TYPE_HEART = 2;
    private static final int HOME_TYPE_BP = 3;
    private static final int HOME_TYPE_OXYGEN = 4;
    private static final int HOME_TYPE_STRESS = 5;
    private static final int HOME_TYPE_TEMPERATURE = 6;
    private static final int HOME_TYPE_MENSTRUAL = 7;
    private static final int HOME_TYPE_DIAL_PUSH = 8;

    /**
     * Handles only the sync/add-device button in the title bar. Other views pass through with no
     * effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //判断限制快速点击
            if (v.getId() == R.id.data_synchronization_icon_layout) {
                // Stops a quick repeated tap from starting two syncs or two link screens.
                if(ButtonUtils.isFastDoubleClick()){
                    return;
                }
                clickRight();
            }
        }
    };

    /**
     * Reads the current connectivity again instead of using the cached field, so the choice
     * matches the device state at the moment of the tap.
     */
    private void clickRight() {
        //如果手环绑定就进行同步
        MessageEvent.DeviceConnectivity deviceConnectivity = MainService.getDeviceConnectivity(getContext());
        if (deviceConnectivity.bounded) {
            // Only state 2 starts a sync. Any other state on a bound device shows the
            // not-connected toast, and an unbound device posts an event asking for the link screen
            // instead.
            if (deviceConnectivity.state == 2) {
                MainService.syncData(true);
            } else {
                ToastUtils.showShort(mContext, getResources().getString(R.string.not_connected));
            }
        } else {
            //如果手环没有绑定就通知跳转到绑定设备界面
            EventBus.getDefault().post(new MessageEvent.StartLinkDeviceActivity());
        }
    }

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so this
     * must stay, and all setup lives in the lifecycle callbacks.
     */
    public HomeFragmentUI2() {

    }

    public static HomeFragmentUI2 newInstance() {
        HomeFragmentUI2 fragment = new HomeFragmentUI2();
        return fragment;
    }

    /**
     * Only the light views are looked up here. The real content sits behind a ViewStub and is
     * inflated 30 ms later, so the loading text shows first.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.ui2_fragment_home);
        ivBg = findViewById(R.id.iv_bg);
        tvLoading = findViewById(R.id.tv_loading);
        vsContent = findViewById(R.id.vs_content);
        mContext = getActivity();

        // Posting to mHandler puts the heavy setup after the current frame. onLoadPage posts the
        // same runnable, and whichever of the two runs first does the work.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once a ViewStub is inflated it removes itself from its parent, so getParent()
                // returns null afterwards; this check makes the setup run at most once.
                if (vsContent != null && vsContent.getParent() != null) {
                    View inflate = vsContent.inflate();
                    tvLoading.setVisibility(View.GONE);

                    // The order matters: init creates db and the handlers, initData builds the
                    // beans and homeShowDatas, initView gives homeShowDatas to the new adapter,
                    // and initEvent attaches listeners to that adapter. clearUI calls homeAdapter
                    // and the bus is joined last, so sticky events only arrive once views and
                    // beans exist.
                    init();
                    initData();
                    initView(inflate);
                    initEvent();
                    registerReceiver();
                    isInit = true;
                    setGoalsStep();
                    clearUI();
                    registerEventBus();
                }
            }
        }, 30);
    }

    /**
     * The fragment registers on the bus itself at the end of the deferred setup, after the views
     * exist, rather than when it is created.
     */
    @Override
    public boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void onLoadPage() {
        // Same deferred setup as in onCreateView. The ViewStub parent check below makes the second
        // call a no-op when the first has already inflated the content.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vsContent != null && vsContent.getParent() != null) {
                    View inflate = vsContent.inflate();
                    tvLoading.setVisibility(View.GONE);

                    init();
                    initData();
                    initView(inflate);
                    initEvent();
                    registerReceiver();
                    isInit = true;
                    setGoalsStep();
                    clearUI();
                    registerEventBus();
                }
            }
        }, 30);
    }

    /**
     * Used only for the custom-app branch of initView. Glide loads the drawable into the
     * background view and caches it on disk.
     */
    private void loadBg() {
        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(R.drawable.shape_default_bg).apply(options).into(ivBg);
    }

    private void init() {
        // Takes the database helper from the application context, so database access does not hold
        // on to the activity.
        db = DBHelper.getInstance(BTNotificationApplication.getInstance());

        mHandlerThread = new HandlerThread("mHandler_thread");//用循环消息队列开启一个线程
        mHandlerThread.start();

        // When MSG_QUERY_DATA arrives, this thread dispatches all eight card queries in turn. Each
        // one submits its own task to ThreadPoolManager, so this thread never waits on the
        // database itself.
        mThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_QUERY_DATA) {
                    queryRunData();
                    querySleepData();
                    queryHeartRateData();

                    queryBpData();
                    queryOxygenData();
                    queryStressData();
                    queryTemperatureData();
                    queryMenstrualData();
                }
            }
        };
        initAnim();
    }

    /**
     * The rotation from rotate359 with a linear interpolator spins the sync icon at constant
     * speed. onDataSyncStatus starts it and clears it.
     */
    private void initAnim() {
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate359);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    private void initData() {
        // Guarded so the list is created once. The ViewStub check means this method normally runs
        // only once per fragment instance.
        if (homeAllDatas == null) {
            homeAllDatas = new ArrayList<>();
        }

        mRxPermissions = new RxPermissions(getActivity());

        // All nine beans are created even if their cards are hidden. Queries and event handlers
        // can always find a bean with getItemByItemType, and a card that later becomes visible
        // already holds current values.
        HomeStepBean stepBean = getDefaultStepBean();
        HomeSleepBean sleepBean = getDefaultSleepBean();
        HomeHeartBean heartBean = getDefaultHeartBean();
        HomeBpBean bpBean = getDefaultBpBean();
        HomeOxygenBean oxygenBean = getDefaultOxygenBean();
        HomeStressBean stressBean = getDefaultStressBean();
        HomeTemperatureBean temperatureBean = getDefaultTemperatureBean();
        HomeMenstrualBean menstrualBean = getDefaultMenstrualBean();
        HomeDialPushBean dialPushBean = getDefaultDialPushBean();

        homeAllDatas.add(stepBean);
        homeAllDatas.add(sleepBean);
        homeAllDatas.add(heartBean);
        homeAllDatas.add(bpBean);
        homeAllDatas.add(oxygenBean);
        homeAllDatas.add(stressBean);
        homeAllDatas.add(temperatureBean);
        homeAllDatas.add(menstrualBean);
        homeAllDatas.add(dialPushBean);

        // Starts with the cleared configuration, so only steps, sleep and heart rate show until a
        // connectivity event or onResume rebuilds the list from MainService flags.
        homeShowDatas = getShowDatas(getConfigMap(true));
    }

    /**
     * LinkedHashMap keeps insertion order, which becomes the card order. With isClear true the map
     * is step, sleep and heart set to true and all others false. With isClear false, sleep, blood
     * pressure, oxygen, stress and temperature follow the MainService flags, menstrual also needs
     * isWoman(), and dial push is false in both cases.
     */
    private Map<Integer, Boolean> getConfigMap(boolean isClear) {
        Map<Integer, Boolean> configMap = new LinkedHashMap<>();
        configMap.put(HOME_TYPE_STEP, true);
        if (isClear) {
            configMap.put(HOME_TYPE_SLEEP, true);
        } else {
            configMap.put(HOME_TYPE_SLEEP, MainService.SLEEP);
        }
        configMap.put(HOME_TYPE_HEART, true);
        if (isClear) {
            configMap.put(HOME_TYPE_BP, false);
            configMap.put(HOME_TYPE_OXYGEN, false);
            configMap.put(HOME_TYPE_STRESS, false);
            configMap.put(HOME_TYPE_TEMPERATURE, false);
            configMap.put(HOME_TYPE_MENSTRUAL, false);
            configMap.put(HOME_TYPE_DIAL_PUSH, false); // 自定义表盘推送
        } else {
            configMap.put(HOME_TYPE_BP, MainService.BLOOD_PRESSURE);
            configMap.put(HOME_TYPE_OXYGEN, MainService.BLOOD_OXYGEN);
            configMap.put(HOME_TYPE_STRESS, MainService.STRESS);
            configMap.put(HOME_TYPE_TEMPERATURE, MainService.BODYTEMPERATURE);
            configMap.put(HOME_TYPE_MENSTRUAL, MainService.MENSTRUAL_CYCLE && MainService.isWoman());
            configMap.put(HOME_TYPE_DIAL_PUSH, false); // 自定义表盘推送
        }
        return configMap;
    }

    /**
     * Walks the map in order and adds the bean for every true entry. A null map gives an empty
     * list. The returned list is new, but the beans in it are shared with homeAllDatas.
     */
    private List<MultiItemEntity> getShowDatas(Map<Integer, Boolean> configMap) {
        List<MultiItemEntity> showDatas = new ArrayList<>();
        if (configMap != null) {
            for (Map.Entry<Integer, Boolean> item : configMap.entrySet()) {
                if (item == null || !item.getValue()) {
                    continue;
                }
                showDatas.add(getItemByItemType(item.getKey()));
            }
        }
        return showDatas;
    }

    /**
     * Returns the first index in the visible list whose item type matches, or -1 when that card is
     * hidden or the list is not yet built. For example, with only step, sleep and heart shown,
     * HOME_TYPE_HEART gives 2 and HOME_TYPE_BP gives -1.
     */
    private int getPositionInShowDatas(int type) {
        if (homeShowDatas != null) {
            MultiItemEntity item;
            for (int i = 0; i < homeShowDatas.size(); i++) {
                item = homeShowDatas.get(i);
                if (item != null && item.getItemType() == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches all beans, hidden or not, and returns the first match or null. The cast is
     * unchecked, so the variable the caller assigns to must be the bean class for that type, or
     * the assignment throws ClassCastException.
     */
    private <T extends BaseHomeBean> T getItemByItemType(int type) {
        if (homeAllDatas != null) {
            MultiItemEntity item;
            for (int i = 0; i < homeAllDatas.size(); i++) {
                item = homeAllDatas.get(i);
                if (item != null && item.getItemType() == type) {
                    return (T) item;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the visible subset and redraws everything. Requires homeAdapter, so callers run it
     * only after initView.
     */
    private void refreshItems(boolean isClear) {
        homeShowDatas = getShowDatas(getConfigMap(isClear));
        homeAdapter.setDatas(homeShowDatas);
        adapterNotifyDataSetChanged(-1);
    }

    /**
     * A position of 0 or more redraws one row; any negative value, such as -1, redraws the whole
     * list. Does nothing before the adapter exists.
     */
    private void adapterNotifyDataSetChanged(int position) {
        if (homeAdapter != null) {
            if (position >= 0) {
                homeAdapter.notifyItemChanged(position);
            } else {
                homeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The icon comes from a theme attribute, so each theme can supply its own drawable; when the
     * theme leaves the attribute unset, the white step icon is used. The TypedArray is recycled
     * once the id is read.
     */
    private HomeStepBean getDefaultStepBean() {
        HomeStepBean stepBean = new HomeStepBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_step_icon});
        if (typedArray != null) {
            stepBean.itemResId = typedArray.getResourceId(0, R.drawable.home_page_step_icon_white);
            typedArray.recycle();
        }
        stepBean.itemName = getResources().getString(R.string.steps_text);
        stepBean.itemReminder = getResources().getString(R.string.today_step);
        return stepBean;
    }

    private HomeSleepBean getDefaultSleepBean() {
        HomeSleepBean sleepBean = new HomeSleepBean();
        TypedArray a = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_sleep_icon});
        if (a != null) {
            sleepBean.itemResId = a.getResourceId(0, R.drawable.home_page_sleep_icon_white);
            a.recycle();
        }
        sleepBean.itemName = getResources().getString(R.string.data_sleep);
        sleepBean.itemReminder = getResources().getString(R.string.home_sleep_text);
        return sleepBean;
    }

    private HomeHeartBean getDefaultHeartBean() {
        HomeHeartBean heartBean = new HomeHeartBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_heart_icon});
        if (typedArray != null) {
            heartBean.itemResId = typedArray.getResourceId(0, R.drawable.home_page_heart_icon_white);
            typedArray.recycle();
        }
        heartBean.itemName = getResources().getString(R.string.heart_rate_text);
        heartBean.itemReminder = getResources().getString(R.string.home_last_time);
        return heartBean;
    }

    private HomeBpBean getDefaultBpBean() {
        HomeBpBean bloodPressureBean = new HomeBpBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_bp_icon});
        if (typedArray != null) {
            bloodPressureBean.itemResId = typedArray.getResourceId(0, R.drawable.home_page_xueya_icon_white);
            typedArray.recycle();
        }
        bloodPressureBean.itemName = getResources().getString(R.string.blood_pressure);
        bloodPressureBean.itemReminder = getResources().getString(R.string.home_last_time);
        return bloodPressureBean;
    }

    private HomeOxygenBean getDefaultOxygenBean() {
        HomeOxygenBean oxygenBean = new HomeOxygenBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_oxygen_icon});
        if (typedArray != null) {
            oxygenBean.itemResId = typedArray.getResourceId(0, R.drawable.home_page_oxygen_icon_white);
            typedArray.recycle();
        }
        oxygenBean.itemName = getResources().getString(R.string.Blood_oxygen);
        oxygenBean.itemReminder = getResources().getString(R.string.home_last_time);
        return oxygenBean;
    }

    private HomeStressBean getDefaultStressBean() {
        HomeStressBean stressBean = new HomeStressBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_stress_icon});
        if (typedArray != null) {
            stressBean.itemResId = typedArray.getResourceId(0, R.drawable.home_page_stress_icon_white);
            typedArray.recycle();
        }
        stressBean.itemName = getResources().getString(R.string.stress_text);
        stressBean.itemReminder = getResources().getString(R.string.home_last_time);
        return stressBean;
    }

    private HomeTemperatureBean getDefaultTemperatureBean() {
        HomeTemperatureBean temperatureBean = new HomeTemperatureBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_temperature_icon});
        if (typedArray != null) {
            temperatureBean.itemResId = typedArray.getResourceId(0, R.drawable.home_page_temperature_icon_white);
            typedArray.recycle();
        }
        temperatureBean.itemName = getResources().getString(R.string.body_temperature);
        temperatureBean.itemReminder = getResources().getString(R.string.home_last_time);
        return temperatureBean;
    }

    private HomeMenstrualBean getDefaultMenstrualBean() {
        HomeMenstrualBean menstrualBean = new HomeMenstrualBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_menstrual_icon});
        if (typedArray != null) {
            menstrualBean.itemResId = typedArray.getResourceId(0, R.drawable.home_icon_menses);
            typedArray.recycle();
        }
        menstrualBean.itemName = getResources().getString(R.string.menstrual_text);
        // Left empty because the menstrual card text comes from periodReminder, which
        // clearMenstrualData and doQueryMenstrualData fill in.
        menstrualBean.itemReminder = "";
        return menstrualBean;
    }

    private HomeDialPushBean getDefaultDialPushBean() {
        HomeDialPushBean pushBean = new HomeDialPushBean();
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.style_home_dial_push_icon});
        if (typedArray != null) {
            pushBean.itemResId = typedArray.getResourceId(0, R.drawable.home_icon_watch);
            typedArray.recycle();
        }
        pushBean.itemName = getResources().getString(R.string.function_dial_push);
        pushBean.itemReminder = "";
        return pushBean;
    }

    /**
     * Views are looked up in the inflated stub content rather than the fragment root, because they
     * only exist after vsContent.inflate().
     */
    private void initView(View contentView) {
        rlTitleLayout = contentView.findViewById(R.id.rl_title_layout);
        tvSubTitle = contentView.findViewById(R.id.tv_sub_title);
        tvTitle = contentView.findViewById(R.id.tv_title);
        ivTitleBg = contentView.findViewById(R.id.iv_title_bg);
        dataSynchronizationIconLayout = contentView.findViewById(R.id.data_synchronization_icon_layout);
        dataSynchronizationIcon = contentView.findViewById(R.id.data_synchronization_icon);
        dataSynchronizationText = (TextView) contentView.findViewById(R.id.data_synchronization_text);
        ivCustomLogo = contentView.findViewById(R.id.iv_custom_logo);

        refreshLayout = contentView.findViewById(R.id.refresh_layout);// 刷新
        rvHomeList = contentView.findViewById(R.id.rv_home_list);
        homeAdapter = new HomeAdapter(homeShowDatas);
        // Two columns of differing heights. GAP_HANDLING_NONE stops items from moving on their
        // own, and the scroll listener in initEvent redoes span assignment by hand.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//解决界面上下跳动错乱问题
        rvHomeList.setLayoutManager(layoutManager);//布局管理器
        // disable update动画 不产生闪烁
        rvHomeList.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) rvHomeList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvHomeList.setAdapter(homeAdapter);//设置适配器

        // Sets the subtitle date before the title and connectivity state are drawn.
        showTitleTime();

        //加载首页标题
        String title = getResources().getString(R.string.home_title_text);
        tvTitle.setText(title);
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16);
        dataSynchronizationText.setText(getResources().getString(R.string.data_synchronization));

        // 设置title背景
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.style_home_title_img});
        // The title background image comes from the theme and falls back to the white title image.
        if (typedArray != null) {
            ivTitleBg.setImageResource(typedArray.getResourceId(0, R.drawable.title_bg_white));
            ivTitleBg.setVisibility(View.VISIBLE);
            typedArray.recycle();
        }

        // Draws the sync or add-device icon based on the bound state at setup time.
        // onDeviceConnectivity calls it again on later changes.
        refreshDeviceConnectStatus();

        // In the custom-app build the title bar turns transparent over the Glide background, shows
        // the launcher icon as a logo and uses black text. Otherwise the bar takes its color from
        // the theme and the logo is hidden.
        if (BTNotificationApplication.getInstance().mIsCustomApp) {
            loadBg();
            rlTitleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            ivCustomLogo.setImageResource(R.mipmap.ic_launcher);
            ivCustomLogo.setVisibility(View.VISIBLE);
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.common_text_color_black));
            tvSubTitle.setTextColor(mContext.getResources().getColor(R.color.common_text_color_black));
        }else{
            TypedArray typedArray1 = getActivity().obtainStyledAttributes(new int[]{R.attr.style_default_title_bar_color});
            if (typedArray1 != null) {
                // White is the fallback when the theme does not define
                // style_default_title_bar_color.
                int color = typedArray1.getColor(0, Color.parseColor("#ffffff"));
                rlTitleLayout.setBackgroundColor(color);
                typedArray1.recycle();
            }
            ivCustomLogo.setVisibility(View.GONE);
        }

        // Looked up on the fragment root, not the inflated content. INVISIBLE keeps the view's
        // space in the layout while hiding it.
        findViewById(R.id.data_synchronization).setVisibility(View.INVISIBLE);
    }


    private void showTitleTime() {
        //更新标题日期
        Calendar now = Calendar.getInstance();
        String weekDay = DateUtils.getDayForWeek(getActivity(), now.getTime());
        String date = "";
        if (Utils.getLanguage().contains("zh")) {
            date = DateUtils.formateDate_YearMonthDay(now.getTime());
        } else {
            date = DateUtils.formateDate_YearMonthDay(now.getTime());
        }
        // Only formateDateCommonUse reaches the subtitle. The method runs at setup and again on
        // each REFRESH_TIME_UI event, so the date shown is kept current.
        tvSubTitle.setText(DateUtils.formateDateCommonUse(now.getTime()));
    }

    /**
     * 判断经期设置第一次是否存在
     */
    private boolean isPeriodFirstSet() {
        // Defaults to true when the preference is absent, so the menstrual card opens the settings
        // screen until the flag has been stored as false.
        return SPUtils.getBoolean(getActivity(), "NAME_PERIOD", "IS_PERIOD_FIRST_SET", true);
    }

    private void initEvent() {
        // The sync button and the cards share the fast-double-click guard, so a tap on one can
        // suppress a quick tap on the other.
        dataSynchronizationIconLayout.setOnClickListener(clickListener);

        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 判断限制快速点击
                if(ButtonUtils.isFastDoubleClick()){
                    return;
                }

                // The position comes from the adapter, which holds homeShowDatas, so the type is
                // read from the visible list rather than from homeAllDatas.
                switch (homeShowDatas.get(position).getItemType()) {
                    case HOME_TYPE_STEP: //计步
                        startActivity(new Intent(mContext, StepCountActivityUI3.class));
                        break;
                    case HOME_TYPE_SLEEP: //睡眠
                        startActivity(new Intent(mContext, SleepStatisticsActivityUI3.class));
                        break;
                    case HOME_TYPE_HEART: { //心率
                        Intent intent = new Intent(mContext, HeartReportActivityUI3.class);
                        // The last reading and its time are passed as extras, so the report screen
                        // can show them without querying again. When the bean is missing the
                        // screen opens without extras.
                        HomeHeartBean heartDataBean = getItemByItemType(HOME_TYPE_HEART);
                        if (heartDataBean != null) {
                            intent.putExtra("EXTRA_LAST_HEART_RATE", heartDataBean.lastHeartRate);
                            intent.putExtra("EXTRA_LAST_HEART_RATE_TIME", heartDataBean.lastHeartRateTime);
                        }
                        startActivity(intent);
                    }
                    break;
                    case HOME_TYPE_BP: { //血压
                        startActivity(new Intent(mContext, BloodPressureListActivityUI3.class));
                    }
                    break;
                    case HOME_TYPE_OXYGEN: { //血氧
                        startActivity(new Intent(mContext, OxygenReportActivityUI3.class));
                    }
                    break;
                    case HOME_TYPE_STRESS: { //压力
                        startActivity(new Intent(mContext, StressActivityUI3.class));
                    }
                    break;
                    case HOME_TYPE_TEMPERATURE: { //体温
                        Intent intent = new Intent(mContext, TemperatureDetailActivityUI3.class);
                        HomeTemperatureBean bean = getItemByItemType(HOME_TYPE_TEMPERATURE);
                        if (bean != null) {
                            // Passes the stored Celsius body value, the surface value and the
                            // measure time. These are the raw fields, not the formatted
                            // lastTemperatureStr, so the detail screen is independent of the
                            // display unit.
                            intent.putExtra("EXTRA_LAST_TEMPERATURE", bean.lastTemperature);
                            intent.putExtra("EXTRA_LAST_TEMPERATURE_SURFACE", bean.lastTemperatureSurface);
                            intent.putExtra("EXTRA_LAST_MEASURE_TIME", bean.lastMeasureTime);
                        }
                        startActivity(intent);
                    }
                    break;
                    case HOME_TYPE_MENSTRUAL: { //经期
                        if (isPeriodFirstSet()) {
                            startActivity(new Intent(mContext, MenstrualSettingActivity.class));
                        } else {
                            startActivity(new Intent(mContext, MenstrualActivity.class));
                        }
                    }
                    break;

                    case HOME_TYPE_DIAL_PUSH:  // 自定义表盘推送
                        //判断ble是否开启
                        if (!MainService.checkBluetoothStatus()) {
                            return;
                        }
                        // With custom clock dial push enabled the screen always opens. Otherwise
                        // DIAL_PUSH must be on, and on any hardware platform except 3 a network
                        // connection is also required; when DIAL_PUSH is off the tap does nothing.
                        if (MainService.CUSTOM_CLOCK_DIAL_PUSH) {
                            startActivity(new Intent(getContext(), DialPushActivityUI3MixMtk.class));
                        } else {
                            if (MainService.DIAL_PUSH) {
                                if (SharedPreUtil.getHardwarePlat(getActivity()) != 3) {
                                    //有网络才能进入
                                    if (NetWorkUtils.isNetConnected(BTNotificationApplication.getInstance())) {
                                        startActivity(new Intent(getContext(), DialPushActivityUI3MixMtk.class));
                                    } else {
                                        Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    startActivity(new Intent(getContext(), DialPushActivityUI3MixMtk.class));
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Works around GAP_HANDLING_NONE, which can leave items in the two columns swapped after
        // scrolling back up.
        rvHomeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int[] firstVisibleItems = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
                //GAP_HANDLING_NONE这种模式,会造成item交替显示的问题，需要自己处理
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisibleItems[0] == 1 || firstVisibleItems[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });

        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false does not consume the long press, so default handling still
                // applies.
                return false;
            }
        });

        // A pull starts a real device sync only at state 2, and posts the timeout so the spinner
        // stops after 30000 ms even if no sync status event arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //如果手环已连接就进行同步
                MessageEvent.DeviceConnectivity deviceConnectivity = MainService.getDeviceConnectivity(getContext());
                if (deviceConnectivity.state == 2) {
                    MainService.syncData(true);
                    // Removing before posting leaves only one pending timeout when the user pulls
                    // again during a sync.
                    mHandler.removeCallbacks(refreshTimeOutRunnable);
                    mHandler.postDelayed(refreshTimeOutRunnable, SYNC_DATA_TIME_OUT);
                } else {

                    // Stops the spinner after a 2000 ms delay and marks the refresh as failed; the
                    // toast explains that the device is not connected.
                    refreshlayout.finishRefresh(2000, false, false);
                    ToastUtils.showShort(mContext, getResources().getString(R.string.not_connected));
                }

            }
        });

    }

    private void startHomeActivity() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Registers for Bluetooth device-found broadcasts on the activity context. The receiver
     * instance is reused, and onDestroy unregisters it through the same mContext.
     */
    private void registerReceiver() {
        if (mBroadcast == null) {
            mBroadcast = new MyBroadcast();
        }
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(mBroadcast, intFilter);
    }

    private class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                        Short.MIN_VALUE);

            }
        }
    }

    /**
     * Uses today's date in the default time zone, in the same format as the RunData Date column,
     * so the equality match in doQueryRunData finds today's rows.
     */
    private String getNowDateString() {
        return mSdf.format(new Date());
    }

    /**
     * Runs the query on the shared pool so the database read never happens on the main or
     * HandlerThread looper.
     */
    private void queryRunData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 耗时的方法
                doQueryRunData();
            }
        });
    }

    /**
     * synchronized on the fragment, so two step queries fired close together, for example by a
     * pedometer event and a date change, run one after the other and do not interleave writes to
     * the step bean. Any exception is only logged, leaving the previous step value on the card
     * with no update sent.
     */
    private synchronized void doQueryRunData() {
        try{
            // Sex, height and weight default to true, 160 and 60. They are only needed when a
            // stored calorie or distance string does not parse and has to be estimated from steps.
            boolean sex = SharedPreUtil.getSex(getContext(), true);

            // 取身高体重
            int height = SharedPreUtil.getHeight(getContext(), 160);
            int weight = SharedPreUtil.getWeight(getContext(), 60);

            String nowDate = getNowDateString();
            int watchType = SharedPreUtil.getWatchType(mContext);
            double nowkilojoule = 0;
            double nowmileage = 0;
            int steps = 0;
            // watchType 1 sums every RunData row stored today for the bound device's address.
            if (watchType == 1) {
                List<RunData> datas = db
                        .getRunDao()
                        .queryBuilder()
                        .where(RunDataDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(mContext)))
                        .where(RunDataDao.Properties.Date.eq(nowDate)).list();
                if (datas != null && datas.size() > 0) {
                    double calorie;

                    double distance;
                    int step;
                    for (int i = 0; i < datas.size(); i++) {
                        RunData mRunData = datas.get(i);
                        // A non-numeric step string throws here and ends the whole query in the
                        // outer catch, unlike calorie and distance, which fall back to an
                        // estimate.
                        step = Integer.parseInt(mRunData.getStep());

                        String calorieStr = mRunData.getCalorie();
                        try {
                            // An unparsable calorie string is replaced by calcConsumeBySteps
                            // divided by 1000.0. Distance below uses the same pattern with
                            // calcDistanceBySteps.
                            calorie = Double.parseDouble(calorieStr);
                        } catch (Throwable e) {
                            calorie = Utils.calcConsumeBySteps(
                                    sex, height, weight, step, 0) / 1000.0;
                        }
                        String distanceStr = mRunData.getDistance();
                        try {
                            distance = Double.parseDouble(distanceStr);
                        } catch (Throwable e) {
                            distance = Utils.calcDistanceBySteps(
                                    sex, height, weight, step, 0) / 1000.0;
                        }
                        steps = steps + step;
                        nowkilojoule = nowkilojoule + calorie;
                        nowmileage = nowmileage + distance;
                    }

                    // Only index 0 of the clamped result is used; the step card shows neither
                    // distance nor calories.
                    double[] strings = checkRunData(steps, nowmileage, nowkilojoule);

                    int steps_final = (int)strings[0];
                    HomeStepBean itemByItemType = getItemByItemType(HOME_TYPE_STEP);
                    if (itemByItemType != null) {
                        itemByItemType.step = steps_final;
                        itemByItemType.stepStr = String.valueOf(steps_final);

                        // The redraw is sent only when the step bean exists. Without it, nothing
                        // is changed and nothing is posted.
                        sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                    }
                } else {
                    //更改状态
                    clearRunData();
                    sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                }
            } else if (watchType == 3) {

                List<RunData> datas = db
                        .getRunDao()
                        .queryBuilder()
                        .where(RunDataDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(mContext)))
                        .where(RunDataDao.Properties.Date.eq(nowDate))
                        .where(RunDataDao.Properties.Step.eq("0")).list();
                if (datas != null && datas.size() > 0) {
                    double calorie;

                    double distance;
                    for (int i = 0; i < datas.size(); i++) {
                        RunData mRunData = datas.get(i);

                        int step = Integer.parseInt(mRunData.getDayStep());

                        calorie = Utils.toDouble(mRunData.getDayCalorie());

                        distance = Utils.toDouble(mRunData.getDayDistance());

                        steps = steps + step;
                        nowkilojoule = nowkilojoule + calorie;
                        nowmileage = nowmileage + distance;
                    }

                    double[] strings = checkRunData(steps, nowmileage, nowkilojoule);

                    int steps_final = (int)strings[0];
                    HomeStepBean itemByItemType = getItemByItemType(HOME_TYPE_STEP);
                    if (itemByItemType != null) {
                        itemByItemType.step = steps_final;
                        itemByItemType.stepStr = String.valueOf(steps_final);

                        sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                    }
                    Log.e(TAG, "step = " + steps_final);
                } else {
                    //更改状态
                    clearRunData();
                    sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                }

            } else if (watchType == 2) {
                // 计步计划结果
                String DeviceMacStr = SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance());
                // With no bound device address there is nothing to match, so the card is zeroed
                // and redrawn.
                if (TextUtils.isEmpty(DeviceMacStr)) {

                    //更改状态
                    clearRunData();
                    sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                    return;
                }

                String lastwatchTime = SharedPreUtil.getParam(
                        BTNotificationApplication.getInstance(), "BLEWATCHDATA",
                        "WATCHTIME", nowDate);
                String syncTime = SharedPreUtil.getParam(
                        BTNotificationApplication.getInstance(), "BLEWATCHDATA",
                        "WATCHSYNCTIME", nowDate);

                // Both timestamps fall back to today, whether missing or stored empty, so a fresh
                // install is treated as having today's figures.
                if (TextUtils.isEmpty(lastwatchTime)) {
                    lastwatchTime = nowDate;
                }
                if (TextUtils.isEmpty(syncTime)) {
                    syncTime = nowDate;
                }

                // When the watch figures belong to today, the larger of the synced count and the
                // watch count is shown. For example SYNRUN "4200" and RUN "3900" give 4200 and use
                // the SYN calorie and distance values; if RUN were larger, its CALORIE and
                // DISTANCE values would be used instead.
                if (nowDate.equals(lastwatchTime)) {
                    int syncStep = Integer.parseInt(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "SYNRUN", "0"));
                    int watchStep = Integer.parseInt(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "RUN", "0"));

                    double syncDistance;
                    double syncCalorie;
                    if (nowDate.equals(syncTime)) {

                        steps = Math.max(syncStep, watchStep);
                        if (syncStep > watchStep) {
                            syncCalorie = Double.parseDouble(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "SYNCALORIE", "0"));
                            syncDistance = Double.parseDouble(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "SYNDISTANCE", "0"));
                        } else {
                            syncCalorie = Double.parseDouble(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "CALORIE", "0"));
                            syncDistance = Double.parseDouble(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "DISTANCE", "0"));
                        }
                    } else {
                        // When the last sync was not today, the synced counters are stale, so only
                        // the watch's own counters are used.
                        syncCalorie = Double.parseDouble(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "CALORIE", "0"));
                        syncDistance = Double.parseDouble(SharedPreUtil.getParam(mContext, "BLEWATCHDATA", "DISTANCE", "0"));
                        steps = watchStep;
                    }

                    double[] strings = checkRunData(steps, syncDistance, syncCalorie);

                    int steps_final = (int)strings[0];
                    HomeStepBean itemByItemType = getItemByItemType(HOME_TYPE_STEP);
                    if (itemByItemType != null) {
                        itemByItemType.step = steps_final;
                        itemByItemType.stepStr = String.valueOf(steps_final);

                        sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                    }
                } else {
                    // The cached watch figures are from another day, so today's totals are rebuilt
                    // from the RunData rows for this address.
                    List<RunData> datas = db
                            .getRunDao()
                            .queryBuilder()
                            .where(RunDataDao.Properties.Mac.eq(DeviceMacStr))
                            .where(RunDataDao.Properties.Date.eq(nowDate)).build().list();

                    if (datas != null && datas.size() > 0) {
                        double calorie;
                        double distance;
                        int step;
                        // 按 binTime 去重
                        List<RunData> datas_new = new ArrayList<RunData>();
                        // Rows sharing a binTime collapse into one. LinkedHashMap.put on an
                        // existing key replaces the value but keeps the first insertion position,
                        // so for rows A(binTime 08:00), B(09:00), C(08:00) the result is [C, B]
                        // and C's figures count once.
                        Map<String, RunData> datamap = new LinkedHashMap<String, RunData>();
                        for (RunData runData : datas) {
                            datamap.put(runData.getBinTime(), runData);
                        }
                        Iterator<Map.Entry<String, RunData>> datas_entries = datamap.entrySet().iterator();
                        while (datas_entries.hasNext()) {
                            datas_new.add(datas_entries.next().getValue());
                        }
                        if (datas_new.size() > 0) {
                            for (int i = 0; i < datas_new.size(); i++) {
                                RunData mRunData = datas_new.get(i);
                                step = Integer.parseInt(mRunData.getStep());

                                String calorieStr = mRunData.getCalorie();
                                try {
                                    calorie = Double.parseDouble(calorieStr);
                                } catch (Throwable e) {
                                    calorie = Utils.calcConsumeBySteps(
                                            sex, height, weight, step, 0) / 1000.0;
                                }
                                String distanceStr = mRunData.getDistance();
                                try {
                                    distance = Double.parseDouble(distanceStr);
                                } catch (Throwable e) {
                                    distance = Utils.calcDistanceBySteps(
                                            sex, height, weight, step, 0) / 1000.0;
                                }
                                steps = steps + step;
                                nowkilojoule = nowkilojoule + calorie;
                                nowmileage = nowmileage + distance;
                            }
                        }

                        double[] strings = checkRunData(steps, nowmileage, nowkilojoule);

                        int steps_final = (int)strings[0];
                        HomeStepBean itemByItemType = getItemByItemType(HOME_TYPE_STEP);
                        if (itemByItemType != null) {
                            itemByItemType.step = steps_final;
                            itemByItemType.stepStr = String.valueOf(steps_final);

                            sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                        }
                    } else {
                        //更改状态
                        clearRunData();
                        sendEmptyMessage(MSG_UPDATE_RUN_INFO);
                    }
                }

            }
        }catch(Exception e){
            Log.d(TAG, "doQueryRunData error");
        }
    }

    /**
     * Clamps the totals. Above 200000 steps the count is replaced by 52015, the distance becomes
     * 52015 * 0.7 / 1000 = 36.4105, shown as 36.41, and the energy becomes weight * 36.4105 *
     * 1.036 using the unrounded distance, which for 60 kg gives 2263.28. A negative count zeroes
     * all three values, and anything in between passes through unchanged.
     */
    private double[] checkRunData(int steps, double nowmileage, double nowkilojoule) {
        if (steps > 200000) {
            steps = 52015;
            double mileage = 52015 * 0.7 / 1000;
            nowmileage = Double.valueOf(String.format(Locale.ENGLISH, "%.2f", mileage));
            String weight = SharedPreUtil.readPre(
                    BTNotificationApplication.getInstance(), "USER", "WEIGHT");
            int userweight;
            if (StringUtils.isEmpty(weight)) {
                userweight = 60;
            } else {
                // The weight here comes from the USER preferences through readPre, not from
                // SharedPreUtil.getWeight used by the caller, and defaults to 60 when empty. A
                // non-numeric value throws NumberFormatException to the caller's catch.
                userweight = Integer.valueOf(weight);
            }
            nowkilojoule = Double.valueOf(String.format(Locale.ENGLISH, "%1$.2f", userweight * mileage * 1.036));
        } else if (steps < 0){
            steps = 0;
            nowmileage = 0;
            nowkilojoule = 0;
        }
        return new double[]{steps, nowmileage, nowkilojoule};
    }

    /**
     * Hands the sleep query to the pool. As with the other query methods, any thread may call it.
     */
    private void querySleepData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 耗时的方法
                doQuerySleepData();
            }
        });
    }

    /**
     * getOneDayData selects today's segments. An empty result, or any exception while fetching or
     * summing, zeroes the sleep card and still redraws it, so the card never keeps a half-built
     * value.
     */
    private synchronized void doQuerySleepData() {
        try {
            List<SleepData> datalist = SleepStatisticsFragmentUI3.getOneDayData(getActivity(), db, Calendar.getInstance());
            if (datalist != null && datalist.size() > 0) {
                dealSleepTimeData(datalist);
            } else {
                clearSleepData();
                sendEmptyMessage(MSG_UPDATE_SLEEP_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearSleepData();
            sendEmptyMessage(MSG_UPDATE_SLEEP_INFO);
        }
    }

    //一段sleepdata 分钟
    private int getSleepMin(SleepData sleepData) {
        // Returns whole minutes between the parsed end and start times, truncated toward zero. For
        // example 22:00:00 to 22:45:30 is 2730000 ms, which is 45.5 and becomes 45. A parse
        // failure or a null field gives 0.
        try {
            long mi;
            long starttimes;
            try {
                Date endTime_Date = sdfWithTime.parse(sleepData.getEndTime());
                Date startTime_Date = sdfWithTime.parse(sleepData.getStarttimes());

                mi = endTime_Date.getTime();
                starttimes = startTime_Date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return (int) (((mi - starttimes) * 1f / 1000) / 60);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Minutes are added up per sleep type for light, deep and REM segments from the stored
     * sleepmillisecond, and for awake segments from the end-minus-start span. A bad segment is
     * skipped and the rest are still counted.
     */
    private void dealSleepTimeData(List<SleepData> datalist){
        float waketime = 0.0f;      // 觉醒时间

        float rapideyetime = 0.0f;  // 快速眼动

        float lighttime = 0.0f;     // 轻睡

        float deeptime = 0.0f;      // 深睡

        for (SleepData sleepData : datalist) {
            try {
                // A string switch throws NullPointerException on a null sleep type, which the
                // catch inside the loop turns into skipping that segment.
                switch (sleepData.getSleeptype()) {
                    case SLEEP_TYPE_AWAKE: { // 觉醒
                        waketime += getSleepMin(sleepData);
                    }
                    break;
                    case SLEEP_TYPE_LIGHT: { // 轻微
                        // Milliseconds become fractional minutes: "5400000" / 1000 / 60 gives
                        // 90.0. Deep and REM sleep use the same conversion.
                        float sleepmillisecond = Long.parseLong(sleepData.getSleepmillisecond()) * 1f / 1000 / 60;
                        lighttime = lighttime + sleepmillisecond;
                    }
                    break;
                    case SLEEP_TYPE_DEEP: { // 深度
                        float sleepmillisecond = Long.parseLong(sleepData.getSleepmillisecond()) * 1f / 1000 / 60;
                        deeptime = deeptime + sleepmillisecond;
                    }
                    break;
                    case SLEEP_TYPE_RAPID_EYE_MOVEMENT: { // 快速眼动
                        float sleepmillisecond = Long.parseLong(sleepData.getSleepmillisecond()) * 1f / 1000 / 60;
                        rapideyetime = rapideyetime + sleepmillisecond;
                    }
                    break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // 出错时跳过该条数据，继续处理后面的数据
            }
        }

        // Awake minutes are excluded from the total. With 120 deep, 240 light and 60 REM the total
        // is 420.0 even if 30 awake minutes were recorded; the awake figure is stored separately.
        float fAllTotalTime_min = deeptime + lighttime + rapideyetime;

        // 更新UI
        HomeSleepBean itemByItemType = getItemByItemType(HOME_TYPE_SLEEP);
        if (itemByItemType != null) {
            itemByItemType.totalSleepTime = fAllTotalTime_min;
            // String.valueOf of a float keeps the decimal, so 420 minutes is stored as "420.0";
            // the adapter is responsible for formatting it.
            itemByItemType.totalSleepTimeStr = String.valueOf(fAllTotalTime_min);
            itemByItemType.deepSleepTime = deeptime;
            itemByItemType.lightSleepTime = lighttime;
            itemByItemType.rapidEyeMovementTime = rapideyetime;
            itemByItemType.wakeupTime = waketime;

            sendEmptyMessage(MSG_UPDATE_SLEEP_INFO);
        }
    }

    private void queryHeartRateData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 耗时的方法
                doQueryHeartRateData();
            }
        });
    }

    /**
     * Takes up to six of the newest heart readings for this device that are not later than now,
     * newest first. Those six feed the card's mini chart, and the first one is the value shown.
     */
    private synchronized void doQueryHeartRateData() {
        try {
            List<HearData> datas = db
                    .getHearDao()
                    .queryBuilder()
                    .where(HearDataDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(BTNotificationApplication
                            .getInstance())))
                    .where(HearDataDao.Properties.Time.le(new Date()))
                    .orderDesc(HearDataDao.Properties.Time)
                    .limit(6)
                    .build()
                    .list();

            if (datas != null && datas.size() > 0) {
                dealHeartRateData(datas);
                // The redraw is posted after the bean has been filled. A failure anywhere in the
                // try leaves the previous heart values and sends no message.
                sendEmptyMessage(MSG_UPDATE_HEART_INFO);
            } else {
                clearHeartData();
                sendEmptyMessage(MSG_UPDATE_HEART_INFO);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callable from pool threads. The message is handled later on the main looper, so the bean
     * write made before this call is visible when the row is drawn.
     */
    private void sendEmptyMessage(int type) {
        Message message = mHandler.obtainMessage();
        message.what = type;
        mHandler.sendMessage(message);
    }

    /**
     * Same as sendEmptyMessage but delayed by the given number of milliseconds; it goes to the
     * same main-thread switch.
     */
    private void sendEmptyMessageDelayed(int type, int delayedTime) {
        Message message = mHandler.obtainMessage();
        message.what = type;
        mHandler.sendMessageDelayed(message, delayedTime);
    }

    /**
     * Goes to the background HandlerThread, not the main handler, so all eight queries are
     * dispatched away from the UI thread. Requires init() to have created mThreadHandler.
     */
    private void sendMsgQueryData(){
        Message msg = Message.obtain();
        msg.what = MSG_QUERY_DATA;
        mThreadHandler.sendMessage(msg);
    }

    /**
     * Builds exactly six chart points, oldest reading on the left. With 4 readings newest first
     * [d0..d3], points x0 and x1 get y 0; then i runs from 5 down to 2 and reads datas[i-2], so x2
     * through x5 get d3, d2, d1, d0. The newest value and time are kept separately for the label.
     */
    private void dealHeartRateData(List<HearData> datas) {
        if (datas != null && datas.size() > 0) {
            List<HeartEntry> resultList = new ArrayList<>();

            String lastHeartValue = datas.get(0).getHeartbeat();

            Date lastTime = datas.get(0).getTime();

            int dataSize = datas.size();
            int preEndIndex = 6 - dataSize;
            for (int i = 0; i < preEndIndex; i++) {
                HeartEntry item = new HeartEntry();
                item.x = i;
                item.y = 0.0f;
                resultList.add(item);
            }

            int start = resultList.size();
            int index = 0;
            for (int i = 5; i >= start; i--) {
                HeartEntry item = new HeartEntry();
                item.x = index + start;
                // A non-numeric heartbeat string throws here. The caller's catch then drops the
                // whole update, so the chart never shows a partial list.
                item.y = Integer.parseInt(datas.get(i - start).getHeartbeat());
                resultList.add(item);
                index++;
            }

            HomeHeartBean itemByItemType = getItemByItemType(HOME_TYPE_HEART);
            if (itemByItemType != null) {
                itemByItemType.lastHeartRate = lastHeartValue;
                itemByItemType.lastHeartRateTime = lastTime;
                itemByItemType.heartRateList = resultList;
            }
        }
    }

    private void queryBpData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doQueryBpData();
            }
        });
    }

    /**
     * Finds the single latest blood pressure record for this device that is not in the future. The
     * guard is Date < today OR (Date == today AND Hour <= now), ordered by Date then Hour
     * descending with a limit of 1.
     */
    private synchronized void doQueryBpData() {
        try {
            Date now = new Date();
            String date = sdfYYYYMMdd.format(now);
            String hour = sdfHHmmss.format(now);


            QueryBuilder<Bloodpressure> queryBuilder = db.getBloodpressureDao().queryBuilder();
            // Both columns are compared as strings. This follows time order only because they are
            // stored zero-padded as yyyy-MM-dd and HH:mm:ss, like the formatters above; for
            // example "09:05:00" <= "14:30:00".
            List<Bloodpressure> list = queryBuilder.
                    where(BloodpressureDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance())))
                    .whereOr(BloodpressureDao.Properties.Date.lt(date),
                            queryBuilder.and(BloodpressureDao.Properties.Date.eq(date),
                                    BloodpressureDao.Properties.Hour.le(hour))).
                            orderDesc(BloodpressureDao.Properties.Date, BloodpressureDao.Properties.Hour)
                    .limit(1).build()
                    .list();

            if (list != null && list.size() > 0) {

                Bloodpressure UserBloodpressure = list.get(0);
                HomeBpBean bloodPressureData = getItemByItemType(HOME_TYPE_BP);
                if (bloodPressureData != null) {
                    // Both the int and the raw string are kept. A value that does not parse
                    // throws, and the empty catch leaves the card unchanged with no redraw.
                    bloodPressureData.highBp = Integer.parseInt(UserBloodpressure.getHeightBlood());
                    bloodPressureData.highBpStr = UserBloodpressure.getHeightBlood();
                    bloodPressureData.lowBp = Integer.parseInt(UserBloodpressure.getMinBlood());
                    bloodPressureData.lowBpStr = UserBloodpressure.getMinBlood();
                    sendEmptyMessage(MSG_UPDATE_BLOOD_PRESSURE_INFO);
                }
            } else {
                // No matching record puts the no-value text and -1 on both readings, and the card
                // is still redrawn.
                clearBpData();
                sendEmptyMessage(MSG_UPDATE_BLOOD_PRESSURE_INFO);
            }
        } catch (Exception e) {
        }
    }

    private void queryOxygenData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 耗时的方法
                doQueryOxygenData();
            }
        });
    }

    /**
     * Same latest-not-in-the-future rule as doQueryBpData, applied to the oxygen table's Date and
     * Hour strings.
     */
    private synchronized void doQueryOxygenData() {
        try {
            Date now = new Date();
            String date = sdfYYYYMMdd.format(now);
            String hour = sdfHHmmss.format(now);
            QueryBuilder<Oxygen> queryBuilder = db.getOxygenDao().queryBuilder();
            List<Oxygen> list = queryBuilder.
                    where(OxygenDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance())))
                    .whereOr(OxygenDao.Properties.Date.lt(date),
                            queryBuilder.and(OxygenDao.Properties.Date.eq(date),
                                    OxygenDao.Properties.Hour.le(hour))).
                            orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour)
                    .limit(1).build()
                    .list();
            if (list != null && list.size() > 0) {
                HomeOxygenBean oxygenEntry = getItemByItemType(HOME_TYPE_OXYGEN);
                if (oxygenEntry != null) {
                    // The int drives any numeric use and the string is shown as stored. A
                    // non-numeric value is dropped by the empty catch without a redraw.
                    oxygenEntry.lastOxygen = Integer.parseInt(list.get(0).getOxygen());
                    oxygenEntry.lastOxygenStr = list.get(0).getOxygen();
                    sendEmptyMessage(MSG_UPDATE_OXYGEN_INFO);
                }
            } else {
                clearOxygenData();
                sendEmptyMessage(MSG_UPDATE_OXYGEN_INFO);
            }
        } catch (Exception e) {
        }
    }

    private void queryStressData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // 耗时的方法
                doQueryStressData();
            }
        });
    }

    /**
     * Takes the newest stress record for the device that is not in the future, then reads the
     * stress value from its raw byte array instead of from a scalar column.
     */
    private synchronized void doQueryStressData() {
        try {
            List<Stress> list = db.getStressDao().queryBuilder()
                    .where(StressDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance())))
                    .where(StressDao.Properties.TimeMillis.le(new Date()))
                    .orderDesc(StressDao.Properties.TimeMillis)
                    .limit(1)
                    .build()
                    .list();
            if (list != null && list.size() > 0) {
                Stress stressData = list.get(0);

                int lastStressIndex = -1;
                if (stressData != null) {
                    byte[] rawData = stressData.getStressRaw();
                    // The array is used only when it is exactly 48 bytes long. Scanning backwards,
                    // the last positive byte is the value shown; for example, if the array ends
                    // ..., 37, 0, 0, then 37 is used. Zero and negative bytes count as no reading.
                    if (rawData != null && rawData.length == 48) {

                        for (int i = rawData.length - 1; i >= 0; i--) {

                            if (rawData[i] > 0) {
                                lastStressIndex = rawData[i];
                                break;
                            }
                        }
                    }
                }
                // Neither a missing record nor a record with no positive byte leaves a stale
                // value: both clear the card to no-value and redraw it.
                if (lastStressIndex > 0) {
                    // 更新压力显示
                    HomeStressBean stressEntry = getItemByItemType(HOME_TYPE_STRESS);
                    if (stressEntry != null) {
                        stressEntry.lastStress = lastStressIndex;
                        stressEntry.lastStressStr = String.valueOf(lastStressIndex);
                        sendEmptyMessage(MSG_UPDATE_STRESS_INFO);
                    }
                } else {
                    clearStressData();
                    sendEmptyMessage(MSG_UPDATE_STRESS_INFO);
                }
            } else {
                clearStressData();
                sendEmptyMessage(MSG_UPDATE_STRESS_INFO);
            }
        } catch (Exception e) {
            com.pelrinor.weloopbtsmartdevice.util.Log.d(TAG, "query stress error");
        }
    }

    private void queryTemperatureData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 耗时的方法
                doQueryTemperatureData();
            }
        });
    }

    /**
     * Selects the newest reading for this device that is not in the future, has measure mode 0 or
     * 1, and has a non-null body temperature. onTemperatureInstant applies the same filter to live
     * readings.
     */
    private void doQueryTemperatureData() {
        try {
            String mac = SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance());
            List<Temperature> datas = db.getTemperatureDao().queryBuilder()
                    .where(TemperatureDao.Properties.Mac.eq(mac))
                    .where(TemperatureDao.Properties.Time.le(new Date()))
                    .where(TemperatureDao.Properties.MeasureMode.in(0, 1))
                    .where(TemperatureDao.Properties.BodyTemperature.isNotNull())
                    .orderDesc(TemperatureDao.Properties.Time)
                    .limit(1)
                    .list();
            if (datas != null && datas.size() > 0) {
                HomeTemperatureBean temperatureEntry = getItemByItemType(HOME_TYPE_TEMPERATURE);

                if (temperatureEntry != null) {
                    temperatureEntry.lastTemperature = datas.get(0).getBodyTemperature();
                    temperatureEntry.lastTemperatureSurface = datas.get(0).getSurfaceTemperature();
                    temperatureEntry.lastMeasureTime = datas.get(0).getTime();

                    // A stored body temperature of 0 or below is treated as no reading, and the
                    // card is cleared rather than showing 0.0.
                    if (temperatureEntry.lastTemperature > 0) {
                        // The preference value "NO" selects Fahrenheit and anything else,
                        // including the default "YES", keeps Celsius. Celsius is always what gets
                        // stored; 36.5 is shown as 97.7 via 36.5 * 1.8 + 32, formatted to one
                        // decimal place by Utils.setformat.
                        boolean isOpenFahrFlag = ((String) SharedPreUtil.getParam(mContext, "USER", "UNIT_TEMPERATURE", "YES")).equals("NO");

                        if(isOpenFahrFlag) {
                            double resultTemperatureF = temperatureEntry.lastTemperature * 1.8f + 32;
                            temperatureEntry.lastTemperatureStr = Utils.setformat(1, resultTemperatureF);
                        }else{
                            temperatureEntry.lastTemperatureStr = Utils.setformat(1, temperatureEntry.lastTemperature);
                        }

                        sendEmptyMessage(MSG_UPDATE_TEMPERATURE_INFO);
                    } else {
                        clearTemperatureData();
                        sendEmptyMessage(MSG_UPDATE_TEMPERATURE_INFO);
                    }
                }
            } else {
                clearTemperatureData();
                sendEmptyMessage(MSG_UPDATE_TEMPERATURE_INFO);
            }
        } catch (Exception e) {
            Log.d(TAG, "query temperature error");
        }
    }


    /**
     * Unlike the other query methods, this one catches Throwable around the work, so a failure in
     * the cycle calculation is logged as a warning and the menstrual card simply keeps its
     * previous text.
     */
    private void queryMenstrualData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 耗时的方法
                    doQueryMenstrualData();
                } catch (Throwable e) {
                    Log.w(TAG, "queryMenstrualData: doQueryMenstrualData: " + e, e);
                }
            }
        });
    }

    /**
     * init() recomputes the cycle before isValid() is checked. An invalid cycle resets the card to
     * the not-set text, and a valid one derives the reminder from today's scheme entry.
     */
    private synchronized void doQueryMenstrualData() {
        Context context = BTNotificationApplication.getInstance();

        MenstrualCalculate.getInstance().init();
        // Any exception thrown from here on, including a null schemeMap, propagates to the catch
        // in queryMenstrualData.
        if (MenstrualCalculate.getInstance().isValid()) {
            com.haibin.calendarview.Calendar nextPeriodCalendar = null;
            Map<String, com.haibin.calendarview.Calendar> schemeMap = null;
            nextPeriodCalendar = MenstrualCalculate.getInstance().getNextPeriodCalendar();
            schemeMap = MenstrualCalculate.getInstance().getPeriodSchemeMap();

            Calendar calendar = Calendar.getInstance();
            com.haibin.calendarview.Calendar calendarNow = new com.haibin.calendarview.Calendar();
            calendarNow.setYear(calendar.get(Calendar.YEAR));
            calendarNow.setMonth(calendar.get(Calendar.MONTH) + 1);
            calendarNow.setDay(calendar.get(Calendar.DAY_OF_MONTH));

            int leftMenstrualCycleDays = -1;
            if (nextPeriodCalendar != null) {
                // The day difference from today to the next predicted period start. A missing
                // prediction or a date already passed gives 0 rather than a negative count.
                leftMenstrualCycleDays = nextPeriodCalendar.differ(calendarNow);
            }
            if (leftMenstrualCycleDays < 0) {
                leftMenstrualCycleDays = 0;
            }
            int leftPeriodDays = MenstrualCalculate.getInstance().getPeriodLeftDays(schemeMap);

            // The scheme map is keyed by the library Calendar's toString(), so today's key is
            // built with a 1-based month to match Calendar.MONTH + 1 above.
            com.haibin.calendarview.Calendar today = schemeMap.get(calendarNow.toString());
            if(today != null){
                List<com.haibin.calendarview.Calendar.Scheme> schemeList = today.getSchemes();
                if(schemeList != null && schemeList.size() > 0){
                    for(int i=0; i<schemeList.size(); i++){
                        com.haibin.calendarview.Calendar.Scheme scheme = schemeList.get(i);
                        // Only the first scheme carrying SchemeData is used, and the break stops
                        // at it. If today has no such scheme, the bean is not changed and no
                        // redraw is sent.
                        if(scheme != null && scheme.getObj() != null && scheme.getObj() instanceof SchemeData){
                            SchemeData schemeData = (SchemeData)scheme.getObj();
                            int schemeType = schemeData.getSchemeType();
                            HomeMenstrualBean menstrualEntry = getItemByItemType(HOME_TYPE_MENSTRUAL);
                            if (menstrualEntry != null) {
                                // Scheme types 1 or 2 map to periodType 1 with the
                                // days-until-period-end text. Type 4 maps to periodType 2, and
                                // type 3 maps to 4 when isOvulation() and to 3 otherwise. Types 2
                                // to 4 all use the days-until-next-period-start text. Any other
                                // type leaves periodType and the reminder unchanged but still
                                // posts a redraw.
                                if (schemeType == 1 || schemeType == 2) {
                                    menstrualEntry.periodType = 1;
                                    menstrualEntry.periodReminder = String.format(Locale.ENGLISH, context.getString(R.string.reminder_next_period_end), leftPeriodDays);
                                } else if (schemeType == 4) {
                                    menstrualEntry.periodType = 2;
                                    menstrualEntry.periodReminder = String.format(Locale.ENGLISH, context.getString(R.string.reminder_next_period_start), leftMenstrualCycleDays);
                                } else if (schemeType == 3) {
                                    if (schemeData.isOvulation()) {
                                        menstrualEntry.periodType = 4;
                                        menstrualEntry.periodReminder = String.format(Locale.ENGLISH, context.getString(R.string.reminder_next_period_start), leftMenstrualCycleDays);
                                    } else {
                                        menstrualEntry.periodType = 3;
                                        menstrualEntry.periodReminder = String.format(Locale.ENGLISH, context.getString(R.string.reminder_next_period_start), leftMenstrualCycleDays);
                                    }
                                }
                                sendEmptyMessage(MSG_UPDATE_MENSTRUAL_INFO);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            clearMenstrualData();
            sendEmptyMessage(MSG_UPDATE_MENSTRUAL_INFO);
        }
    }

    /**
     * Reads bound state from MainService on each call. The two theme attributes are read together,
     * index 0 for the sync icon and index 1 for the add-device icon, each with a drawable
     * fallback.
     */
    private void refreshDeviceConnectStatus() {
        boolean bounded = MainService.getDeviceConnectivity(getContext()).bounded;

        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.style_home_data_sync_icon, R.attr.style_home_add_device_icon});

        if (typedArray != null) {
            // The bound branch swaps only the icon and label and leaves clickability and any
            // running spin as they are. The unbound branch makes the button clickable again and
            // stops the spin, so a sync cut short by unbinding cannot leave the button disabled.
            if (bounded) {
                dataSynchronizationIcon.setImageResource(typedArray.getResourceId(0, R.drawable.btn_tongbu));
                dataSynchronizationText.setText(R.string.data_synchronization);
            } else {
                dataSynchronizationIconLayout.setClickable(true);
                dataSynchronizationIcon.clearAnimation();

                dataSynchronizationIcon.setImageResource(typedArray.getResourceId(1, R.drawable.btn_tianjia));

                dataSynchronizationText.setText(R.string.bind_equipment);
            }
            typedArray.recycle();
        }
    }

    /**
     * Sticky, so the last connectivity state is delivered as soon as the fragment registers at the
     * end of setup, and the cards match the device from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceConnectivity(MessageEvent.DeviceConnectivity e) {

        // Any state other than 2 ends an ongoing pull-to-refresh at once as failed and cancels its
        // pending timeout.
        if (e.state != 2) {
            mHandler.removeCallbacks(refreshTimeOutRunnable);
            refreshLayout.finishRefresh(false);
        }

        // When no earlier event exists, an unbound placeholder is compared against, so the first
        // bound event always counts as a transition and starts a full query.
        MessageEvent.DeviceConnectivity oldValue = deviceConnectivity != null ? deviceConnectivity : new MessageEvent.DeviceConnectivity(false, null, 0, 0);
        this.deviceConnectivity = e;
        if (!e.bounded) {
            //  去除绑定
            clearUI();
            refreshItems(true);
        } else {
            // Queries run again only on the unbound-to-bound change. Repeated bound events, such
            // as state changes during a connection, only rebuild the visible card list.
            if (!oldValue.bounded) {
                sendMsgQueryData();
            }
            // State 0 on a bound device also resets the sync button and ends any refresh, matching
            // what the unbound branch does in refreshDeviceConnectStatus.
            if (e.state == 0) {
                dataSynchronizationIconLayout.setClickable(true);
                dataSynchronizationIcon.clearAnimation();
                mHandler.removeCallbacks(refreshTimeOutRunnable);
                refreshLayout.finishRefresh(false);
            }
            refreshItems(false);
        }

        refreshDeviceConnectStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventDeviceAdaptiveInfo(MessageEvent.DeviceAdaptiveInfo info) {
        // Device capabilities may have changed, so the visible cards are rebuilt from the
        // MainService flags. No data is queried again.
        refreshItems(false);
    }

    /**
     * Sticky, so a sync that began before registration still shows the spinner. The spin starts
     * only when a sync is in progress and the device is connected; every other status counts as
     * finished.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSyncStatus(MessageEvent.DataSync.SyncStatus e) {
        if (e.inSyncing() && MainService.isDeviceConnected(BTNotificationApplication.getInstance())) {
            // Checking for an existing animation keeps repeated in-sync events from restarting the
            // spin, which would make it stutter.
            if (dataSynchronizationIcon.getAnimation() == null) {
                dataSynchronizationIconLayout.setClickable(false);
                dataSynchronizationIcon.clearAnimation();
                dataSynchronizationIcon.startAnimation(operatingAnim);
            }
        } else {
            dataSynchronizationIconLayout.setClickable(true);
            dataSynchronizationIcon.clearAnimation();

            mHandler.removeCallbacks(refreshTimeOutRunnable);
            refreshLayout.finishRefresh();

            //延迟1秒后重新查询数据
            sendEmptyMessageDelayed(MSG_SYNC_DATA_SUCCESS, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onServiceEventMainThreadRefreshViewSticky(MessageEvent.RefreshView e) {
        String which = e.getName();
        switch (which) {
            // Only REFRESH_TIME_UI is handled. The subtitle date is redrawn and the menstrual
            // countdown is recomputed, since both depend on today's date.
            case "REFRESH_TIME_UI": {
                if(isInit) {
                    showTitleTime();
                    // Runs on the thread pool, not the main thread, so waiting for the instance
                    // lock held by the other synchronized queries does not block the UI.
                    queryMenstrualData();
                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoPassive(MessageEvent.SyncSettingEvent.UpdateUserInfoPassive userInfo) {
        // The goal is re-read first, and then the visible cards are rebuilt, since a profile
        // change can alter isWoman() and with it the menstrual card's visibility.
        setGoalsStep();

        refreshItems(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoPositive(MessageEvent.SyncSettingEvent.UpdateUserInfoPositive e) {
        // Only the step goal is refreshed; which cards are visible stays as it was.
        setGoalsStep();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceEventMainThreadStress(MessageEvent.Stress e) {
        // Posted to the main handler, which starts doQueryStressData on the pool, so the card
        // reads the newly stored stress data.
        sendEmptyMessage(MSG_QUERY_STRESS_INFO);
    }

    //接收经期变化的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceEventMainThreadMenstrual(MessageEvent.MenstrualEvent.OnHomeEvent menstrualEvent) {
        // Called directly; queryMenstrualData already hands its work to the pool.
        queryMenstrualData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeasurementUnit(MessageEvent.MeasurementUnit e) {
        HomeTemperatureBean temperatureEntry = getItemByItemType(HOME_TYPE_TEMPERATURE);
        if (temperatureEntry != null) {
            // The same "NO" means Fahrenheit rule as in doQueryTemperatureData. The redraw is sent
            // even when the bean is missing, and then it redraws an unchanged row.
            boolean isOpenFahrFlag = ((String) SharedPreUtil.getParam(mContext, "USER", "UNIT_TEMPERATURE", "YES")).equals("NO");

            // Rebuilds the string from the stored Celsius value without querying again. While
            // unbound, or with no reading, the card shows the no-value text.
            if (MainService.getDeviceConnectivity(getContext()).bounded && temperatureEntry.lastTemperature > 0) {
                if(isOpenFahrFlag){ // 华氏度
                    double resultTemperatureF = (double) temperatureEntry.lastTemperature * 1.8f + 32;
                    temperatureEntry.lastTemperatureStr = Utils.setformat(1, resultTemperatureF);
                }else{ // 摄氏度
                    temperatureEntry.lastTemperatureStr = Utils.setformat(1, temperatureEntry.lastTemperature);
                }
            } else {
                temperatureEntry.lastTemperatureStr = mContext.getResources().getString(R.string.no_value);
            }
        }
        sendEmptyMessage(MSG_UPDATE_TEMPERATURE_INFO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemperatureInstant(MessageEvent.BodyTemperature.OnInstantMeasure e) {
        // Applies a live reading straight to the card without a database query, but only while
        // bound.
        HomeTemperatureBean temperatureEntry = getItemByItemType(HOME_TYPE_TEMPERATURE);
        if (temperatureEntry != null) {
            boolean isOpenFahrFlag = ((String) SharedPreUtil.getParam(mContext, "USER", "UNIT_TEMPERATURE", "YES")).equals("NO");
            if (MainService.getDeviceConnectivity(getContext()).bounded) {
                // A reading is accepted only if it is valid, has measure mode 0 or 1 and has a
                // body temperature, the same rule as the database query. A rejected reading leaves
                // the previous value on the card, yet the row is still redrawn.
                if (e != null && e.entity != null && e.entity.isValid()
                        && (e.entity.getMeasureMode() == 1 || e.entity.getMeasureMode() == 0)
                        && e.entity.getBodyTemperature() != null) {

                    temperatureEntry.lastTemperature = e.entity.getBodyTemperature();
                    temperatureEntry.lastTemperatureSurface = e.entity.getSurfaceTemperature();
                    temperatureEntry.lastMeasureTime = e.entity.getTime();

                    if(isOpenFahrFlag){ // 华氏度
                        double resultTemperatureF = (double) temperatureEntry.lastTemperature * 1.8f + 32;
                        temperatureEntry.lastTemperatureStr = Utils.setformat(1, resultTemperatureF);
                    }else {// 摄氏度
                        temperatureEntry.lastTemperatureStr = Utils.setformat(1, temperatureEntry.lastTemperature);
                    }
                }
            } else {
                // While unbound the card shows the no-value text, and the stored Celsius value is
                // left as it is.
                temperatureEntry.lastTemperatureStr = mContext.getResources().getString(R.string.no_value);
            }
        }
        sendEmptyMessage(MSG_UPDATE_TEMPERATURE_INFO);
    }

    /**
     * 主页运动步数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepDataEvent(MessageEvent.StepDataEvent stepDataEvent) {
        // Live step counts can only raise the shown value. A smaller count, for example 1200
        // arriving while 1500 is shown, is ignored; only doQueryRunData or clearRunData can lower
        // it.
        if (stepDataEvent != null) {
            HomeStepBean stepEntry = getItemByItemType(HOME_TYPE_STEP);
            if (stepEntry == null) {
                return;
            }
            if (stepDataEvent.stepNumber > stepEntry.step) {//事件中的步数大于当前显示的步数时更新
                stepEntry.step = stepDataEvent.stepNumber;
                stepEntry.stepStr = String.valueOf(stepEntry.step);
                sendEmptyMessage(MSG_UPDATE_RUN_INFO);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBloodOxygenDataUpdate(MessageEvent.OnBloodOxygenDataUpdate event) {
        // MAIN_ORDERED queues the handler on the main thread even when the event is posted from
        // it. The handler then sends MSG_QUERY_OXYGEN_INFO, which runs the oxygen query on the
        // pool.
        sendEmptyMessage(MSG_QUERY_OXYGEN_INFO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBloodPressureDataUpdate(MessageEvent.OnBloodPressureDataUpdate event) {
        // Same pattern for blood pressure: this queues MSG_QUERY_BLOOD_PRESSURE_INFO, and that
        // message starts doQueryBpData on the pool.
        sendEmptyMessage(MSG_QUERY_BLOOD_PRESSURE_INFO);
    }

    /**
     * Reads the goal from the goalstepfiles preferences, defaulting to 5000. getActivity() must be
     * non-null, so this runs only while attached: at setup and from main-thread events.
     */
    private void setGoalsStep() {
        int targetSteps = getActivity().getSharedPreferences("goalstepfiles",
                getActivity().MODE_PRIVATE).getInt(
                "setgoalstepcount", 5000);
        HomeStepBean stepEntry = getItemByItemType(HOME_TYPE_STEP);
        if (stepEntry != null) {
            stepEntry.goalStep = targetSteps;
            stepEntry.goalStepStr = String.valueOf(targetSteps);
            sendEmptyMessage(MSG_UPDATE_RUN_INFO);
        }
    }

    /**
     * Resets every bean, visible or not, and redraws the whole list. It needs homeAdapter, which
     * is why the deferred setup calls it only after initView.
     */
    private void clearUI() {
        clearRunData();
        clearSleepData();
        clearHeartData();
        clearBpData();
        clearOxygenData();
        clearStressData();
        clearTemperatureData();
        clearMenstrualData();

        homeAdapter.notifyDataSetChanged();
    }

    private void clearRunData() {
        HomeStepBean stepBean = getItemByItemType(HOME_TYPE_STEP);
        if (stepBean != null) {
            // Steps show "0" rather than the no-value text used by the measurement cards.
            stepBean.step = 0;
            stepBean.stepStr = "0";
        }
    }

    private void clearSleepData() {
        HomeSleepBean sleepBean = getItemByItemType(HOME_TYPE_SLEEP);
        if (sleepBean != null) {
            sleepBean.totalSleepTime = 0;
            sleepBean.totalSleepTimeStr = "0";
            sleepBean.deepSleepTime = 0;
            sleepBean.lightSleepTime = 0;
            sleepBean.rapidEyeMovementTime = 0;
            sleepBean.wakeupTime = 0;
        }
    }

    private void clearHeartData() {
        HomeHeartBean heartBean = getItemByItemType(HOME_TYPE_HEART);
        if (heartBean != null) {
            // A null time and a null chart list tell the heart card there is nothing to plot.
            heartBean.lastHeartRate = mContext.getResources().getString(R.string.no_value);
            heartBean.lastHeartRateTime = null;
            heartBean.heartRateList = null;
        }
    }

    private void clearBpData() {
        HomeBpBean bpBean = getItemByItemType(HOME_TYPE_BP);
        if (bpBean != null) {
            // -1 marks no reading for blood pressure, while oxygen, stress and temperature use 0
            // for the same purpose.
            bpBean.highBp = -1;
            bpBean.highBpStr = mContext.getResources().getString(R.string.no_value);
            bpBean.lowBp = -1;
            bpBean.lowBpStr = mContext.getResources().getString(R.string.no_value);
        }
    }

    private void clearOxygenData() {
        HomeOxygenBean oxygenBean = getItemByItemType(HOME_TYPE_OXYGEN);
        if (oxygenBean != null) {
            oxygenBean.lastOxygen = 0;
            oxygenBean.lastOxygenStr = mContext.getResources().getString(R.string.no_value);
        }
    }

    private void clearStressData() {
        HomeStressBean stressBean = getItemByItemType(HOME_TYPE_STRESS);
        if (stressBean != null) {
            stressBean.lastStress = 0;
            stressBean.lastStressStr = mContext.getResources().getString(R.string.no_value);
        }
    }

    private void clearTemperatureData() {
        HomeTemperatureBean temperatureBean = getItemByItemType(HOME_TYPE_TEMPERATURE);
        if (temperatureBean != null) {
            temperatureBean.lastTemperature = 0;
            temperatureBean.lastTemperatureSurface = 0;
            temperatureBean.lastMeasureTime = null;
            temperatureBean.lastTemperatureStr = mContext.getResources().getString(R.string.no_value);
        }
    }

    private void clearMenstrualData() {
        HomeMenstrualBean menstrualBean = getItemByItemType(HOME_TYPE_MENSTRUAL);
        if (menstrualBean != null) {
            menstrualBean.periodType = 0;
            // Uses the fragment's getString, so the fragment must be attached when this runs.
            menstrualBean.periodReminder = getString(R.string.not_set_menstrual_cycle);
        }
    }

    /**
     * Runs 30000 ms after a pull-to-refresh starts if nothing has finished it yet, and stops the
     * spinner as failed.
     */
    private class RefreshTimeOutRunnable implements Runnable {

        @Override
        public void run() {
            refreshLayout.finishRefresh(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before setup finishes the views do not exist, so nothing is rebuilt. After that, each
        // resume rebuilds the visible cards from the current MainService flags, which a screen
        // opened from a card may have changed.
        if (isInit) {
            refreshItems(false);

            showContent();
        }
    }

    private void showContent() {
        tvLoading.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops MSG_QUERY_DATA handling. Tasks already submitted to
        // ThreadPoolManager are not cancelled by this.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        if (mBroadcast != null) {
            // Unregisters through the same mContext that registered the receiver, so the receiver
            // is released with the activity.
            mContext.unregisterReceiver(mBroadcast);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPedometerData(MessageEvent.PedometerData pedometerData) {
        //发消息给主线程，重新查询计步数据
        sendEmptyMessage(MSG_QUERY_RUN_INFO);
        Log.d(TAG, "onPedometerData MSG_QUERY_RUN_INFO ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMtkPedometerData(MessageEvent.MtkPedometerData eMtk) {
        // Only day-total pedometer events trigger a new step query. Other MTK pedometer events are
        // ignored.
        if (eMtk.isDayStep) {
            sendEmptyMessage(MSG_QUERY_RUN_INFO);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartMeasureInstant(MessageEvent.HeartMeasure.OnHeartMeasureInstant e) {
        if (e != null) {
            String heart = e.heart;
            // An empty value, or one that is 0 or less, does not trigger a query, so a failed or
            // unfinished measurement does not replace the last stored heart rate.
            if (!StringUtils.isEmpty(heart)) {
                int iHeartValue = Integer.valueOf(heart);
                if (iHeartValue > 0) {
                    sendEmptyMessage(MSG_QUERY_HEART_INFO);
                }
            }
        }
    }

    // 日期变化时重新查询计步数据
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void on(MessageEvent.DateChanged dateChanged) {
        // Sticky, so a date change that happened before registration still triggers a fresh step
        // query, and the counts match the new day's database rows.
        sendEmptyMessage(MSG_QUERY_RUN_INFO);
    }

}

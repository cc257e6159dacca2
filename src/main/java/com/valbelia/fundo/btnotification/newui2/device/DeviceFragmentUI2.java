/*
 * Drives the device page: a header with the bound watch's name, address and connection state,
 * above feature rows chosen by watch type and MainService flags. A ViewStub is inflated once, then
 * the rows, click handlers and a bond receiver are set up and EventBus is registered, after which
 * sticky connectivity, firmware and sync events keep the header and rows current. Switch and row
 * taps save settings through SharedPreUtil and, when connected, send commands shaped by watch
 * type. It also streams contacts to the watch in blocks, schedules a forced-firmware check, waits
 * for eSIM data with a timeout, and connects to addresses read from QR codes.
 */
package com.valbelia.fundo.btnotification.newui2.device;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obvelio.base.adapter.RecyclerViewAdapter;
import com.obvelio.base.listener.DebouncedOnClickListener;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.fundo.bean.PhoneCard;
import com.obvelio.fundo.eSIM.GuotongEsimActivity;
import com.obvelio.utils.ImageCameraUtils;
import com.obvelio.utils.Log;
import com.obvelio.utils.NotificationListenerUtils;
import com.obvelio.utils.PermissionUtils;
import com.google.android.gms.common.util.Strings;
import com.google.gson.Gson;
import com.jwsd.libzxing.OnQRCodeScanCallback;
import com.jwsd.libzxing.QRCodeManager;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.BaseFragment;
import com.valbelia.fundo.btnotification.newui.home.DevicePowerBean;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;
import com.valbelia.fundo.btnotification.newui.wxsport.WeChatMovementActivity;
import com.valbelia.fundo.btnotification.newui2.TakePictures.ImageCameraActivity;
import com.valbelia.fundo.btnotification.newui2.contacts.CommonContactsActivity;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPushActivityUI3MixMtk;
import com.valbelia.fundo.btnotification.newui2.ecg.HeartEnterCheckActivityUI2;
import com.valbelia.fundo.btnotification.newui2.heart.setting.ContinuousHeartMonitoringActivity;
import com.valbelia.fundo.btnotification.newui2.protectionsettings.ProtectionSettingsWebActivity2;
import com.valbelia.fundo.btnotification.newui2.temperature.TemperatureActivityUI2;
import com.valbelia.fundo.btnotification.newui2.temperature.setting.TemperatureAutoCheckSettingActivity;
import com.valbelia.fundo.dialog.MyDialogUI2;
import com.valbelia.fundo.util.ParameterHelper;
import com.valbelia.fundo.view.CirclePointView;
import com.valbelia.utils.SystemUtil;
import com.valbelia.utils.TextSizeUtils;
import com.valbelia.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mtk.app.bluetoothle.LocalPxpFmpController;
import com.mtk.app.notification.AppNotificationActivity;
import com.mtk.app.remotecamera.RemoteCamera;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.activity.AlarmClockActivity;
import com.pelrinor.weloopbtsmartdevice.activity.AlarmModeActivity;
import com.pelrinor.weloopbtsmartdevice.activity.NewElectronicInvoiceActivity;
import com.pelrinor.weloopbtsmartdevice.activity.NoFazeModeActivity;
import com.pelrinor.weloopbtsmartdevice.activity.ReceivingCodeActivity;
import com.pelrinor.weloopbtsmartdevice.activity.UnitSettingActivity;
import com.pelrinor.weloopbtsmartdevice.data.advertisingBean;
import com.valbelia.fundo.btnotification.newui2.about.AboutActivityUI2;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.BtInputActivity;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.main.SoscallActivity;
import com.pelrinor.weloopbtsmartdevice.main.Wifiactivity;
import com.pelrinor.weloopbtsmartdevice.net.HTTPController;
import com.pelrinor.weloopbtsmartdevice.net.NetWorkUtils;
import com.pelrinor.weloopbtsmartdevice.net.RetrofitFactory;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.LoadingDialog;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.StringUtils;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.thefinestartist.finestwebview.FinestWebView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备管理页面
 */
public class DeviceFragmentUI2 extends BaseFragment {
    static final String TAG = DeviceFragmentUI2.class.getSimpleName();
    /**
     * How long findDevice treats a find request as pending: TimeCount runs for 1.5 s, and its
     * onFinish clears isGetting so the next tap sends again.
     */
    private static final long TIME_OUT = 1500L;

    /**
     * Length of an LE scan started from a QR result; scanDevice schedules mStopScanRunnable this
     * many milliseconds (30 s) after each start.
     */
    private static final int SCAN_PERIOD = 30000;
    /**
     * Columns read from the contacts provider; the *_INDEX constants below are positions in this
     * array, so the two must change together.
     */
    private static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
            Photo.PHOTO_ID, Phone.CONTACT_ID};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    private static ArrayList<String> mContactsName = new ArrayList<>();
    private static ArrayList<String> mContactsNumber = new ArrayList<>();
    private ImageView ivBg;

    /**
     * Request codes passed to startActivityForResult for the accessibility settings, the
     * permission prompt opened by PermissionUtils and the notification-listener settings;
     * onActivityResult only hands results on to the superclass.
     */
    private static final int ACTIVITY_REQUEST_CODE_ACCESSIBILITY_SETTINGS = 1;
    private static final int ACTIVITY_REQUEST_CODE_request_permission = 2;
    private static final int START_ACTIVITY_REQUEST_CODE_NOTIFICATION_LISTENER_SETTINGS = 3;

    /**
     * Rotation animation built in initAnim and started on the sync icon only while a data sync is
     * running.
     */
    Animation operatingAnim;
    private View.OnClickListener mOnClickListener;
    /**
     * Whether the firmware row shows its red badge; set from the sticky firmware-remind event when
     * its level is 1 or more, and cleared on unbind.
     */
    private boolean mIsCanShowBadge;
    /**
     * Maps a firmware platformCode to the one version string for which the forced-upgrade runnable
     * opens the update screen; a platform missing from the map never triggers it.
     */
    private static final Map<Integer, String> sForceFirmwareUpgradeMap = new HashMap<>();

    static {
        sForceFirmwareUpgradeMap.put(564, "V1.1.8");
    }

    /**
     * Bound to the main looper, so the delayed posts and messages below may touch dialogs and
     * views directly. It closes the calibration and contact-sync loading dialogs, which share the
     * loadingDialog field, and handles the join-us reply that HTTPController delivers with what
     * set to MSG_JOIN_US.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CALIBRATION_END:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                    break;
                case MSG_SYNC_CONTACTS_END:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                    break;
                case MSG_JOIN_US:
                    // The reply decides the page: a non-empty reply other than "-1" is parsed as
                    // JSON and its guide URL is shown when it is http or https; an empty reply,
                    // "-1" or a non-web URL all show the fixed fallback page.
                    if (!StringUtils.isEmpty(msg.obj.toString())) {
                        Log.e("msg:", "" + msg.obj.toString());
                        if (!"-1".equals(msg.obj.toString())) {
                            Gson gson = new Gson();
                            // Gson maps the reply onto advertisingBean; the guide URL is read from
                            // its data object.
                            advertisingBean bean = gson.fromJson(msg.obj.toString(), advertisingBean.class);
                            Log.e("advertisingBean:", "" + bean.getData().getGuideUrl());
                            String guideUrl = bean.getData().getGuideUrl();
                            if (isWebUrl(guideUrl)) {
                                new FinestWebView.Builder(getActivity())
                                        .showIconMenu(false).show(guideUrl);
                            } else {
                                new FinestWebView.Builder(getActivity())
                                        .showIconMenu(false).show("https://mp.weixin.qq.com/s/KgcZYWvDIYa6N0rA-NsJQQ");
                            }
                        } else {
                            new FinestWebView.Builder(getActivity())
                                    .showIconMenu(false).show("https://mp.weixin.qq.com/s/KgcZYWvDIYa6N0rA-NsJQQ");
                        }
                    } else {
                        new FinestWebView.Builder(getActivity())
                                .showIconMenu(false).show("https://mp.weixin.qq.com/s/KgcZYWvDIYa6N0rA-NsJQQ");
                    }
                    break;
            }
        }
    };
    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * These are final fields with constant initialisers, so Java treats them as constant
     * expressions, which the handler's case labels require; their values must stay distinct from
     * each other.
     */
    private final int MSG_CALIBRATION_END = 17;
    private final int MSG_SYNC_CONTACTS_END = 18;
    public final int MSG_JOIN_US = 10086;
    /**
     * Contacts per block sent to the watch; makeSyncContactsPayload and the progress percentage
     * both derive block boundaries from this size.
     */
    private static int contactsSyncSizeOfBlock = 10;
    /**
     * Contacts being synced and the index of the next block to send; both are reset by each Start
     * event and by cancelling the sync dialog.
     */
    private List<PhoneCard> contactsSyncList = new ArrayList<>();
    private int contactsSyncBlockIdx;
    /**
     * Dialog shared by contact sync and pointer calibration; the handler messages dismiss it and
     * set it to null so the next operation builds a fresh one. mLoadingDialog is a separate dialog
     * used while connecting to a scanned device.
     */
    private LoadingDialog loadingDialog = null;
    private LoadingDialog mLoadingDialog;
    private HTTPController hc;
    /**
     * True while a find-device request is treated as pending; a second tap while it is true only
     * clears the flag instead of sending again.
     */
    private boolean isGetting = false;
    private TimeCount timeCount;
    /**
     * Set once the ViewStub content is inflated; resumeRefresh and onResume leave the views alone
     * until then.
     */
    private boolean isInit;
    private DBHelper dbHelper;

    /**
     * Single-shot timer for the find-device flag; ticks are ignored and only the end matters.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Clearing isGetting and dropping the timer lets findDevice build a new one on the
            // next request.
            isGetting = false;
            if (timeCount != null) {
                timeCount.cancel();    //取消
                timeCount = null;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Spinner shown while waiting for eSIM data; it is reused across attempts, and while it shows
     * the eSIM event handlers know a user is waiting, since they ignore events when it is hidden.
     */
    ProgressDialog mEsimProgress;

    private View deviceHeadView;
    private TextView loadingTextView;
    private ViewStub contentViewStub;
    private ImageView ivCustomLogo;
    private TextView deviceNameTextView;
    private TextView deviceAddressTextView;
    private TextView deviceConnectionStatusTextView;
    private ToggleButton deviceBindOrUnbindButton;
    private View dataSynchronizationView;
    private View dataSynchronizationIconLayout;
    private ImageView dataSynchronizationIcon;
    private RecyclerView functionsRecyclerView;
    /**
     * Rows currently shown and the same beans keyed by tag; refreshItems either edits the map and
     * rebuilds the list from it, or rebuilds the map from a default list, keeping the two in step.
     * The row click listener indexes mItemList by adapter position, so it must be the list last
     * given to the adapter.
     */
    private List<DevicePageItemBean> mItemList;
    private Map<DevicePageItemBean.Tag, DevicePageItemBean> mItemMap;
    private RecyclerViewAdapter<DevicePageItemBean> mFunctionsAdapter;

    private Context mContext;
    private ImageView ivTitleBg;
    private MyDialogUI2 mReadContactsDialog;
    private MyDialogUI2 enableAccessibilityDialog;

    /**
     * No-op runnables; the connected branch of onDeviceConnectivity removes any pending posts of
     * them from mHandler.
     */
    private Runnable connectingRunnable = () -> {
    };
    private Runnable disconnectedRunnable = () -> {
    };

    public static DeviceFragmentUI2 newInstance() {
        DeviceFragmentUI2 newDeviceFragment;
        newDeviceFragment = new DeviceFragmentUI2();
        return newDeviceFragment;
    }


    /**
     * Only the shell is built here: the layout, the background view, the loading text and the
     * ViewStub that holds the real content. Inflating the stub is deferred to onLoadPage or
     * inflateContentView.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.ui2_fragment_ui_device);
        ivBg = findViewById(R.id.iv_bg);
        loadingTextView = findViewById(R.id.loading);
        contentViewStub = findViewById(R.id.content);
        dbHelper = DBHelper.getInstance(getActivity());
        mContext=getActivity();
    }

    //多页面切换不滑动的时候的懒加载
    private void inflateContentView() {
        if (contentViewStub == null) {
            return;
        }
        // A ViewStub has a parent only until it is inflated, so this check makes the whole setup
        // run once even if both entry points are called.
        if (contentViewStub.getParent() != null) {
            View contentView = contentViewStub.inflate();
            loadingTextView.setVisibility(View.GONE);
            // Order matters: initData creates the item list and map that the adapter in initView
            // binds, initEvent needs the views from initView, and isInit must be true before
            // resumeRefresh, which does nothing otherwise.
            initData();
            initView(contentView);
            initEvent();
            initSome();
            isInit = true;

            resumeRefresh(true, false);
            // Registered last because sticky events (connectivity, firmware info, sync status,
            // reminders) are delivered at registration and their handlers touch the views and
            // adapter created above.
            registerEventBus();
        }
    }

    @Override
    public void onLoadPage() {
        // Same one-time setup as inflateContentView, posted 80 ms later on the main looper instead
        // of run at once.
        mHandler.postDelayed(() -> {
            if (contentViewStub == null) {
                return;
            }
            if (contentViewStub.getParent() != null) {
                View contentView = contentViewStub.inflate();
                loadingTextView.setVisibility(View.GONE);
                initData();
                initView(contentView);
                initEvent();
                initSome();
                isInit = true;

                resumeRefresh(true, false);
                registerEventBus();
            }
        }, 80);
    }

    /**
     * Used only for the custom-app header: draws the default background drawable stretched to the
     * view, with Glide caching the result on disk.
     */
    private void loadBg() {
        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(R.drawable.shape_default_bg).apply(requestOptions).into(ivBg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows and re-schedules the forced-firmware check each time the page
        // returns; before inflation isInit is false and this does nothing.
        resumeRefresh(true, false);

        if (isInit) {
            showContent();
        }
    }

    private void showContent() {
        loadingTextView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending forced-firmware check so it cannot open the update screen while the page
        // is hidden; the runnable also checks isResumed itself.
        cancelCheckForceFirmwareUpgrade();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver only exists once the content is inflated, hence the null check; EventBus is
        // unregistered here to match the registration done at inflation.
        if (deviceReceiver != null) getContext().unregisterReceiver(deviceReceiver);
        unRegisterEventBus();
    }

    private void initSome() {
        // Keeps the default adapter for the QR scan path: checkIfCanScan, getRemoteDevice and the
        // LE scan all go through mBluetoothAdapter.
        BluetoothManager localBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = localBluetoothManager.getAdapter();
        registerReceiver();
    }

    private void registerReceiver() {
        // Listens for bond-state changes and pairing requests; the receiver only logs the first
        // and may show a pairing hint for the second.
        this.deviceReceiver = new DeviceBluetoothReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        localIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        this.getContext().registerReceiver(this.deviceReceiver, localIntentFilter);
    }

    // 设置动画图标
    private void initAnim() {
        // Linear interpolation makes the icon turn at a constant speed, with no easing at the
        // start and end of each cycle.
        operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate359);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    private void initData() {
        // RxPermissions needs an activity; if none is attached here, later permission requests
        // silently do nothing, because requestPermissions and startScan check for null.
        if(getActivity()!=null){
            mRxPermissions = new RxPermissions(getActivity());
        }
        // Starts from the default row list; refreshItems replaces it once the bound watch type and
        // feature flags are known.
        mItemList = DevicePageItemBean.getDefaultList();
        mItemMap = DevicePageItemBean.convListToMap(mItemList);

        initAnim();
    }

    private void initView(View rootView) {
        deviceHeadView = rootView.findViewById(R.id.device_head);
        ivTitleBg = rootView.findViewById(R.id.iv_title_bg);
        ivCustomLogo = rootView.findViewById(R.id.iv_custom_logo);
        deviceNameTextView = rootView.findViewById(R.id.device_name);
        deviceAddressTextView = rootView.findViewById(R.id.device_address);
        deviceConnectionStatusTextView = rootView.findViewById(R.id.device_connection_status);
        deviceBindOrUnbindButton = rootView.findViewById(R.id.device_bind_unbind_button);  // 绑定/解绑/已绑定 toggle 按钮
        dataSynchronizationView = rootView.findViewById(R.id.data_synchronization);
        dataSynchronizationIconLayout = rootView.findViewById(R.id.data_synchronization_icon_layout); // 设备数据同步item
        dataSynchronizationIcon = rootView.findViewById(R.id.data_synchronization_icon);
        functionsRecyclerView = rootView.findViewById(R.id.items);
        TextSizeUtils.setAdaptiveTextSize(deviceNameTextView, 16);

        functionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binds each row from its bean. The toggle carries the bean as its tag and the row carries
        // its adapter position, which is how the two click listeners find what was clicked.
        mFunctionsAdapter = new RecyclerViewAdapter<DevicePageItemBean>(mItemList) {
            @Override
            public void onBindViewHolder(ViewHolder holder, DevicePageItemBean info, int position) {
                ImageView iconImageView = holder.findViewById(R.id.item_icon);
                TextView contentTextView = holder.findViewById(R.id.item_content_text);
                TextView reminderTextView = holder.findViewById(R.id.item_reminder_text); //提醒的textview
                ToggleButton toggleView = holder.findViewById(R.id.toggle_button);  //toggle view
                CirclePointView badgeView = holder.findViewById(R.id.badge); //小红点
                ImageView showMoreArrow = holder.findViewById(R.id.item_more_indicate_arrow);
                View dividerView = holder.findViewById(R.id.divider);
                // The icon is a theme attribute rather than a drawable id, so it is resolved
                // through the current theme.
                iconImageView.setImageDrawable(iconImageView.getContext().getTheme()
                        .obtainStyledAttributes(new int[]{info.iconAttrId})
                        .getDrawable(0));  //加载图标
                contentTextView.setText(info.contentStringId);
                String reminderString = info.getReminderString(getActivity());
                reminderTextView.setText(reminderString);
                // 设置是否显示 reminderTextView / toggle / badge / arrow / divider
                reminderTextView.setVisibility(!TextUtils.isEmpty(reminderString) ? View.VISIBLE : View.GONE);
                toggleView.setVisibility(info.isShowToggle ? View.VISIBLE : View.GONE);
                toggleView.setChecked(info.isToggleChecked);
                // Hidden badges and arrows use INVISIBLE so they keep their space and rows stay
                // aligned, while a bean without a divider type drops the divider with GONE.
                badgeView.setVisibility(info.isShowRedBadge ? View.VISIBLE : View.INVISIBLE);
                showMoreArrow.setVisibility(info.isShowMoreIndicateArrow ? View.VISIBLE : View.INVISIBLE);
                dividerView.setVisibility(info.dividerType == null ? View.GONE : View.VISIBLE);
                toggleView.setTag(info);
                toggleView.setOnClickListener(mOnItemToggleButtonOnClickListener);   //toggle 的点击
                holder.setTag(position);
                holder.setOnClickListener(mOnItemClickListener);    //item 的点击
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.ui2_layout_device_item;
            }
        };
        functionsRecyclerView.setAdapter(mFunctionsAdapter);

        // Fills the firmware row's reminder from the sticky firmware info, if any, and redraws the
        // list.
        refreshFirmwareVersionInfo(true); //启动显示物理版本
        // A custom build shows a transparent header over the background image with the launcher
        // logo and black text; otherwise the header takes the theme's title-bar colour, white when
        // the attribute is missing.
        if(BTNotificationApplication.getInstance().mIsCustomApp){
            loadBg();
            deviceHeadView.setBackgroundColor(getResources().getColor(R.color.transparent));
            ivTitleBg.setVisibility(View.GONE);
            ivCustomLogo.setImageResource(R.mipmap.ic_launcher);
            ivCustomLogo.setVisibility(View.VISIBLE);
            deviceConnectionStatusTextView.setTextColor(mContext.getResources().getColor(R.color.common_text_color_black));
            deviceNameTextView.setTextColor(mContext.getResources().getColor(R.color.common_text_color_black));
        }else {
            TypedArray array = getActivity().obtainStyledAttributes(new int[]{R.attr.style_default_title_bar_color});
            if(array != null) {
                int color = array.getColor(0, Color.parseColor("#ffffff"));
                deviceHeadView.setBackgroundColor(color);
                array.recycle();
            }
            ivTitleBg.setVisibility(View.VISIBLE);
            ivCustomLogo.setVisibility(View.GONE);

        }
    }

    private RxPermissions mRxPermissions;

    /**
     * Requests the permissions and, only when all are granted, opens the given activity, for a
     * result when requestCode is non-null; a denial shows the need-permission prompt instead.
     */
    private void requestPermissions(String[] permission, Class<? extends Activity> activity, Integer requestCode) {
        requestPermissions(permission, granted -> {
            if (granted != null && granted) {
                if (activity != null) {
                    if (requestCode != null) {
                        startActivityForResult(new Intent(getActivity(), activity), requestCode);
                    } else {
                        startActivity(new Intent(getActivity(), activity));
                    }
                }
            } else {
                PermissionUtils.showNeedPermission(this, ACTIVITY_REQUEST_CODE_request_permission, permission);
            }
        });
    }

    /**
     * RxPermissions emits true only when every requested permission is granted; when
     * mRxPermissions is null the callback is never called, so the caller gets no answer at all.
     */
    private void requestPermissions(String[] permission, androidx.core.util.Consumer<Boolean> onRequestCallback) {
        if (mRxPermissions != null) {
            mRxPermissions.request(permission)
                    .subscribe(onRequestCallback::accept);
        }
    }

    private void initEvent() {
        //同步
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.data_synchronization_icon_layout:
                        MainService.syncData(true);
                        break;
                    case R.id.device_bind_unbind_button:
                        // the click has already toggled it: back to the state it showed
                        deviceBindOrUnbindButton.setChecked(!deviceBindOrUnbindButton.isChecked());
                        if (deviceBindOrUnbindButton.isChecked()) {//当已绑定的时候
                            showUnbindDialog();
                        } else
                            EventBus.getDefault().post(new MessageEvent.StartLinkDeviceActivity());
                        break;
                }
            }
        };

        deviceBindOrUnbindButton.setOnClickListener(mOnClickListener);
        dataSynchronizationIconLayout.setOnClickListener(mOnClickListener);
        // The sync icon starts unclickable and becomes clickable from the connectivity and
        // sync-status handlers once the device state is known.
        dataSynchronizationIconLayout.setClickable(false);
    }

    /**
     * Saves a fixed drink reminder (every day, 9:00 to 18:00, frequency 1) with the given switch
     * and, if the watch is connected, sends it. Type 3 watches get a text command, e.g. checked
     * gives "60|1|09:00|18:00"; type 2 watches get an 8-byte frame; other types only get the saved
     * settings.
     */
    private void waterRemindSaveAndSend(boolean checked){
        //保存水量提醒设置
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_REPEAT_WEEK",
                "1111111");
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_SWITCH", checked);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_START_TIME", 9);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_START_TIME_MIN", 0);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_STOP_TIME", 18);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_STOP_TIME_MIN", 0);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "DRINK_FREQUENCY", 1);

        // Settings are saved whatever the connection; only the sending step needs state 2.
        if (MainService.getInstance().getDeviceConnectivity().state == 2) {
            int watchType = SharedPreUtil.getWatchType(
                    BTNotificationApplication.getInstance());
            //伴运三代手表
            if (watchType == 3) {
                int byte1=9;
                int byte2=0;
                int byte3=18;
                int byte4=0;
                // Two-digit padding with an English locale keeps ASCII digits whatever the phone
                // language, so 9 becomes "09".
                String one = String.format(Locale.ENGLISH, "%02d", byte1);
                String two = String.format(Locale.ENGLISH, "%02d", byte2);
                String threen = String.format(Locale.ENGLISH, "%02d", byte3);
                String four = String.format(Locale.ENGLISH, "%02d", byte4);
                BluetoothMtkChat.getInstance().synDrink("60|" +
                        (checked ? 1 : 0) + "|" + one + ":" + two + "|" + threen + ":" + four);
            } else if (watchType == 2) {
                // Frame as built: switch, start hour and minute, stop hour and minute, the weekday
                // byte from the same seven-character string saved above, then bytes 6 and 7, which
                // the log below reports together as 60.
                byte[] data = new byte[8];
                data[0]= (byte) (checked?1:0); //switch
                data[1]= 9; //open_hour
                data[2]= 0;
                data[3]= 18;
                data[4]= 0;
                data[5]= Utils.getFbyte("1111111");
                data[6]= 60;
                data[7]= 0;

                Log.e("[WaterClockActivity]",
                        "byte[0] = " + (checked ? 1 : 0) + " ; " +
                        "byte[1] = " + "9" + " ; " +
                        "byte[2] = " + "0" + " ; " +
                        "byte[3] = " + "18" + " ; " +
                        "byte[4] = " + "0" + " ; " +
                        "byte[5] = " + Utils.getFbyte("1111111") + " ; " +
                        "byte[6]+byte[7] = " + 60);

                L2Send.sendNotify((byte) 40, data);
            }
        }
    }

    /**
     * Same pattern for the sedentary reminder: every day from 8:00 to 22:00 with SIT_TIME 1 and
     * SIT_STEP 0, then, when connected, a text command for type 3 watches (checked gives
     * "60|1|08:00|22:00") or an 8-byte frame for type 2.
     */
    private void sitRemindSaveAndSend(boolean checked){
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER",
                "SIT_REPEAT_WEEK",
                "1111111");//星期一到七

        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER",
                "SIT_SWITCH", checked);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER",
                "SIT_START_TIME", 8);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "SIT_STOP_TIME", 22);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "SIT_TIME", 1);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(), "USER", "SIT_STEP", 0);

        if (MainService.getInstance().getDeviceConnectivity().state == 2) {
            int watchType = SharedPreUtil.getWatchType(
                    BTNotificationApplication.getInstance());
            //伴运三代手表
            if (watchType == 3) {
                int a=8;
                int b=22;
                String one = String.format(Locale.ENGLISH, "%02d", a);
                String two = String.format(Locale.ENGLISH, "%02d", b);
                BluetoothMtkChat.getInstance().synLongSit("60|" +
                        (checked ? 1 : 0) + "|" + one + ":00|" + two + ":00");
            } else if (watchType == 2) {
                byte[] data = new byte[8];
                data[0]= (byte) (checked?1:0); //switch
                // 0x08 and 0x16 are 8 and 22, the same start and stop hours saved above, and 0x3C
                // is 60 as in the text form.
                data[1]= 0x08; //open_hour
                data[2]= 0x16;
                data[3]= Utils.getFbyte("1111111");
                data[4]= 0x3C;
                data[5]= 0;
                data[6]= 0x64;
                data[7]= 0;

                L2Send.sendNotify((byte) 37, data);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //常规固件升级->导航至DFUActivity
    private void firmwareUpdate() {
        // Opens the firmware update screen; used both by the firmware row and by the
        // forced-upgrade check.
        Intent intent = new Intent(getContext(), DfuActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the phone's error log as a multipart form together with app, device and phone details.
     * Any missing or blank value aborts before a request is built; the server's answer is only
     * logged.
     */
    public void uploadDeviceLog(final String deviceAdaptiveCode, String mac, String deviceName) {
        if (Strings.isEmptyOrWhitespace(deviceAdaptiveCode)
                || Strings.isEmptyOrWhitespace(mac)
                || Strings.isEmptyOrWhitespace(deviceName)
                || Strings.isEmptyOrWhitespace(SystemUtil.getSystemModel())
                || Strings.isEmptyOrWhitespace(SystemUtil.getSystemVersion())) {
            Log.e(TAG, "uploadDeviceLog: some parameter error, interrupt upload");
            return;
        }

        ParameterHelper parameterHelper = new ParameterHelper.Builder()
                .addParameter("appPackageName", BTNotificationApplication.getInstance().getPackageName(), true)
                .addParameter("appVersion", SystemUtil.getVersionName(BTNotificationApplication.getInstance()), true)
                .addParameter("deviceMac", mac, true)
                .addParameter("deviceAdaptiveCode", deviceAdaptiveCode, true)
                .addParameter("deviceBluetoothName", deviceName, true)
                .addParameter("phoneModel", SystemUtil.getSystemModel(), true)
                .addParameter("phoneVersion", SystemUtil.getSystemVersion(), true)
                .build();

        HttpUtils httpUtils = new HttpUtils();
        HttpRequest httpRequest = new HttpRequest(HttpRequest.HttpMethod.POST);
        RequestParams requestParams = new RequestParams();
        // Every collected parameter becomes a form field; the log file, a fixed name in the
        // external cache directory, is added afterwards as a file part.
        Iterator<Map.Entry<String, String>> iterator = parameterHelper.toMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            requestParams.addBodyParameter(next.getKey(), next.getValue());
        }
        File logFile = new File(BTNotificationApplication.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator + "FunDoError.log");
        requestParams.addBodyParameter("logFile", logFile);
        httpRequest.setRequestParams(requestParams);
        // The request is sent asynchronously to the base URL from RetrofitFactory; both callbacks
        // only log.
        httpUtils.send(HttpRequest.HttpMethod.POST, RetrofitFactory.getUrl() + "uniapi/log", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d(TAG, "uploadDeviceLog onSuccess=" + responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d(TAG, "uploadDeviceLog onFailure=" + s);
                    }
                }
        );
    }

    //显示loading
    public void showLoadingDialog(String txt) {
        // Reuses an existing dialog and just updates its text, so repeated calls do not stack
        // dialogs. It can be dismissed with Back but not by touching outside.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext(), R.style.Custom_Progress, txt);
        } else {
            mLoadingDialog.setText(txt);
        }
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.xsearch_loading));
    }

    //消除loading显示
    public void dismissLoadingDialog() {
        // Cancels and forgets the dialog so the next show builds a new one; does nothing when no
        // dialog exists.
        if (mLoadingDialog == null)
            return;
        mLoadingDialog.cancel();
        mLoadingDialog = null;
    }

    /**
     * Sends a find-watch request when connected. A tap while a request is still pending only
     * clears the flag. Type 3 watches use the proximity controller plus a text command, every
     * other type gets an L2 frame; either way isGetting stays true until TimeCount ends after 1.5
     * s or a FindWatch event arrives.
     */
    private void findDevice() {
        if (MainService.getDeviceConnectivity(getContext()).state == 2) {
            if (!isGetting) {
                int watchType = SharedPreUtil.getWatchType(getActivity());
                if (watchType == 3) {
                    // The argument to findTargetDevice depends on the find-me status currently
                    // reported by PxpFmStatusRegister.
                    if (PxpFmStatusRegister.getInstance().getFindMeStatus() == 2) {
                        LocalPxpFmpController.findTargetDevice(0);
                    } else {
                        LocalPxpFmpController.findTargetDevice(2);
                    }
                    BluetoothMtkChat.getInstance().sendFindWatchOn();
                    isGetting = true;
                    if (timeCount == null) {
                        timeCount = new TimeCount(TIME_OUT, 1000);
                    }
                    // Calling start on an existing CountDownTimer restarts it from the full
                    // duration.
                    timeCount.start();
                } else {
                    L2Bean bean = new L2Bean();
                    byte[] byteArry = bean.L2Pack((byte) 5, (byte) 80,
                            null);
                    MainService.getInstance().writeToDevice(byteArry, true);
                    isGetting = true;
                    if (timeCount == null) {
                        timeCount = new TimeCount(TIME_OUT, 1000);
                    }
                    timeCount.start();
                }
            } else {
                isGetting = false;
            }
        } else {
            Toast.makeText(getContext(),
                    getString(R.string.not_connected),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies one switch: call notifications start or stop the call service, raise-to-wake is sent
     * in the watch type's own format, and turning GPS interconnect off posts a close event.
     * Whatever the branch, the value is finally stored with the toggle id as key, which
     * restoreStatus and clearItemStatusData read and reset.
     */
    private void sendCommandByToggleButton(String toggleId, boolean isChecked) {
        if ("TB_CALL_NOTIFY".equals(toggleId)) {
            if (isChecked) {
                MainService.getInstance().startCallService();
            } else {
                MainService.getInstance().stopCallService();
            }
        } else if ("TB_SMS_NOTIFY".equals(toggleId)) {
        } else if ("RAISE_BRIGHT".equals(toggleId)) {
            int watchType = SharedPreUtil.getWatchType(
                    BTNotificationApplication.getInstance());
            //伴运三代手表
            if (watchType == 3) {
                // The type 3 command carries all five related switches, so the other four are read
                // from preferences; raise on and the rest off gives "1|0|0|0|0".
                boolean callOpen = SharedPreUtil.getParam(
                                BTNotificationApplication.getInstance(), "USER",
                                "MUTE_INCOMING_CALL", false) ;
                boolean sleepingOpen = SharedPreUtil.getParam(
                                BTNotificationApplication.getInstance(), "USER",
                                "MUTE_ALARM", false) ;
                boolean normalOpen = SharedPreUtil.getParam(
                                BTNotificationApplication.getInstance(), "USER",
                                "MAIN_MENU_PAGE", false) ;
                boolean noDisturbOpen = SharedPreUtil.getParam(
                                BTNotificationApplication.getInstance(), "USER",
                                "ANSWER_CALL", false) ;

                StringBuffer stringBuffer = new StringBuffer();

                stringBuffer.append(isChecked ? "1" : "0").append("|")
                        .append(callOpen ? "1" : "0").append("|")
                        .append(sleepingOpen ? "1" : "0").append("|")
                        .append(normalOpen ? "1" : "0").append("|")
                        .append(noDisturbOpen ? "1" : "0");
                BluetoothMtkChat.getInstance().synRaisingbright(stringBuffer.toString());
            } else if (watchType == 2) {
                // Type 2 watches get three bytes, all 1 when on and all 0 when off.
                byte[] data = new byte[3];
                if (isChecked) {
                    data[0] = 1;
                    data[1] = 1;
                    data[2] = 1;
                } else {
                    data[0] = 0;
                    data[1] = 0;
                    data[2] = 0;
                }

                L2Send.sendNotify((byte) 4, (byte) 74, data);
            }
        } else if ("TB_GPS_INTERCONNECT".equals(toggleId) && !isChecked) {
            EventBus.getDefault().post(new MessageEvent("CLOSE_GPS_INTERCONNECT"));
        }

        SharedPreUtil.setParam(getContext(), "USER", toggleId, isChecked);
    }

    /**
     * Opens the app-notification settings when the notification listener is enabled and Bluetooth
     * passes its check; otherwise asks, in a dialog that cannot be cancelled, to open the system
     * notification-listener settings.
     */
    public void requestNotificationListener() {
        if (NotificationListenerUtils.isEnabled(getApplicationContext())) {
            if (MainService.checkBluetoothStatus()) {
                startActivity(new Intent(getActivity(), AppNotificationActivity.class));
            }
        } else {
            MyDialogUI2 dialog = new MyDialogUI2(getActivity());
            dialog.show();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.notificationlistener_prompt_title);
            dialog.setMessage(R.string.notificationlistener_prompt_content);
            dialog.getTvMessage().setTextSize(16f);
            dialog.getTvMessage().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            dialog.getIvVerDivider().setVisibility(View.GONE);
            dialog.getTvLeft().setText(R.string.cancel);
            dialog.getTvRight().setText(R.string.ok);
            dialog.setMyDialogInterface(new MyDialogUI2.MyDialogInterface() {

                @Override
                public void rightClick(View view) {
                    dialog.dismiss();
                    startActivityForResult(HomeActivity.NOTIFICATION_LISTENER_INTENT,
                            START_ACTIVITY_REQUEST_CODE_NOTIFICATION_LISTENER_SETTINGS);
                }

                @Override
                public void leftClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    //显示"开启无障碍"
    private void showAccessibilitySettingsDialog() {
        // The dialog is created once and reused; it is only reconfigured and shown when not
        // already visible, so repeated calls do not stack it. The left button opens the app's
        // notification page, the right one the system accessibility settings.
        if (enableAccessibilityDialog == null) {
            enableAccessibilityDialog = new MyDialogUI2(getContext());
        }
        if (enableAccessibilityDialog != null && !enableAccessibilityDialog.isShowing()) {
            enableAccessibilityDialog.show();
            enableAccessibilityDialog.setTitle(getString(R.string.sweet_warn));
            enableAccessibilityDialog.setMessage(getString(R.string.necessary_to_open));
            enableAccessibilityDialog.getTvMessage().setTextSize(16f);
            enableAccessibilityDialog.getTvMessage()
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            enableAccessibilityDialog.getTvLeft().setVisibility(View.VISIBLE);
            enableAccessibilityDialog.getIvVerDivider().setVisibility(View.VISIBLE);
            enableAccessibilityDialog.getTvRight().setText(R.string.ok);
            enableAccessibilityDialog.setMyDialogInterface(new MyDialogUI2.MyDialogInterface() {
                @Override
                public void leftClick(View view) {
                    startActivity(new Intent(getContext(), AppNotificationActivity.class));
                }

                @Override
                public void rightClick(View view) {
                    startActivityForResult(
                            new Intent(
                                    Settings.ACTION_ACCESSIBILITY_SETTINGS
                            ),
                            ACTIVITY_REQUEST_CODE_ACCESSIBILITY_SETTINGS
                    );
                }
            });
        }
    }

    /**
     * Confirms before unbinding. On OK the steps run in this order: unlink in MainService, reset
     * the header to its not-bound look, reset the stored switches and firmware remind, then
     * rebuild the rows without restoring toggle state.
     */
    private void showUnbindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sweet_warn);
        builder.setMessage(R.string.issure_unbind_device);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // unbind device
            MainService.unlinkDevice();
            // 恢复初始状态
            showDeviceBoundStatus(null);
            // clear data
            clearItemStatusData();
            // block view
            refreshItems(false, false);
            Toast.makeText(getContext(), R.string.unbind_success, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Puts the stored switches back to their defaults (raise-to-wake, sedentary, drink and GPS
     * off; find-phone and camera notify on) and empties the stored server firmware version.
     */
    private void clearItemStatusData() {
        SharedPreUtil.setParam(getContext(), "USER", "RAISE_BRIGHT", false);
        SharedPreUtil.savePre(getContext(), "USER", "WATCH_ASSISTANT_FIND_PHONE", "1");
        SharedPreUtil.setParam(getContext(), "USER", "TB_CAMERA_NOTIFY", true);

        SharedPreUtil.setParam(getContext(), "USER", "SIT_SWITCH", false);
        SharedPreUtil.setParam(getContext(), "USER", "DRINK_SWITCH", false);
        SharedPreUtil.setParam(getContext(),"USER","TB_GPS_INTERCONNECT",false);

        // clear remind
        SharedPreUtil.setParam(getContext(), "USER", "FW_HAS_SERVER_VERSION", "");
        clearFirmwareRemind();

    }

    private void clearFirmwareRemind() {
        // The sticky remind event is replaced by one with level 0, so a subscriber registering
        // later sees no badge rather than the old level.
        EventBus.getDefault().removeStickyEvent(MessageEvent.OnUpgradeRemindEvent.OnFirmwareEvent.class);
        mIsCanShowBadge = false;
        EventBus.getDefault().postSticky(new MessageEvent.OnUpgradeRemindEvent.OnFirmwareEvent(0));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceEventMainThread(MessageEvent event) {
        if ("device_power".equals(event.getMessage())) {
            DevicePowerBean power = (DevicePowerBean) event.getObject();
        } else if ("update_view".equals(event.getMessage()) || "BLUETOOTH_STATE_ON".equals(event.getMessage())) {
        } else if ("unBond".equals(event.getMessage())) {
        }
    }

    /**
     * The watch answered the find request, so a new one may be sent right away without waiting for
     * TimeCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindWatch(MessageEvent.FindWatch event) {
        isGetting = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventDeviceAdaptiveInfo(MessageEvent.DeviceAdaptiveInfo messageEvent) {
        int deviceConnectionState = MainService.getDeviceConnectState(BTNotificationApplication.getInstance());
        int watch_type = SharedPreUtil.getWatchType(BTNotificationApplication.getInstance());
        if ((deviceConnectionState == 2)
                && (watch_type == 1 || watch_type == 2)) {
            checkForceFirmwareUpgrade(2000);
        }
        refreshItems(true, false);
    }

    /**
     * Sticky, so the latest connectivity state is applied as soon as the fragment registers. The
     * header is always updated first; everything else is skipped while a DFU-mode device is
     * connected.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceConnectivity(MessageEvent.DeviceConnectivity deviceConnectivity) {
        showDeviceBoundStatus(deviceConnectivity);
        int state = deviceConnectivity.state;

        //当设备处于Dfu状态直接返回，不进行其他设备状态状态
        if(deviceConnectivity.unfinishedDfuModeLeDevice!=null && deviceConnectivity.state == 2){
            return;
        }

        BluetoothLeDevice unfinishedDfuModeLeDevice = deviceConnectivity.unfinishedDfuModeLeDevice;
        // Without a bound device the sync icon stops spinning and can be tapped, and the rows are
        // rebuilt without restoring toggle states.
        if (!deviceConnectivity.bounded) {
            dataSynchronizationIconLayout.setClickable(true);
            dataSynchronizationIcon.clearAnimation();
            refreshItems(false, false);
        } else {
            switch (deviceConnectivity.state) {
                // Connected: pending connect-related callbacks and the connecting dialog are
                // dropped.
                case 2:
                    //绑定 + 连接
                    mHandler.removeCallbacks(disconnectedRunnable);
                    mHandler.removeCallbacks(connectingRunnable);
                    dismissLoadingDialog();
                    mHandler.removeCallbacks(mFailConnectRunnable);

                    break;
                // Disconnected: a pending eSIM wait is abandoned with a message, the connecting
                // dialog closes, the firmware badge is refreshed and the sync icon stops spinning;
                // state 1 changes nothing here.
                case 0:
                    if (isESIMProgressShowing()) {
                        dismissESIMProgress();
                        Toast.makeText(getContext(), R.string.esim_device_disconnected, Toast.LENGTH_SHORT).show();
                    }
                    //绑定 + 断开连接
                    dismissLoadingDialog();
                    mHandler.removeCallbacks(mFailConnectRunnable);
                    refreshItemRedPointStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE),
                            -1, canShowNewFirmwareRedBadge(), true);
                    dataSynchronizationIconLayout.setClickable(true);
                    dataSynchronizationIcon.clearAnimation();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceSyncSettingMainThread(MessageEvent.SyncSettingEvent event) {
        refreshItems(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceGestureEventMainThread(MessageEvent.GestureEvent event) {
        restoreStatus(true, false);
    }

    /**
     * Shows the version as the firmware row's reminder whenever firmware info is posted, including
     * the one already stored at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceFirmwareInfo(MessageEvent.DeviceFirmwareInfo deviceFirmwareInfo) {
        Log.i(TAG, "onDeviceFirmwareInfo");
        showFirmwareVersionInfo(deviceFirmwareInfo.version, true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSyncStatus(MessageEvent.DataSync.SyncStatus syncStatus) {
        // Spins the icon only while a sync runs and the device is connected, and makes it
        // unclickable meanwhile so a second sync cannot be started; the animation checks avoid
        // restarting a spin already in progress.
        if (syncStatus.inSyncing() && MainService.isDeviceConnected(BTNotificationApplication.getInstance())) { // 数据正在同步中
            if (dataSynchronizationIcon.getAnimation() == null) {
                dataSynchronizationIconLayout.setClickable(false);
                if (dataSynchronizationIcon.getAnimation() == null ) {
                    dataSynchronizationIcon.startAnimation(operatingAnim); // 图标旋转动画, 只有在数据同步的时候才旋转
                }
            }
        } else {    //同步结束或是已断开设备
            dataSynchronizationIconLayout.setClickable(true);
            dataSynchronizationIcon.clearAnimation();
        }
    }

    /**
     * Starts a block-wise contact sync: stores the list, resets the block index, opens a progress
     * dialog with a cancel listener if none is open, and sends the first block at once. Each later
     * block goes out when a SyncConstants.Response event arrives. An empty list ends here without
     * a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncConstantsStart(MessageEvent.SyncConstants.Start start) {
        contactsSyncList = start.contacts;
        contactsSyncBlockIdx = 0;
        if (contactsSyncList.isEmpty()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), R.style.Custom_Progress,
                    getString(R.string.userdata_synchronize));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.e(TAG, "loading cancel");
                    // Clearing the list makes the next Response build an empty payload, and with
                    // the dialog gone that Response does nothing, which stops the sync.
                    contactsSyncList.clear();
                    contactsSyncBlockIdx = 0;
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            });
            loadingDialog.show();
        }

        onSyncConstantsResponse(new MessageEvent.SyncConstants.Response());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncConstantsResponse(MessageEvent.SyncConstants.Response response) {
        // Sends the block at contactsSyncBlockIdx as an L2 frame and advances the index; once the
        // payload is empty every contact has been sent, and the dialog shows success and is closed
        // by MSG_SYNC_CONTACTS_END 1 s later.
        String contactsPayload = makeSyncContactsPayload(contactsSyncList, contactsSyncBlockIdx);
        if (!TextUtils.isEmpty(contactsPayload)) {
            L2Bean l2Bean = new L2Bean();
            byte[] bytes = l2Bean.L2Pack((byte) 4, (byte) 75, contactsPayload.getBytes());
            MainService.getInstance().writeToDevice(bytes, false);
            if (loadingDialog != null) {
                // Percentage of contacts sent before this block. With 25 contacts: block 0 shows
                // 0%, block 1 shows min(10, 25) * 100 / 25 = 40%, block 2 shows 80%, and block 3
                // starts at 30 >= 25, so success is shown instead. size is never 0 here, because
                // an empty list gives an empty payload.
                int fx = Math.min(contactsSyncSizeOfBlock * (contactsSyncBlockIdx), contactsSyncList.size()) * 100 / contactsSyncList.size();
                loadingDialog.setText(getString(R.string.constants_load) + fx + "%");
            }
            contactsSyncBlockIdx++;
        } else {
            if (loadingDialog != null) {
                loadingDialog.setText(getString(R.string.userdata_synchronize_success));
                Message msg = new Message();
                msg.what = MSG_SYNC_CONTACTS_END;
                mHandler.sendMessageDelayed(msg, contactsSyncList.isEmpty() ? 0 : 1 * 1000);
            }
        }
    }

    /**
     * Updates the temperature-setting row's reminder with the current interval text after the
     * monitoring configuration changes, redrawing only if the text changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBodyTemperatureMonitoringConf(MessageEvent.BodyTemperature.MonitoringConf event) {
        refreshItemReminder(DevicePageItemBean.get(DevicePageItemBean.Tag.TEMPERATURE_CHECK_SETTING), -1,
                getAutoTemperatureCheckInterval(), true);
    }


    /**
     * Sticky: the remind level decides the firmware badge, with level 1 or above showing it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFirmwareUpgradeRemind(final MessageEvent.OnUpgradeRemindEvent.OnFirmwareEvent remindEvent) {
        if (remindEvent != null) {
            mIsCanShowBadge = remindEvent.remindLevel >= 1;
            refreshItemRedPointStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE),
                    -1, mIsCanShowBadge, true);
        }
    }

    //在手表本地改变显示状态后这里需要接受事件来调整按钮状态
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSyncRaiseBright(final MessageEvent.SyncSettingEvent.OnRaiseBright remindEvent){
        // Applies the watch's raise-to-wake status to the toggle, then removes the sticky event so
        // it is not applied again at the next registration.
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.RAISE_HAND_SCREEN),
                -1, remindEvent.status, true);
        EventBus.getDefault().removeStickyEvent(MessageEvent.SyncSettingEvent.OnRaiseBright.class);
    }

    /**
     * Joins the block's contacts as name|number entries separated by ^, so two contacts give
     * "A|1^B|2". Returns an empty string once start passes the end of the list, which is how the
     * caller knows the sync is finished. A null name is appended as the text "null" by
     * StringBuilder.
     */
    private String makeSyncContactsPayload(List<PhoneCard> datas, int blockIdx) {
        int start = blockIdx * (contactsSyncSizeOfBlock);
        int end;
        StringBuilder payloadSb = new StringBuilder();
        String split = "";
        if (start >= datas.size()) {
            return "";
        }
        end = Math.min(
                start + (contactsSyncSizeOfBlock),
                datas.size());
        PhoneCard phoneCard;
        for (int i = start; i < end; ++i) {
            phoneCard = datas.get(i);
            payloadSb.append(split).append(phoneCard.name).append("|").append(phoneCard.number);
            split = "^";
        }
        return payloadSb.toString();
    }

    /**
     * Rebuilds the rows. With a bound device and synced watch info, each optional row is added or
     * removed by its MainService flag; otherwise a default list is chosen by watch type, which is
     * -1 when nothing is bound. With restoreStatus set, saved toggles and reminders are applied
     * before the adapter receives the new list.
     */
    private void refreshItems(boolean restoreStatus, boolean initDataSync) {
        boolean alreadyBoundDevice = SharedPreUtil.alreadyBoundDevice(getContext());
        int watchType = alreadyBoundDevice ? SharedPreUtil.getWatchType(getContext()) : -1;

        // The conditional operator binds more loosely than ||, so this reads (type 3 or type 1) ?
        // CAMEAR : (CAMEAR && SHOW_CAMERA): type 1 and 3 watches need only the camera flag, other
        // types also need SHOW_CAMERA.
        boolean cameraFeature = watchType == 3 ||
                watchType == 1 ? MainService.CAMEAR : (MainService.CAMEAR && MainService.SHOW_CAMERA);
        // 判断有没有绑定/切换配置有没有相关功能项(前提是已完成一次下载联网配置)
        if (alreadyBoundDevice && MainService.ISSYNWATCHINFO) {
            // 伴运三代手表区分 测试和正式版手表
            boolean isTest = watchType == 3 ? true :
                    "1".equals(SharedPreUtil.getParam(mContext,
                            "name_test", "key_is_test", ""));
            // The find-device row is always present for type 3 watches; for other types it needs
            // the stored test flag to be "1".
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.FIND_DEVICE,
                    isTest);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.FIRMWARE_UPDATE,
                    MainService.FIRMWARE_SUPPORT);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.HEART_CHECK,
                    MainService.AUTO_HEART);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.TEMPERATURE_CHECK_SETTING,
                    MainService.BODYTEMPERATURE);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.ECG, MainService.ECG);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap,DevicePageItemBean.Tag.TEMPERATURE_CHECK,
                    false);

            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.MESSAGE_NOTIFY,
                    MainService.MESSAGE_PUSH);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.SIT_NOTIFY,
                    MainService.SEDENTARY_CLOCK);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.DRINK_NOTIFY,
                    MainService.WATER_CLOCK);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.ALARM_CLOCK,
                    MainService.ALARM_CLOCK);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.NOT_DISTURB,
                    MainService.FAZE_MODE);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.BLUETOOTH_PHONE,
                    false);// 屏蔽蓝牙电话
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.CAMERA,
                    cameraFeature);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.RAISE_HAND_SCREEN,
                    MainService.GESTURE_CONTROL);
            DevicePageItemBean.removeFromMap(mItemMap, DevicePageItemBean.Tag.WEIXIN_SPORT); // 屏蔽微信运动项

            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.REMIND_MOE,
                    MainService.REMIND_MODE);
            // Unit settings are present whatever the flags.
            DevicePageItemBean.putToMap(mItemMap, DevicePageItemBean.Tag.UNIT_SETTING); // 单位切换
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.POINTER_CALIBRATION,
                    MainService.POINTER_CALIBRATION); //针状指针校准
            // The custom-dial flag always adds the dial row; otherwise the general dial flag adds
            // it only for type 1 and 2 watches, and without either flag it is removed.
            if (MainService.CUSTOM_CLOCK_DIAL_PUSH) {
                DevicePageItemBean.putToMap(mItemMap, DevicePageItemBean.Tag.DIAL_PUSH); // 表盘推送
            } else if (MainService.DIAL_PUSH) {
                // 当前配置项是否支持表盘推送，仅支持待确定的平台
                if (watchType == 1 ||
                        watchType == 2) {
                    DevicePageItemBean.putToMap(mItemMap, DevicePageItemBean.Tag.DIAL_PUSH); // 表盘推送
                } else {
                    DevicePageItemBean.removeFromMap(mItemMap, DevicePageItemBean.Tag.DIAL_PUSH); // 屏蔽表盘推送
                }
            } else {
                DevicePageItemBean.removeFromMap(mItemMap, DevicePageItemBean.Tag.DIAL_PUSH); // 屏蔽表盘推送
            }
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.SOS_CALL,
                    MainService.SOS_CALL);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.ASSIT_INPUT,
                    MainService.ASSISTANT_INPUT); //辅助输入
            //电子发票，现只支持中文
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.ELEC_INVOICE,
                    (MainService.FAPIAO && (Utils.getLanguage().equals("zh")
                            || Utils.getLanguage().equals("hk") || Utils.getLanguage().equals("tw"))));
            //二维码，现只支持中文
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.QR_CODE,
                    (MainService.SHOUKUANEWM && (Utils.getLanguage().equals("zh")
                            || Utils.getLanguage().equals("hk") || Utils.getLanguage().equals("tw"))));
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.SYNC_CONTACTS,
                    MainService.CONSTANTS);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.COMMON_CONTACTS,
                    MainService.SYNCFREQUENTLYUSEDCONTACTS);
            DevicePageItemBean.putOrRemoveAtMap(mItemMap, DevicePageItemBean.Tag.eSIM,
                    MainService.ESIM_2);
            //gps互联
            DevicePageItemBean.putOrRemoveAtMap(mItemMap,DevicePageItemBean.Tag.GPS_INTERCONNECT,
                    MainService.GPSINTERCONNECTION);
            // Edits above only touch the map, so the list is regenerated before it goes to the
            // adapter.
            mItemList = DevicePageItemBean.convMapToList(mItemMap);//转换为list

            refreshFirmwareVersionInfo(false); //刷新物理版本显示
            if (restoreStatus) this.restoreStatus(false, initDataSync);
        } else { // 没有绑定或是没有从配置文件获取到功能项
            // Type 1, 2 and 3 watches each have their own default list, others get the general
            // one; the map is then rebuilt from the chosen list so the two stay in step.
            if (watchType == 1) {
                mItemList = DevicePageItemBean.getDefaultListForWatch1();
                if (restoreStatus) this.restoreStatus(false, initDataSync);
            } else if (watchType == 2) {
                mItemList = DevicePageItemBean.getDefaultListForWatch2();
                refreshFirmwareVersionInfo(false); //刷新物理版本显示
                if (restoreStatus) this.restoreStatus(false, initDataSync);
            } else if (watchType == 3) {
                mItemList = DevicePageItemBean.getDefaultListForWatch3();
                if (restoreStatus) this.restoreStatus(false, initDataSync);
            } else {
                // 显示默认菜单配置
                mItemList = DevicePageItemBean.getDefaultList();
                if (restoreStatus) this.restoreStatus(false, initDataSync);
            }
            mItemMap = DevicePageItemBean.convListToMap(mItemList);//转换为Map
        }

        // 根据watchType, 更新相机这一项
        DevicePageItemBean cameraBean = DevicePageItemBean.get(DevicePageItemBean.Tag.CAMERA);
        // The camera row is a switch on type 1 watches, where it turns camera notification on or
        // off, and a row with an arrow on other types, where a tap takes a picture remotely.
        if (cameraBean != null) {
            if (watchType == 1) {
                cameraBean.isShowToggle = true;
                cameraBean.isShowMoreIndicateArrow = false;
            } else {
                cameraBean.isShowToggle = false;
                cameraBean.isShowMoreIndicateArrow = true;
            }
        }


        // setData is what redraws the rows, since restoreStatus ran with updateView false.
        mFunctionsAdapter.setData(mItemList);
    }

    /**
     * Null, or not bound with no unfinished DFU device, shows the not-bound header: address,
     * status and sync button are hidden and the bind toggle is off.
     */
    private void showDeviceBoundStatus(MessageEvent.DeviceConnectivity deviceConnectivity) {
        if (deviceConnectivity == null || (!deviceConnectivity.bounded && deviceConnectivity.unfinishedDfuModeLeDevice == null)) {
            deviceNameTextView.setText(R.string.device_not_bound);
            // hide
            deviceAddressTextView.setVisibility(View.INVISIBLE);
            deviceConnectionStatusTextView.setVisibility(View.INVISIBLE);
            deviceBindOrUnbindButton.setChecked(false);
            if (dataSynchronizationView.getVisibility() == View.VISIBLE) {
                dataSynchronizationIcon.clearAnimation();
                dataSynchronizationView.setVisibility(View.INVISIBLE);
            }
        } else {
            String deviceAddress = deviceConnectivity.getAddress();
            String deviceName = deviceConnectivity.getName2();
            // 连上dfu之后，改用dfu的name显示
            if (deviceConnectivity.state == 2 && deviceConnectivity.unfinishedDfuModeLeDevice != null) {
                deviceAddress = deviceConnectivity.unfinishedDfuModeLeDevice.getAddress();
                String dfuModeDeviceName = deviceConnectivity.unfinishedDfuModeLeDevice.getName();
                if (!TextUtils.isEmpty(dfuModeDeviceName) && !deviceName.equals(dfuModeDeviceName)) {
                    deviceName = deviceName + "(" + dfuModeDeviceName + ")";
                } else {
                    deviceName = deviceName + "(DFU)";
                }
            }
            deviceAddressTextView.setText(deviceAddress);
            deviceAddressTextView.setVisibility(View.VISIBLE);
            deviceNameTextView.setText(deviceName);
            // States 2, 0 and 1 map to connected, not connected and connecting; any other value
            // leaves the previous text.
            switch (deviceConnectivity.state) {
                case 2:
                    deviceConnectionStatusTextView.setText(R.string.connected);
                    break;
                case 0:
                    deviceConnectionStatusTextView.setText(R.string.ble_not_connected);
                    break;
                case 1:
                    deviceConnectionStatusTextView.setText(R.string.bluetooth_connecting);
                    break;
            }
            deviceConnectionStatusTextView.setVisibility(View.VISIBLE);
            deviceBindOrUnbindButton.setChecked(deviceConnectivity.bounded);
            // The sync button appears only for a bound device that is connected normally, not
            // while a DFU-mode device is involved.
            if (deviceConnectivity.bounded && deviceConnectivity.state == 2 && deviceConnectivity.unfinishedDfuModeLeDevice == null) {
                if (dataSynchronizationView.getVisibility() != View.VISIBLE) {
                    dataSynchronizationView.setVisibility(View.VISIBLE);
                }
            } else {
                if (dataSynchronizationView.getVisibility() == View.VISIBLE) {
                    dataSynchronizationIcon.clearAnimation();
                    dataSynchronizationView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Needs READ_CONTACTS, then asks for confirmation; if the watch is connected on OK, the
     * contacts are read on a new thread and handed to the block-wise sync through a Start event. A
     * refused permission shows the need-permission prompt.
     */
    public void SynchronizeContacts(final Context context) {
        if (mRxPermissions == null) return;
        String[] permissionRequest = new String[]{Manifest.permission.READ_CONTACTS};
        requestPermissions(permissionRequest, granted -> {
            if (granted != null && granted) {
                StringBuffer Contactsname = new StringBuffer();
                Contactsname.append(R.string.no_or_update);

                AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
                localBuilder.setTitle(R.string.data_synchronization);
                localBuilder.setMessage(R.string.sync_contacts);
                localBuilder
                        .setPositiveButton(
                                R.string.ok,
                                (dialog, which) -> {
                                    // 同步通讯录到手环
                                    if(MainService.getInstance().getDeviceConnectivity().state != 2){
                                        Toast.makeText(
                                                context,
                                                context.getString(R.string.contacts_synchronization_failed),Toast.LENGTH_SHORT
                                        ).show();
                                        return;
                                    }
                                    // The provider query runs off the main thread; EventBus then
                                    // delivers Start on the main thread because its subscriber
                                    // uses ThreadMode.MAIN.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // 在子线程读取联系人，再交给分块同步
                                            List<PhoneCard> contacts = getPhoneContacts(context);
                                            EventBus.getDefault().post(new MessageEvent.SyncConstants.Start(contacts));
                                        }
                                    }.start();
                                }
                        )
                        .setNegativeButton(R.string.cancel,
                                (dialog, which) -> dialog.dismiss()).create();
                localBuilder.show();
            } else {
                PermissionUtils.showNeedPermission(this, ACTIVITY_REQUEST_CODE_request_permission, permissionRequest);
            }
        });
    }

    //获取手机联系人
    public static List<PhoneCard> getPhoneContacts(Context context) {
        List<PhoneCard> list = new ArrayList<>();
        Cursor phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            try {
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    //当手机号码为空或者为空字段跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber)) continue;
                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    Log.e("phoneNumber", contactName + "====" + phoneNumber);
                    list.add(new PhoneCard(contactName, phoneNumber.replace(" ", "")));
                }
            } finally {
                phoneCursor.close();
            }
        }
        return list;
    }

    //获取SIM联系人
    public static List<PhoneCard> getSIMContacts(Context context) {
        List<PhoneCard> list = new ArrayList<>();

        // 读取SIM卡手机号,有两种可能:content://icc/adn与content://icc/sdn两种
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = context.getContentResolver().query(uri, PHONES_PROJECTION, null, null,
                null);
        if (phoneCursor != null) {
            try {
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX); //得到手机号码
                    if (TextUtils.isEmpty(phoneNumber)) continue; //当手机号码为空或者为空字段跳过当前循环
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX); //得到联系人名称

                    //Sim卡中没有联系人头像
                    list.add(new PhoneCard(contactName, phoneNumber.replace(" ", "")));
                }
            } finally {
                phoneCursor.close();
            }
        }
        return list;
    }

    /* 强制固件升级相关 */
    private Runnable mForceFirmwareUpgradeIfNecessaryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }
            MessageEvent.DeviceConnectivity deviceConnectivity = MainService.getDeviceConnectivity(context);

            // 设备未绑定或未连接，不做处理
            if (!deviceConnectivity.bounded || deviceConnectivity.leDevice == null || deviceConnectivity.state != 2) {
                return;
            }

            MessageEvent.DeviceFirmwareInfo deviceFirmwareInfo = EventBus.getDefault().getStickyEvent(MessageEvent.DeviceFirmwareInfo.class);
            if (deviceFirmwareInfo == null || !deviceFirmwareInfo.isValid() || deviceFirmwareInfo.braceletType == -1 || TextUtils.isEmpty(deviceFirmwareInfo.version)) {
                return;
            }

            // A platform not in the map gives null and stops at the next check.
            String leastForceUpgradeVersion = sForceFirmwareUpgradeMap.get(deviceFirmwareInfo.platformCode);

            if (TextUtils.isEmpty(leastForceUpgradeVersion)) {
                return;
            }

            if (TextUtils.isEmpty(deviceFirmwareInfo.version)) {
                return;
            }
            // versionCompare returns 0 only for strings equal apart from letter case, so only a
            // device reporting exactly the listed version is sent to the update.
            if (versionCompare(deviceFirmwareInfo.version, leastForceUpgradeVersion) != 0) {
                return;
            }
            if (!NetWorkUtils.isNetConnected(BTNotificationApplication.getInstance())) {
                return;
            }

            firmwareUpdate();
            return;
        }
    };

    /**
     * Removing before posting means several calls within the delay collapse into one check, run
     * the delay after the last call.
     */
    private void checkForceFirmwareUpgrade(long delay) {
        mHandler.removeCallbacks(mForceFirmwareUpgradeIfNecessaryRunnable);
        mHandler.postDelayed(mForceFirmwareUpgradeIfNecessaryRunnable, delay);
    }

    private void cancelCheckForceFirmwareUpgrade() {
        mHandler.removeCallbacks(mForceFirmwareUpgradeIfNecessaryRunnable);
    }

    /**
     * Null-aware, case-insensitive string comparison: both null give 0, a null first gives -1, a
     * null second gives 1; otherwise the lower-cased strings are compared with compareTo, so
     * "V1.1.8" and "v1.1.8" give 0.
     */
    private int versionCompare(String str1, String str2) {
        if (str1 == null) {
            return str2 == null ? 0 : -1;
        }
        if (str2 == null) {
            return 1;
        }
        str1 = str1.toLowerCase();
        str2 = str2.toLowerCase();
        return str1.compareTo(str2);
    }

    // 设置固定版本更新红点
    private void refreshItemRedPointStatus(DevicePageItemBean devicePageItemBean, int idx, boolean showRedPoint, boolean updateView) {
        // Like the toggle and reminder helpers below, this updates one bean and notifies the
        // adapter only when the value really changed and updateView is true, so batches can pass
        // false and redraw once at the end. A null bean, a row that is not present, is ignored.
        if (devicePageItemBean != null) {
            boolean isChange = devicePageItemBean.isShowRedBadge != showRedPoint;
            devicePageItemBean.isShowRedBadge = showRedPoint;
            if (isChange && updateView) {
                adapterNotifyDataSetChanged(idx);
            }
        }
    }

    private void refreshItemToggleStatus(DevicePageItemBean devicePageItemBean, int idx, boolean isChecked, boolean updateView) {
        if (devicePageItemBean != null) {
            boolean isChange = devicePageItemBean.isToggleChecked != isChecked;
            devicePageItemBean.isToggleChecked = isChecked;
            if (isChange && updateView) {
                adapterNotifyDataSetChanged(idx);
            }
        }
    }

    private void refreshItemReminder(DevicePageItemBean devicePageItemBean, int idx, String reminder, boolean updateView) {
        if (devicePageItemBean != null) {
            // Compares with the old text before replacing it, so an unchanged reminder causes no
            // redraw.
            boolean isChange = !devicePageItemBean.getReminderString(getActivity()).equals(reminder);
            devicePageItemBean.setReminderString(reminder);
            if (isChange && updateView) {
                adapterNotifyDataSetChanged(idx);
            }
        }
    }

    // idx < 0 时刷新整个列表
    private void adapterNotifyDataSetChanged(int idx) {
        // Every caller here passes -1 except the camera row click, which passes the row's
        // position.
        if (idx >= 0) {
            mFunctionsAdapter.notifyItemChanged(idx);
        } else {
            mFunctionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the sticky firmware info when present; without it the firmware row's reminder and badge
     * are cleared.
     */
    private void refreshFirmwareVersionInfo(boolean updateView) {
        MessageEvent.DeviceFirmwareInfo deviceFirmwareInfo = EventBus.getDefault()
                .getStickyEvent(MessageEvent.DeviceFirmwareInfo.class);
        if (deviceFirmwareInfo == null) {
            hideFirmwareVersionInfo(updateView);
        } else {
            showFirmwareVersionInfo(deviceFirmwareInfo.version, updateView);
        }
    }

    private void showFirmwareVersionInfo(String version, boolean updateView) {
        if (version == null) {
            version = "";
        }
        // 从右到左的语言前面加上 RLM 标记
        String reminder = !version.isEmpty() && (Utils.getLanguage().contains("ar") || Utils.getLanguage().contains("iw"))
                ? "\u200f" + version : version;
        refreshItemReminder(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE), -1, reminder, false);
        refreshItemRedPointStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE), -1,
                canShowNewFirmwareRedBadge(), updateView);
    }

    private boolean canShowNewFirmwareRedBadge() {
        return mIsCanShowBadge;
    }

    private void hideFirmwareVersionInfo(boolean updateView) {
        refreshItemReminder(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE), -1, "", false);
        refreshItemRedPointStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE), -1, false, updateView);
    }

    /**
     * Applies saved preferences to the rows without redrawing, except that the last call may
     * redraw when updateView is set and its own value changed. The camera toggle follows whether
     * camera notification is usable, not the stored TB_CAMERA_NOTIFY. With initDataSync the saved
     * values are also pushed to the connected watch.
     */
    private void restoreStatus(boolean updateView, boolean initDataSync) {
        boolean callNotify = SharedPreUtil.getParam(getContext(), "USER", "TB_CALL_NOTIFY", true);
        boolean smsNotify = SharedPreUtil.getParam(getContext(), "USER", "TB_SMS_NOTIFY", true);
        boolean raiseBright = SharedPreUtil.getParam(getContext(), "USER", "RAISE_BRIGHT", false);
        // Find-phone is stored as the string "1" or "0", unlike the boolean switches; the default
        // "1" means on.
        boolean findPhone = "1".equals(SharedPreUtil.getParam(getContext(), "USER", "WATCH_ASSISTANT_FIND_PHONE", "1"));
        boolean cameraNotify = SharedPreUtil.getParam(getContext(), "USER", "TB_CAMERA_NOTIFY", true);
        boolean cameraNotifyUsable = ImageCameraUtils.isNotifyUsable(getContext());
        boolean sitSwitch = SharedPreUtil.getParam(BTNotificationApplication.getInstance(), "USER", "SIT_SWITCH", false);
        boolean drinkSwitch = SharedPreUtil.getParam(BTNotificationApplication.getInstance(), "USER", "DRINK_SWITCH", false);
        boolean gpsInterconnect = SharedPreUtil.getParam(BTNotificationApplication.getInstance(), "USER",
                "TB_GPS_INTERCONNECT", false);
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.FIND_PHONE), -1, findPhone, false);
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.CAMERA), -1, cameraNotifyUsable, false);
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.SIT_NOTIFY), -1, sitSwitch, false);
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.DRINK_NOTIFY), -1, drinkSwitch, false);
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.GPS_INTERCONNECT), -1, gpsInterconnect,
                false);
        refreshItemReminder(DevicePageItemBean.get(DevicePageItemBean.Tag.HEART_CHECK), -1, getAutoHearCheckInterval(),
                false);
        refreshItemReminder(DevicePageItemBean.get(DevicePageItemBean.Tag.TEMPERATURE_CHECK_SETTING), -1,
                getAutoTemperatureCheckInterval(), false);
        refreshItemReminder(DevicePageItemBean.get(DevicePageItemBean.Tag.NOT_DISTURB), -1, getNotDisturbTimeRange(),
                false);
        refreshItemRedPointStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.FIRMWARE_UPDATE), -1,
                canShowNewFirmwareRedBadge(), false);
        refreshItemToggleStatus(DevicePageItemBean.get(DevicePageItemBean.Tag.RAISE_HAND_SCREEN), -1, raiseBright,
                updateView);
        if (initDataSync) {
            sendInitCommand(callNotify, smsNotify, raiseBright, findPhone, cameraNotify, sitSwitch, drinkSwitch);
        }
    }

    /**
     * Reminder text for heart monitoring: the frequency (default 10) followed by the heart_minute
     * string when enabled, and empty when disabled so the row hides its reminder.
     */
    private String getAutoHearCheckInterval() {
        boolean heartSwitch = SharedPreUtil.getParam(getApplicationContext(), "USER", "HEART_SWITCH", false);
        int frequency = SharedPreUtil.getParam(getApplicationContext(), "USER", "HEART_FREQUENCY", 10);
        return heartSwitch ? frequency + " " + getResources().getString(R.string.heart_minute) : "";
    }

    /**
     * Same rule for temperature, defaulting to 20 with the English word "minutes", e.g. "20
     * minutes".
     */
    private String getAutoTemperatureCheckInterval() {
        boolean temperatureSwitch = SharedPreUtil.getParam(getApplicationContext(), "USER", "TEMPERATURE_SWITCH", false);
        int frequency = SharedPreUtil.getParam(getApplicationContext(), "USER", "TEMPERATURE_FREQUENCY", 20);
        return temperatureSwitch ? frequency + " minutes" : "";
    }

    /**
     * Do-not-disturb window as "HH:mm~HH:mm", defaulting to 22:00 to 08:00; start 22:0 and stop
     * 8:30 give "22:00~08:30".
     */
    private String getNotDisturbTimeRange() {
        int startHour = SharedPreUtil.getParam(getContext(), "USER", "NO_START_TIME", 22);
        int startMinute = SharedPreUtil.getParam(getContext(), "USER", "NO_START_TIME_MIN", 0);
        int stopHour = SharedPreUtil.getParam(getContext(), "USER", "NO_STOP_TIME", 8);
        int stopMinute = SharedPreUtil.getParam(getContext(), "USER", "NO_STOP_TIME_MIN", 0);
        return String.format(Locale.ENGLISH, "%02d:%02d~%02d:%02d", startHour, startMinute, stopHour, stopMinute);
    }

    /**
     * Pushes saved switches to the watch in a fixed order; each sender checks the connection and
     * its own feature flag, so unsupported ones are skipped.
     */
    private void sendInitCommand(boolean callNotify, boolean smsNotify, boolean raiseBright, boolean findPhone,
                                 boolean cameraNotify, boolean sitNotify, boolean drinkNotify) {
        sendCommandCallNotify(callNotify);
        sendCommandSmsNotify(smsNotify);
        sendCommandRaiseHandScreen(raiseBright);
        sendCommandCamera(cameraNotify);
        sendCommandSitNotify(sitNotify);
        sendCommandDrinkNotify(drinkNotify);
    }

    /**
     * Call notifications are never sent this way to type 3 watches.
     */
    private void sendCommandCallNotify(boolean isChecked) {
        int watchType = SharedPreUtil.getWatchType(getActivity());
        if (MainService.getInstance().getDeviceConnectivity().state == 2 && MainService.MESSAGE_PUSH && watchType != 3) {
            sendCommandByToggleButton("TB_CALL_NOTIFY", isChecked);
        }
    }

    private void sendCommandSmsNotify(boolean isChecked) {
        if (MainService.getInstance().getDeviceConnectivity().state == 2 && MainService.SMS_NOTIFICATION) {
            sendCommandByToggleButton("TB_SMS_NOTIFY", isChecked);
        }
    }

    private void sendCommandRaiseHandScreen(boolean isChecked) {
        if (MainService.getInstance().getDeviceConnectivity().state == 2 && MainService.GESTURE_CONTROL) {
            sendCommandByToggleButton("RAISE_BRIGHT", isChecked);
        }
    }

    /**
     * The camera switch is only sent for type 1 and 3 watches.
     */
    private void sendCommandCamera(boolean isChecked) {
        if (MainService.getInstance().getDeviceConnectivity().state == 2 && MainService.CAMEAR) {
            int watchType = SharedPreUtil.getWatchType(getActivity());
            if (watchType == 3 || watchType == 1) {
                sendCommandByToggleButton("TB_CAMERA_NOTIFY", isChecked);
            }
        }
    }

    private void sendCommandFindPhone(boolean isChecked) {
        if (MainService.getInstance().getDeviceConnectivity().state == 2) {
            sendCommandByToggleButton("WATCH_ASSISTANT_FIND_PHONE", isChecked);
        }
    }

    private void sendCommandDrinkNotify(boolean isChecked) {
        if (MainService.getInstance().getDeviceConnectivity().state == 2 && MainService.WATER_CLOCK) {
            waterRemindSaveAndSend(isChecked);
        }
    }

    private void sendCommandSitNotify(boolean isChecked) {
        if (MainService.getInstance().getDeviceConnectivity().state == 2 && MainService.SEDENTARY_CLOCK) {
            sitRemindSaveAndSend(isChecked);
        }
    }

    /**
     * Only after inflation: rebuilds the rows and, if the device is connected, schedules the
     * forced-firmware check 2 s later.
     */
    private void resumeRefresh(boolean restoreStatus, boolean initDataSync) {
        if (isInit) {
            refreshItems(restoreStatus, initDataSync);
            if (MainService.getDeviceConnectivity(BTNotificationApplication.getInstance()).state == 2) {
                checkForceFirmwareUpgrade(2000);
            }
        }
    }

    //处理mFunctionsAdapter中item中的toggle点击事件 （包括设备提醒中的抬腕亮屏）
    private final View.OnClickListener mOnItemToggleButtonOnClickListener = view -> {
        if (view instanceof ToggleButton) {
            ToggleButton tb = (ToggleButton) view;
            DevicePageItemBean info = (DevicePageItemBean) view.getTag();
            info.isToggleChecked = !info.isToggleChecked; //状态取反
            boolean newChecked = tb.isChecked();
            switch (info.tag) {
                case CAMERA:
                    if (!MainService.checkBluetoothStatus()) {
                        // setChecked does not fire this click listener again, so reverting here
                        // causes no second pass.
                        tb.setChecked(!tb.isChecked());
                        info.isToggleChecked = tb.isChecked();
                        return;
                    }
                    // Turning the camera on waits for the permissions; a denial turns the toggle
                    // back off and stores false.
                    if (newChecked) {
                        String[] permissions = ImageCameraUtils.requiredPermissions(getContext());
                        requestPermissions(permissions, granted -> {
                            if (granted != null && granted) {
                                sendCommandByToggleButton("TB_CAMERA_NOTIFY", true);
                            } else {
                                PermissionUtils.showNeedPermission(this, ACTIVITY_REQUEST_CODE_request_permission, permissions);
                                tb.setChecked(false);
                                info.isToggleChecked = false;
                                sendCommandByToggleButton("TB_CAMERA_NOTIFY", false);
                            }
                        });

                    } else {
                        sendCommandByToggleButton("TB_CAMERA_NOTIFY", false);
                    }
                    break;
                case FIND_PHONE:
                    if (!MainService.checkBluetoothStatus()) {
                        tb.setChecked(!tb.isChecked());
                        info.isToggleChecked = tb.isChecked();
                        return;
                    }
                    // Find-phone only stores "1" or "0"; nothing is sent from here.
                    if (newChecked) {
                        SharedPreUtil.savePre(getContext(), "USER", "WATCH_ASSISTANT_FIND_PHONE", "1");
                    } else {
                        SharedPreUtil.savePre(getContext(), "USER", "WATCH_ASSISTANT_FIND_PHONE", "0");
                    }
                    break;
                case DRINK_NOTIFY:
                    if (!MainService.checkBluetoothStatus()) {
                        tb.setChecked(!tb.isChecked());
                        info.isToggleChecked = tb.isChecked();
                        return;
                    }
                    waterRemindSaveAndSend(newChecked);
                    break;
                case SIT_NOTIFY:
                    if (!MainService.checkBluetoothStatus()) {
                        tb.setChecked(!tb.isChecked());
                        info.isToggleChecked = tb.isChecked();
                        return;
                    }
                    sitRemindSaveAndSend(newChecked);
                    break;
                case GPS_INTERCONNECT: // gps互联
                    if (!MainService.checkBluetoothStatus()) {
                        tb.setChecked(!tb.isChecked());
                        info.isToggleChecked = tb.isChecked();
                        return;
                    }
                    sendCommandByToggleButton("TB_GPS_INTERCONNECT",newChecked);
                    break;
                case RAISE_HAND_SCREEN:
                    if (!MainService.checkBluetoothStatus()) {
                        tb.setChecked(!tb.isChecked());
                        info.isToggleChecked = tb.isChecked();
                        return;
                    }
                    sendCommandByToggleButton("RAISE_BRIGHT", newChecked);
                    break;
            }
        }
    };

    /* recyclerView item 点击事件 */
    private DebouncedOnClickListener mOnItemClickListener = new DebouncedOnClickListener() {
        // Extra throttle for the remote-camera shot on type 2 and 3 watches: a granted request
        // within 2 s of the last accepted one is ignored.
        private static final int MIN_CLICK_DELAY_TIME = 2 * 1000;
        private long lastClickTime = 0;
        @Override
        public void onDebouncedClick(View view) {
            // The holder tag is the adapter position, valid because mItemList is the list last
            // given to the adapter.
            int position = (int) view.getTag();
            int watchType = SharedPreUtil.getWatchType(view.getContext());
            DevicePageItemBean info = mItemList.get(position);
            switch (info.tag) {
                case MESSAGE_NOTIFY:
                    requestNotificationListener();
                    break;
                case PROTECTION_SETTINGS:
                    startActivity(new Intent(getActivity(), ProtectionSettingsWebActivity2.class));
                    break;
                case ECG:
                    if (!MainService.checkBluetoothStatus()) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), HeartEnterCheckActivityUI2.class));
                    break;
                case HEART_CHECK:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), ContinuousHeartMonitoringActivity.class));
                    break;
                case TEMPERATURE_CHECK_SETTING:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), TemperatureAutoCheckSettingActivity.class));
                    break;
                case TEMPERATURE_CHECK:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), TemperatureActivityUI2.class));
                    break;
                case WEIXIN_SPORT:
                    if (SharedPreUtil.getDevice(getContext()) != null) {
                        startActivity(new Intent(getContext(), WeChatMovementActivity.class));
                    } else {
                        Toast.makeText(getContext(), getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GPS_INTERCONNECT:
                    if (!MainService.checkBluetoothStatus()) return;
                    // performClick runs the toggle's listener as if the switch itself were tapped,
                    // including its Bluetooth check and its state flip.
                    view.findViewById(R.id.toggle_button).performClick();
                    break;
                case CAMERA:
                    // On type 1 watches the row switches camera notification: when it is not
                    // usable, permissions are requested and the result sets both the stored value
                    // and the toggle at this row; when usable it is turned off.
                    if (watchType == 1) {
                        boolean cameraNotifyUsable = ImageCameraUtils.isNotifyUsable(getContext());
                        String[] permissions = ImageCameraUtils.requiredPermissions(getContext());
                        if (!cameraNotifyUsable) {
                            DeviceFragmentUI2.this.requestPermissions(permissions, granted -> {
                                if (granted != null && granted) {
                                    sendCommandByToggleButton("TB_CAMERA_NOTIFY", true);
                                    refreshItemToggleStatus(info, position, true, true);
                                } else {
                                    PermissionUtils.showNeedPermission(DeviceFragmentUI2.this, ACTIVITY_REQUEST_CODE_request_permission, permissions);
                                    sendCommandByToggleButton("TB_CAMERA_NOTIFY", false);
                                    refreshItemToggleStatus(info, position, false, true);
                                }
                            });
                        } else {
                            sendCommandByToggleButton("TB_CAMERA_NOTIFY", false);
                            refreshItemToggleStatus(info, position, false, true);
                        }
                    } else if (watchType == 2
                            || watchType == 3) {
                        // Type 2 and 3 watches take a picture remotely once permissions are
                        // granted and the watch is connected: type 2 through an L2 command, type 3
                        // by opening the camera screen in a new task and telling the watch to open
                        // its camera.
                        String[] permissions = ImageCameraUtils.requiredPermissions(getContext());
                        requestPermissions(permissions, granted -> {
                            if (granted != null && granted) {
                                long currentTime = Calendar.getInstance().getTimeInMillis();
                                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                                    lastClickTime = currentTime;
                                    if (MainService.getInstance().getDeviceConnectivity().state == 2) {
                                        RemoteCamera.isSendExitTakephoto = false;
                                        if (watchType == 2) {
                                            L2Send.sendTakephoto();
                                        } else if (watchType == 3) {
                                            Intent intent = new Intent(getActivity(), ImageCameraActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            BluetoothMtkChat.getInstance().sendOpenCamera();
                                        }
                                    } else {
                                        Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                PermissionUtils.showNeedPermission(DeviceFragmentUI2.this, ACTIVITY_REQUEST_CODE_request_permission, permissions);
                            }
                        });
                    }
                    break;
                case RAISE_HAND_SCREEN:
                    if (!MainService.checkBluetoothStatus()) return;
                    view.findViewById(R.id.toggle_button).performClick();
                    break;
                case FIND_PHONE:
                    if (!MainService.checkBluetoothStatus()) return;
                    view.findViewById(R.id.toggle_button).performClick();
                    break;
                case ELEC_INVOICE:
                    startActivity(new Intent(getContext(), NewElectronicInvoiceActivity.class));
                    break;
                case QR_CODE:
                    startActivity(new Intent(getContext(), ReceivingCodeActivity.class));
                    break;
                case FIND_DEVICE:
                    if (!MainService.checkBluetoothStatus()) return;
                    findDevice();
                    break;
                case SET_WIFI:
                    // Wi-Fi settings need the watch connected, not only Bluetooth on.
                    if (MainService.getInstance().getDeviceConnectivity().state != 2) {
                        Toast.makeText(getContext(), getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        startActivity(new Intent(getContext(), Wifiactivity.class));
                    }
                    break;
                case NOT_DISTURB:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), NoFazeModeActivity.class));
                    break;
                case SYNC_CONTACTS:
                    SynchronizeContacts(getActivity());
                    break;
                case COMMON_CONTACTS:
                    if (!MainService.checkBluetoothStatus()) return;
                    // On first open an explanation dialog is shown, whose OK stores that it was
                    // seen and opens the screen; later taps open it directly. The dialog and its
                    // listener are created once and reused.
                    Boolean firstOpenCommonContacts = SharedPreUtil.getParam(mContext,
                            "USER", "FIRST_OPEN_COMMON_CONTACTS", true);
                    if (!firstOpenCommonContacts) {
                        startActivity(new Intent(getActivity(), CommonContactsActivity.class));
                    } else {
                        if (mReadContactsDialog == null) {
                            mReadContactsDialog = new MyDialogUI2(mContext);
                            mReadContactsDialog.setMyDialogInterface(
                                    new MyDialogUI2.MyDialogInterface() {

                                        @Override
                                        public void rightClick(View view) {
                                            SharedPreUtil.setParam(mContext,"USER",
                                                    "FIRST_OPEN_COMMON_CONTACTS",false);
                                            startActivity(new Intent(getActivity(),
                                                    CommonContactsActivity.class));
                                        }

                                        @Override
                                        public void leftClick(View view) {
                                        }
                                    });
                        }
                        mReadContactsDialog.show();

                        mReadContactsDialog.setTitle(R.string.read_contacts);
                        mReadContactsDialog.setMessage(R.string.read_contacts_tips);
                        mReadContactsDialog.getTvMessage().setTextSize(16f);
                        mReadContactsDialog.getTvMessage().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//去掉文字用到的粗体
                        mReadContactsDialog.getIvVerDivider().setVisibility(View.GONE);
                    }
                    break;
                case SOS_CALL:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), SoscallActivity.class));
                    break;
                case SIT_NOTIFY:
                    if (!MainService.checkBluetoothStatus()) return;
                    view.findViewById(R.id.toggle_button).performClick();
                    break;
                case DRINK_NOTIFY:
                    if (!MainService.checkBluetoothStatus()) return;
                    view.findViewById(R.id.toggle_button).performClick();
                    break;
                case ASSIT_INPUT:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), BtInputActivity.class));
                    break;
                case REMIND_MOE:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), AlarmModeActivity.class));
                    break;
                case POINTER_CALIBRATION:
                    if (!MainService.checkBluetoothStatus()) return;
                    // Sends the calibration request and shows a dialog that MSG_CALIBRATION_END
                    // closes after 10 s; it uses the shared loadingDialog field, replacing
                    // whatever it held.
                    if (MainService.getInstance().getDeviceConnectivity().state == 2) { // 设备已连接
                        L2Send.getCalibration();
                        loadingDialog = new LoadingDialog(getContext(), R.style.Custom_Progress, "");
                        loadingDialog.setCancelable(true);
                        loadingDialog.show();
                        mHandler.postDelayed(() -> {
                            Message msg1 = mHandler.obtainMessage(MSG_CALIBRATION_END);
                            mHandler.sendMessage(msg1);
                        }, 10000);
                    } else {
                        Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ALARM_CLOCK:
                    if (!MainService.checkBluetoothStatus()) return;
                    startActivity(new Intent(getContext(), AlarmClockActivity.class));
                    break;
                case FIRMWARE_UPDATE:
                    if (!MainService.checkBluetoothStatus()) return;
                    // The update screen is opened only with a network connection; otherwise a
                    // network error message is shown.
                    if (NetWorkUtils.isNetConnected(getActivity())) {
                        firmwareUpdate();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DIAL_PUSH:
                    if (!MainService.checkBluetoothStatus()) return;
                    // The custom-dial build opens the screen directly. Otherwise a hardware
                    // platform other than 3 needs a network connection first, while platform 3
                    // opens it without one.
                    if (MainService.CUSTOM_CLOCK_DIAL_PUSH) {
                        startActivity(new Intent(getContext(), DialPushActivityUI3MixMtk.class));
                    } else if (MainService.DIAL_PUSH) {
                        int hardWarePlat = SharedPreUtil.getHardwarePlat(getActivity()
                        );
                        if (hardWarePlat != 3) {
                            if (NetWorkUtils.isNetConnected(BTNotificationApplication.getInstance())) {
                                startActivity(new Intent(getContext(), DialPushActivityUI3MixMtk.class));
                            } else {
                                Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startActivity(new Intent(getContext(), DialPushActivityUI3MixMtk.class));

                        }
                    }
                    break;


                case eSIM:
                    if (!MainService.checkBluetoothStatus()) return;
                    // eSIM needs Android 5.0 or later and connection state 3 from
                    // KCTBluetoothManager; otherwise a message explains why it cannot open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
                            eSIMEnterPage();
                        } else {
                            Toast.makeText(getContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.not_supported_for_zn, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UNIT_SETTING:
                    startActivity(new Intent(getContext(), UnitSettingActivity.class));
                    break;
                case JOIN_US:
                    // Asks the server for the join-us content; the reply comes back to mHandler as
                    // MSG_JOIN_US, which chooses the page to show.
                    hc = HTTPController.getInstance();
                    hc.open(getActivity());
                    hc.getNetworkStringData(RetrofitFactory.getUrl() + "fundogroup"
                                    + "/content/activity/protal/guideType.do", mHandler,
                            MSG_JOIN_US);
                    break;
                case ABOUT:
                    startActivity(new Intent(getContext(), AboutActivityUI2.class));
                    break;
            }
        }
    };

    /**
     * Timeout of the current eSIM wait; replaced on each new wait and cleared when it fires or the
     * wait ends.
     */
    private eSIMEnterTimeoutRunnable eSIMTimeoutRunnable;

    private class eSIMEnterTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Only the timeout of the latest wait acts: an older one still queued finds a
            // different object in the field and does nothing.
            if (this == eSIMTimeoutRunnable) {
                eSIMTimeoutRunnable = null;
                dismissESIMProgress();
                Toast.makeText(getContext(), R.string.esim_not_ready, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the eSIM screen at once if data is ready; otherwise shows a spinner and gives the
     * watch 20 s, after which the timeout reports that it is not ready. A Ready event, or a
     * Prepare event in state READY, before then closes the spinner and opens the screen.
     */
    private void eSIMEnterPage() {
        if (MainService.getInstance().isESIMReady()) {
            startActivity(new Intent(getContext(), GuotongEsimActivity.class));
        } else {
            showESIMProgress();
            eSIMTimeoutRunnable = new eSIMEnterTimeoutRunnable();
            mHandler.postDelayed(eSIMTimeoutRunnable, 20 * 1000);
        }
    }

    private synchronized void showESIMProgress() {
        if (mEsimProgress == null) {
            mEsimProgress = new ProgressDialog(getContext());
            mEsimProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mEsimProgress.setCanceledOnTouchOutside(false);
        }
        mEsimProgress.setMessage(getString(R.string.esim_reading));
        mEsimProgress.show();
    }

    private boolean isESIMProgressShowing() {
        return mEsimProgress != null && mEsimProgress.isShowing();
    }

    /**
     * Also cancels the pending timeout so it cannot report not-ready after a wait that has already
     * ended.
     */
    private synchronized void dismissESIMProgress() {
        if (isESIMProgressShowing()) {
            if (eSIMTimeoutRunnable != null) {
                mHandler.removeCallbacks(eSIMTimeoutRunnable);
                eSIMTimeoutRunnable = null;
            }
            mEsimProgress.dismiss();
        }
    }

    /**
     * Acts only while the spinner shows, i.e. while a user is waiting; UNSUPPORTED ends the wait
     * with a message and READY opens the screen, while other states keep waiting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onESIMDataPrepare(MessageEvent.ESIM.Prepare event) {
        if (!isESIMProgressShowing()) {
            return;
        }

        switch (event.state) {
            case UNSUPPORTED:
                dismissESIMProgress();
                Toast.makeText(getContext(), R.string.function_not_support, Toast.LENGTH_SHORT).show();
                break;
            case READY:
                dismissESIMProgress();
                startActivity(new Intent(getContext(), GuotongEsimActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onESIMReady(MessageEvent.ESIM.Ready event) {
        // Same waiting rule as onESIMDataPrepare: a Ready event with no spinner shown is ignored.
        if (!isESIMProgressShowing()) {
            return;
        }
        dismissESIMProgress();
        startActivity(new Intent(getContext(), GuotongEsimActivity.class));
    }

    /**
     * Holds the device chosen from a QR code; the single mLeScanCallback instance is passed to
     * both startLeScan and stopLeScan, which must receive the same object for the scan to stop.
     */
    @Deprecated
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        private BluetoothDevice mDevice;

        public MyLeScanCallback() {
        }

        public MyLeScanCallback(BluetoothDevice device) {
            this.mDevice = device;
        }

        public void setDevice(BluetoothDevice device) {
            this.mDevice = device;
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    }


    /**
     * MAC address patterns
     */
    private String macRegex = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
    /**
     * macRegex matches a whole colon-separated address of six hex pairs, e.g. "AA:BB:CC:DD:EE:FF";
     * macRegex2 matches "a" followed by such an address and optionally "n" plus more text, e.g.
     * "aAA:BB:CC:DD:EE:FFnW1".
     */
    private String macRegex2 = "^a([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}(n[ \\t\\S]+)?";

    private MyLeScanCallback mLeScanCallback = new MyLeScanCallback();

    /**
     * Scans a QR code and connects to the address it holds. Requires a Bluetooth adapter that is
     * present and switched on, then storage and camera permissions.
     */
    public void startScan() {
        final Context context = getContext();
        // check if we can scan qrcode
        if (!checkIfCanScan()) {
            return;
        }

        // Without RxPermissions, which is only built when an activity was attached at setup, the
        // scan is not offered.
        if (mRxPermissions == null) return;

        mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // RxPermissions emits a single true only when both storage and camera are
                        // granted.
                        if (granted) {
                            QRCodeManager.getInstance().with(DeviceFragmentUI2.this.getActivity())
                                    .setReqeustType(1)
                                    .scanningQRCode(new OnQRCodeScanCallback() {
                                        @Override
                                        public void onCompleted(String result) {
                                            Log.d(TAG, "scan onCompleted=" + result);
                                            // Address of the device already stored; scanning that
                                            // same device only reports success instead of starting
                                            // a new connection.
                                            String connectedAddress = SharedPreUtil.readPre(
                                                    BTNotificationApplication.getInstance(),
                                                    "USER",
                                                    "MAC");
                                            //mac network
                                            if (result.startsWith("https://") || result.startsWith("http://")) {
                                                String[] urlParamInfo = getUrlParamInfo(result);
                                                if (!TextUtils.isEmpty(urlParamInfo[0])) {
                                                    if (Pattern.matches(macRegex, urlParamInfo[0])) {
                                                        // getRemoteDevice accepts only upper-case hex
                                                        // addresses and throws otherwise, hence toUpperCase;
                                                        // the regex check before it ensures the format.
                                                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(urlParamInfo[0].toUpperCase(Locale.ENGLISH));
                                                        if (device != null) {
                                                            if (!TextUtils.isEmpty(connectedAddress) && connectedAddress.equalsIgnoreCase(device.getAddress())) {
                                                                Toast.makeText(context, getString(R.string.connectSuccess), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // The device is given to the scan callback, a scan
                                                                // runs for SCAN_PERIOD, and the connecting dialog
                                                                // stays until mStopScanRunnable or a connectivity
                                                                // event closes it.
                                                                mLeScanCallback.setDevice(device);
                                                                scanDevice(true);
                                                                showLoadingDialog(getResources().getString(R.string.connecting));
                                                            }
                                                        } else {
                                                            Log.d(TAG, "it is not a correct result");
                                                            Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Log.d(TAG, "it is not a correct result");
                                                        Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Log.d(TAG, "it is not a correct result");
                                                    Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                }
                                            } else { // mac address
                                                // A plain address is accepted directly when the
                                                // whole text matches the pattern.
                                                if (Pattern.matches(macRegex, result)) {
                                                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(result.toUpperCase(Locale.ENGLISH));
                                                    if (device != null) {
                                                        if (!TextUtils.isEmpty(connectedAddress) && connectedAddress.equalsIgnoreCase(device.getAddress())) {
                                                            Toast.makeText(context, getString(R.string.connectSuccess), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            mLeScanCallback.setDevice(device);
                                                            scanDevice(true);
                                                            showLoadingDialog(getResources().getString(R.string.connecting));
                                                        }
                                                    } else {
                                                        Log.d(TAG, "it is not a correct result");
                                                        Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (Pattern.matches(macRegex2, result)) {
                                                    // Characters 1 to 17 are the address after the
                                                    // leading "a"; "aAA:BB:CC:DD:EE:FFnW1" gives
                                                    // "AA:BB:CC:DD:EE:FF".
                                                    String mac = result.substring(1, 18);
                                                    if (Pattern.matches(macRegex, mac)) {
                                                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase(Locale.ENGLISH));
                                                        if (device != null) {
                                                            if (!TextUtils.isEmpty(connectedAddress) && connectedAddress.equalsIgnoreCase(device.getAddress())) {
                                                                Toast.makeText(context, getString(R.string.connectSuccess), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                mLeScanCallback.setDevice(device);
                                                                scanDevice(true);
                                                                showLoadingDialog(getResources().getString(R.string.connecting));
                                                            }
                                                        } else {
                                                            Log.d(TAG, "it is not a correct result");
                                                            Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Log.d(TAG, "it is not a correct result");
                                                        Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    // Last resort: the text is converted by
                                                    // Utils.getBytesByChars and used as a raw address
                                                    // only if it gives exactly 6 bytes; unlike the other
                                                    // paths, this one does not compare with the stored
                                                    // address. Any exception is reported as an unmatched
                                                    // code.
                                                    byte[] address = Utils.getBytesByChars(result.toCharArray());
                                                    if (address.length == 6) {
                                                        try {
                                                            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                                                            if (device != null) {
                                                                mLeScanCallback.setDevice(device);
                                                                scanDevice(true);
                                                                showLoadingDialog(getResources().getString(R.string.connecting));
                                                            } else {
                                                                Log.d(TAG, "it is not a correct result");
                                                                Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            Log.d(TAG, "Exception, it is not a correct result");
                                                            Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Log.d(TAG, "it is not a correct result");
                                                        Toast.makeText(context, getString(R.string.qrcode_not_matched), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.d(TAG, "scan onError=" + e.getMessage());
                                            Toast.makeText(context, getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCancel() {
                                            Log.d(TAG, "onCancel");
                                            Toast.makeText(context, getString(R.string.scan_cancel), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } else {
                            ToastUtils.showShort(getContext(), R.string.permission_denied);
                        }
                    }
                });
    }

    /**
     * Scanning needs an adapter that exists and is enabled; each failure shows its own message.
     */
    private boolean checkIfCanScan() {
        boolean canScanQrCode = false;
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(getContext(), R.string.bluetooth_is_disabled, Toast.LENGTH_SHORT).show();
        } else {
            canScanQrCode = true;
        }
        return canScanQrCode;
    }

    /**
     * Starting reschedules the stop SCAN_PERIOD (30 s) later, so a new scan replaces the old
     * deadline rather than adding a second; stopping cancels the deadline.
     */
    private void scanDevice(final boolean enable) {
        if (enable) {
            mHandler.removeCallbacks(mStopScanRunnable);
            mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            mHandler.removeCallbacks(mStopScanRunnable);
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * Ends the scan when the period runs out, closes the connecting dialog and reports a
     * disconnect.
     */
    private Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            scanDevice(false);
            dismissLoadingDialog();
            Toast.makeText(getContext(), R.string.disconnected, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Closes the connecting dialog with a disconnect message; the connectivity handler removes it
     * from mHandler when the device connects or disconnects.
     */
    private Runnable mFailConnectRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            Toast.makeText(getContext(), R.string.disconnected, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads advertising data as a series of structures, each a length byte covering the type byte
     * plus data. 16-bit UUIDs are expanded onto the Bluetooth base UUID and 128-bit ones are read
     * little-endian, low half first; other types are skipped. A zero length ends parsing, and
     * malformed or truncated input is caught, returning the UUIDs found so far.
     */
    public static List<UUID> parseFromAdvertisementData(byte[] advertisementData) {
        List<UUID> uuids = new ArrayList();

        try {
            ByteBuffer buffer = ByteBuffer.wrap(advertisementData).order(ByteOrder.LITTLE_ENDIAN);

            while (buffer.remaining() > 2) {
                byte length = buffer.get();
                if (length == 0) break;

                byte type = buffer.get();
                switch (type) {
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                        // length still counts the type byte, so reading 2 bytes at a time stops
                        // with 1 left. Bytes 03 03 0D 18 give length 3, one short 0x180D and the
                        // UUID 0000180d-0000-1000-8000-00805f9b34fb.
                        while (length >= 2) {
                            uuids.add(UUID.fromString(String.format(
                                    Locale.ENGLISH,
                                    "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                            length -= 2;
                        }
                        break;

                    case 0x06: // Partial list of 128-bit UUIDs
                    case 0x07: // Complete list of 128-bit UUIDs
                        // A length of 17 yields one UUID: the first getLong reads the low 8 bytes
                        // and the second the high 8, which UUID takes as (msb, lsb).
                        while (length >= 16) {
                            long lsb = buffer.getLong();
                            long msb = buffer.getLong();
                            uuids.add(new UUID(msb, lsb));
                            length -= 16;
                        }
                        break;

                    default:
                        // Skips the data part, which is length minus the type byte already read.
                        buffer.position(buffer.position() + length - 1);
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return uuids;
    }

    /**
     * Returns the values of the first two query parameters, so "?mac=X&n=Y" gives {"X", "Y"}.
     * Without a query both slots stay null, and a parameter without "=" throws inside the try,
     * which is logged and leaves the unfilled slots null.
     */
    private String[] getUrlParamInfo(String urlString) {
        String[] strings = new String[2];
        if (TextUtils.isEmpty(urlString)) return strings;
        if (!urlString.contains("?")) return strings;
        try {
            String paramString = urlString.substring(urlString.indexOf('?') + 1);
            if (paramString != null) {
                String[] infos = paramString.split("&");
                if (infos != null && infos.length > 0) {
                    if (infos.length == 1) {
                        strings[0] = infos[0].split("=")[1];
                    } else {
                        strings[0] = infos[0].split("=")[1];
                        strings[1] = infos[1].split("=")[1];
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "url parse e=" + e.getMessage());
        }
        return strings;

    }

    private BluetoothAdapter mBluetoothAdapter;
    DeviceBluetoothReceiver deviceReceiver;
    private BluetoothDevice mScanDevice;


    /**
     * Registered in initSome and unregistered in onDestroy. Bond changes are only logged; for a
     * pairing request from mScanDevice, a hint to accept the pairing from the notification is
     * shown if 500 ms later the device is still bonding and the app is in front.
     */
    public class DeviceBluetoothReceiver
            extends BroadcastReceiver {
        public DeviceBluetoothReceiver() {
        }

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                // The bond-state extras fall back to BOND_NONE when absent.
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
                int previousBondState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", BluetoothDevice.BOND_NONE);
                Log.d(TAG, "onReceive " + action + ": device=" + device + ", bondState=" + bondState + ", previousBondState=" + previousBondState);
            } else if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                Log.d(TAG, "onReceive " + action + ": device=" + device);
                // BluetoothDevice.equals compares addresses, so any object for the same address
                // matches.
                if (device.equals(mScanDevice)) {
                    ((BaseActivity) getActivity()).runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again after the delay because the pairing may have finished
                            // or been cancelled meanwhile.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDING && BaseActivity.isAppResumed()) {
                                ToastUtils.showShort(getContext(), R.string.please_open_bt_pair_request_in_notification);
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Returns false; this fragment registers itself once its content is inflated and unregisters
     * in onDestroy.
     */
    @Override
    public boolean isRegisterEventBus() {
        return false;
    }


}

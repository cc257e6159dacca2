/*
 * Keeps weather data for a connected wearable fresh by turning EventBus events (network returning,
 * device connect and disconnect, device compat info, timer ticks and outside requests) into
 * QueryRequest events that onQueryRequest either skips, answers from the last result, or turns
 * into a fresh query. A fresh query takes a one-shot AMap location fix, then sends the coordinates
 * with app, OS and device parameters to the weather server through Retrofit on an IO thread. The
 * reply is parsed into the "weather" preference store, and the outcome is posted as a sticky
 * OnWeatherQueried event. onWeatherQueried then publishes a sticky QueryStatus, records the
 * success time and arms the handler timer for the next attempt, backing off when location fails.
 * onCreate must run before events are expected, and onDestroy undoes it and releases any pending
 * location client.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obvelio.fundo.proto.weather.UniWeatherApi;
import com.obvelio.utils.Log;
import com.obvelio.utils.UniId;
import com.valbelia.fundo.util.ParameterHelper;
import com.pelrinor.weloopbtsmartdevice.net.HTTPController;
import com.pelrinor.weloopbtsmartdevice.net.RetrofitFactory;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.UTIL;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.R;

/**
 * 天气管理器<br>
 * 周期进行天气查询：
 * <ul>
 *   <li>支持小时天气的设备 半小时/次。</li>
 *   <li>其他设备 1小时/次。</li>
 * </ul>
 * */
public class WeatherManager implements AMapLocationListener {
    private static final String TAG = WeatherManager.class.getSimpleName();

    /**
     * Bounds for the retry delay after a failed location fix: the first retry waits 1 minute, each
     * further consecutive failure doubles the delay, and the delay never exceeds 1 hour.
     */
    private static final long INTERVAL_LOCATION_MAX = 3600_000L;
    private static final long INTERVAL_LOCATION_MIN = 60_000L;
    /**
     * Refresh periods: 1 hour for devices without hourly weather, 30 minutes for devices with it;
     * INTERVAL_QUERY holds the one in use and stays 0 until the device kind is known, which
     * disables the interval throttle.
     */
    private static final long INTERVAL_QUERY1 = 3600_000L;
    private static final long INTERVAL_QUERY2 = 1800_000L;
    /** 天气查询间隔, 由设备是否支持小时天气决定 */
    private static long INTERVAL_QUERY;
    /** server通信异常时的再次请求间隔 */
    private static final long INTERVAL_SERVER_ERROR = 10 * 60_000L;

    /**
     * DATE_FORMAT strings are also used as keys to match daily and hourly entries against the
     * current observation's day, so both sides must be formatted the same way.
     */
    private static final SimpleDateFormat
            DATE_FORMAT = Utils.setSimpleDateFormat("yyyy-MM-dd"),
            UPDATE_TIME_FORMAT = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The application context is kept rather than the caller's, so this long-lived manager never
     * holds on to an Activity.
     */
    private final Context mContext;
    /**
     * Timer messages run on the Looper of the thread that built this manager, because the Handler
     * subclass uses the default constructor; construct it on a Looper thread such as main.
     */
    private final Handler mHandler;
    /**
     * Non-null only while a location fix is pending; every read and write happens under
     * synchronized(this), because the location callback and onDestroy may both release it.
     */
    private AMapLocationClient mLocationClient;
    /**
     * 设备是否支持小时天气(目前表现为半小时刷新一次天气)。<br>
     * null表示尚未从设备获取到, 设备断开时重置。
     * */
    private Boolean deviceIsHourlyWeather;

    //region dynamic
    private long lastWeatherQuerySuccessTime;
    /**
     * True from the moment location() is started until the next onWeatherQueried, so a second
     * request cannot start a second location and server round trip while one is in flight.
     */
    private boolean isInProcessing;
    private ConnectivityManager connectivityManager;
    private BroadcastReceiver deviceStateReceiver;
    /**
     * timerTask is the delayed run still pending, or null; lastTimerTask is the one most recently
     * armed and survives stopTimer, so the location backoff can double its timeout;
     * resetLocationTimer clears it to restart the backoff at 1 minute.
     */
    private TimerTask lastTimerTask, timerTask;
    //endregion

    public WeatherManager(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(this);
    }

    //region Lifecycle
    public void onCreate() {
        Log.i(TAG, "onCreate");
        try {
            // Restores the last success time so the throttle survives restarts; any failure
            // reading or parsing it leaves 0, which onQueryRequest treats as never queried.
            lastWeatherQuerySuccessTime = Long.parseLong(UTIL.readPre(mContext, "weather", "lastWeatherQuerySuccessTime"));
        } catch(Throwable e) {
        }
        registerConnectivityBroadcasts();
        // Registration must come after the field setup above, because EventBus may deliver sticky
        // events such as QueryRequest subscribers immediately.
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        unregisterConnectivityBroadcasts();
        // Releases a location fix that is still pending, under the same lock that location() and
        // onLocationChanged use.
        synchronized (this) {
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        }
    }
    //endregion

    //region BroadcastReceiver
    /** 注册网络变化广播接收器 */
    private void registerConnectivityBroadcasts () {
        // Guard that makes repeated onCreate calls register only one receiver.
        if (deviceStateReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager .CONNECTIVITY_ACTION);
        deviceStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) return;
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // When the network comes back, the pending timer and the location backoff are
                    // dropped and a non-forced request is posted; with hourlyWeather null it is
                    // acted on only by devices without hourly weather.
                    if (isNetConnected()) {
                        Log.i(TAG, "net connectivity valid");
                        stopTimer();
                        resetLocationTimer();
                        EventBus.getDefault().post(new Event.QueryRequest(false, null));
                    } else {
                        Log.i(TAG, "net connectivity invalid");
                    }
                }
            }
        };
        mContext.registerReceiver(deviceStateReceiver, filter);
    }

    /** 网络是否可用 */
    private boolean isNetConnected() {
        // The ConnectivityManager is fetched lazily under the lock; if the system returns none,
        // the network is reported as down.
        synchronized (this) {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (connectivityManager == null) {
                return false;
            }
        }
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return net != null && net.isConnected();
    }

    private void unregisterConnectivityBroadcasts() {
        if (deviceStateReceiver != null) {
            mContext.unregisterReceiver(deviceStateReceiver);
            deviceStateReceiver = null;
        }
    }
    //endregion

    //region Location
    private void location() {
        // Only one fix at a time: a client that already exists means a fix is in progress, and
        // this call is ignored.
        synchronized (this) {
            if (mLocationClient != null) {
                return;
            }
            mLocationClient = new AMapLocationClient(mContext);
            //如果是true，SDK在后台运行时，将会停止定位并释放定位是需要的资源。
            mLocationClient.disableBackgroundLocation(true);
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置定位参数
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);// 设置定位模式
            option.setSensorEnable(true);// 设置传感器事件是否强制执行
            option.setGpsFirst(true);// 设置是否优先返回GPS定位结果（当GPS信号弱时，返回网络定位）
            option.setNeedAddress(true);
            // One-shot mode delivers a single onLocationChanged, after which the client is torn
            // down so the next query builds a fresh one.
            option.setOnceLocation(true);
            mLocationClient.setLocationOption(option);
            Log.v(TAG, "LocationClient.startLocation() ...");
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i(TAG, "onLocationChanged: "+amapLocation);
        Log.i(TAG, "onLocationChanged: altitude="+amapLocation.getAltitude());
        synchronized (this) {
            // The client is destroyed after every callback, successful or not, so the guard in
            // location() lets the next query start again.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        double latitude = amapLocation.getLatitude();
        double longitude = amapLocation.getLongitude();
        // Accepts only in-range coordinates where neither axis is within 0.000001 of zero; a
        // failed fix reporting 0,0 therefore counts as no location.
        if(latitude >=  -90 && latitude <= 90
                && longitude >= -180 && longitude <= 180
                && Math.abs(latitude) > 0.000001 && Math.abs(longitude) > 0.000001) {
            // A good fix ends any location backoff, so a later location failure starts again at 1
            // minute.
            resetLocationTimer();
            UTIL.savePre(mContext, "weather", "Latitude", latitude+"");
            UTIL.savePre(mContext, "weather", "Longitude", longitude+"");
            String city = amapLocation.getCity();
            if(city == null) {
                city = "";
            }
            UTIL.savePre(mContext, "weather", "city", city);

            double altitude = amapLocation.getAltitude();
            // An altitude of about zero is not written, so the previously saved altitude stays in
            // the store.
            if (Math.abs(altitude) > 0.001) {
                UTIL.savePre(mContext, "weather", "altitude", altitude+"");
            }

            getWeather(latitude, longitude);
        } else {
            // hasLocation=false sends onWeatherQueried into the location backoff branch rather
            // than the 10-minute server retry.
            EventBus.getDefault().postSticky(
                    new Event.OnWeatherQueried(false, null, false, false));
        }
    }
    //endregion

    //region event handler of EventBus
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeviceConnectivity(final MessageEvent.DeviceConnectivity e) {
        // State 2 is connected and 0 is disconnected; connecting only clears the timer, because
        // the query is started once the device's compat info arrives.
        if(e.state == 2) {// STATE_CONNECTED
            Log.v(TAG, "onDeviceConnectivity: STATE_CONNECTED, QueryRequest");
            stopTimer();
        } else if(e.state == 0) {// STATE_DISCONNECTED
            Log.v(TAG, "onDeviceConnectivity: STATE_DISCONNECTED, stop request");
            // Clearing the flag makes onWeatherQueried accept the next device's compat info and
            // blocks queries until it arrives.
            deviceIsHourlyWeather = null;
            stopTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWeatherCompatInfo(final MessageEvent.WeatherCompatInfo e) {
        // Only the first compat info after each disconnect is used; later ones are ignored until
        // deviceIsHourlyWeather is reset to null.
        if(deviceIsHourlyWeather == null) {
            switch (e.devType) {
                case BLE:
                    // BLE devices reporting compat "4" and MTK devices reporting "3" support
                    // hourly weather; any other compat value means hourly refresh is off.
                    deviceIsHourlyWeather = "4".equals(e.compat);
                    break;
                case MTK:
                    deviceIsHourlyWeather = "3".equals(e.compat);
                    break;
                default:
                    break;
            }
            INTERVAL_QUERY = deviceIsHourlyWeather ? INTERVAL_QUERY2 : INTERVAL_QUERY1;
            resetLocationTimer();
            // Hourly devices get hourlyWeather=true so this first request passes the hourly gate
            // in onQueryRequest; other devices get null and go through the interval check.
            EventBus.getDefault().post(new Event.QueryRequest(false, deviceIsHourlyWeather ? deviceIsHourlyWeather:null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onQueryRequest(final Event.QueryRequest e) {
        Log.v(TAG, "onQueryRequest: Event.QueryRequest.force="+e.force + " hourlyWeather="+e.hourlyWeather);
        // An explicit flag on the request overrides the stored device kind and picks the matching
        // interval.
        if (e.hourlyWeather != null) {
            deviceIsHourlyWeather = e.hourlyWeather;
            INTERVAL_QUERY = deviceIsHourlyWeather ? INTERVAL_QUERY2 : INTERVAL_QUERY1;
        }
        Log.i(TAG, "onQueryRequest: deviceIsHourlyWeather=" + deviceIsHourlyWeather);
        // No query until the device kind is known, from compat info or a request that states it.
        if (deviceIsHourlyWeather == null) {
            return;
        }
        // Hourly devices act only on requests that explicitly say hourlyWeather=true; timer ticks
        // and network events carry null and are dropped here.
        if(deviceIsHourlyWeather && !(e.hourlyWeather != null && e.hourlyWeather)) {
            return;
        }

        // The sticky QueryStatus acts as a shared in-flight flag, so a query already marked as
        // running is not started again.
        Event.QueryStatus queryStatus = EventBus.getDefault().getStickyEvent(Event.QueryStatus.class);
        if(queryStatus != null && queryStatus.inQuerying) {
            Log.i(TAG, "onQueryRequest: already in querying");
            return;
        }

        if(!MainService.isDeviceConnected(mContext)) {
            Log.i(TAG, "onQueryRequest: device not connect");
            return;
        }

        if (!isNetConnected()) {
            Log.i(TAG, "onQueryRequest: net connectivity invalid");
            return;
        }

        // Marks the query as running before any further check; each path below either clears it at
        // once or clears it when OnWeatherQueried arrives.
        EventBus.getDefault().postSticky(new Event.QueryStatus(true, false, false, false));
        // A forced request also resets the location backoff, so a location failure after it
        // retries after 1 minute.
        if(e.force) {
            resetLocationTimer();
        }

        // A location or server call is already under way; its result will clear the status posted
        // above.
        if(isInProcessing) {
            Log.v(TAG, "onQueryRequest: isInProcessing");
        } else {
            long now = System.currentTimeMillis();
            long diffLastWeatherQuerySuccessTime = now - lastWeatherQuerySuccessTime;
            Log.v(TAG, "onQueryRequest: now="+now+" lastWeatherQuerySuccessTime="+lastWeatherQuerySuccessTime
                    +" diffLastWeatherQuerySuccessTime="+diffLastWeatherQuerySuccessTime
                    +"(INTERVAL_QUERY="+INTERVAL_QUERY+")"
                    +" Event.QueryRequest.force="+e.force);
            //如果设备支持小时天气，且通知方未明确告诉我们这是小时天气的更新，那么忽略它的通知
            if((deviceIsHourlyWeather && !(e.hourlyWeather != null && e.hourlyWeather))
                    || (lastWeatherQuerySuccessTime != 0 && diffLastWeatherQuerySuccessTime > 0 && diffLastWeatherQuerySuccessTime < INTERVAL_QUERY // 上次成功查询仍在间隔内则不再查询
                    && !e.force)) {
                // Reposts the last stored result as a finished status so the running status posted
                // above is cleared.
                weatherQueriedToQueryStatus(EventBus.getDefault().getStickyEvent(Event.OnWeatherQueried.class));
                if (deviceIsHourlyWeather && e.hourlyWeather != null && e.hourlyWeather) {
                    // An hourly device asking inside its interval is answered with the earlier
                    // success time; onWeatherQueried sees isInProcessing false and does not stamp
                    // a new time.
                    EventBus.getDefault().postSticky(new Event.OnWeatherQueried(true, new Date(lastWeatherQuerySuccessTime), true, true));
                }
                if(timerTask == null) {
                    Log.v(TAG, "onQueryRequest: restart timer for next time request");
                    // The delay is the time left in the interval, so the next tick lands just as
                    // the throttle expires.
                    startTimer(true, INTERVAL_QUERY - diffLastWeatherQuerySuccessTime);
                } else {
                    Log.v(TAG, "onQueryRequest: wait next time request");
                }
            } else {
                // Drops any pending tick because a real query is starting, then flags it as
                // running before the asynchronous location request.
                stopTimer();
                isInProcessing = true;
                location();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWeatherQueried(final Event.OnWeatherQueried e) {
        // The status is published first so listeners see the query finished before the timer is
        // rearmed.
        weatherQueriedToQueryStatus(e);
        boolean wasInProcessing = isInProcessing;
        isInProcessing = false;
        if (e.success) {
            // Only a real query stamps the success time. The answer posted for a skipped hourly
            // request keeps the earlier time.
            if (wasInProcessing) {
                lastWeatherQuerySuccessTime = System.currentTimeMillis();
                // Persisted so onCreate can restore the throttle after a restart.
                UTIL.savePre(mContext, "weather", "lastWeatherQuerySuccessTime", lastWeatherQuerySuccessTime+"");
            }
            // Only devices without hourly weather schedule their own next refresh; hourly devices
            // wait for the next explicit hourly request.
            if (deviceIsHourlyWeather != null && !deviceIsHourlyWeather) {// 设备支持有限频率天气, 按频率再次更新
                startTimer(true, INTERVAL_QUERY);
            }
        } else if (e.hasLocation) {
            // The location worked but the server or its request failed, so the next attempt comes
            // after a fixed 10 minutes.
            startTimer(true, INTERVAL_SERVER_ERROR);
        } else {
            // Location failed: start at 1 minute if no timer was armed or the last one followed a
            // good location, else double the last delay. Example: 60,000, 120,000 and so on up to
            // 1,920,000, then 3,840,000 is capped to 3,600,000.
            long timeout =
                    lastTimerTask == null || lastTimerTask.locationSuccess ? INTERVAL_LOCATION_MIN : lastTimerTask.timeout * 2;
            if (timeout > INTERVAL_LOCATION_MAX) {
                timeout = INTERVAL_LOCATION_MAX;
            }
            startTimer(false, timeout);
        }
    }

    private void weatherQueriedToQueryStatus(Event.OnWeatherQueried e) {
        // A null event, when no result has been posted yet, yields a status with every flag false.
        boolean success = e != null && e.success;
        boolean hasValidData = e != null && e.hasValidData;
        boolean hasLocation = e != null && e.hasLocation;
        EventBus.getDefault().postSticky(new Event.QueryStatus(false, success, hasValidData, hasLocation));
    }
    //endregion

    //region timer
    private void resetLocationTimer() {
        // Only clears the backoff history; a pending timer keeps running.
        lastTimerTask = null;
    }

    private void startTimer(boolean locationSuccess, long timeout) {
        Log.v(TAG, "startTimer locationSuccess=" + locationSuccess + " timeout=" + timeout);
        if (timerTask != null) {
            // Replaces any pending run, so at most one tick from this manager is queued.
            mHandler.removeRun(timerTask);
        }
        timerTask = new TimerTask(locationSuccess, timeout);
        // Remembered for the backoff even after stopTimer clears timerTask.
        lastTimerTask = timerTask;
        mHandler.runDelayed(timerTask, timeout);
    }

    private void stopTimer() {
        if (timerTask != null) {
            mHandler.removeRun(timerTask);
        }
        // lastTimerTask is kept so the location backoff can still double from it.
        this.timerTask = null;
    }
    //endregion

    //region getWeather from server
    private void getWeather(double latitude, double longitude) {
        // Exceptions thrown while building or sending the request are reported like a server
        // failure, with hasLocation true, which leads to the 10-minute retry.
        try {
            getWeatherFromServer(latitude, longitude);
        } catch (Throwable e) {
            Log.w(TAG, "getWeather: getWeatherFromServer: "+e, e);
            EventBus.getDefault().postSticky(new Event.OnWeatherQueried(false, null, false, true));
        }
    }

    private void getWeatherFromServer(double latitude, double longitude) {
        HTTPController.getInstance().open(mContext);
        @SuppressWarnings("ConstantConditions")
        String uniId = UniId.get(mContext);
        // API 24 and later expose a locale list whose first entry is the primary locale; older
        // releases have only the single locale field.
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else{
            currentLocale = mContext.getResources().getConfiguration().locale;
        }
        String osLanguage = currentLocale.getLanguage()+"_"+currentLocale.getCountry();
        // Chinese locales such as zh_CN or zh_TW request "cn"; every other language, for example
        // en_US, requests "en".
        String plat = osLanguage.contains("zh") ? "cn" : "en";
        String deviceBtAddr = SharedPreUtil.getDeviceAddress(mContext);
        String deviceBtName = SharedPreUtil.getDeviceName(mContext);
        String devAdaptiveNumber = SharedPreUtil.getAdaptationNumber(mContext) + "";
        String deviceVersion = SharedPreUtil.getDeviceVersion(mContext);
        ParameterHelper paramsHelper = new ParameterHelper.Builder()
                .addParameter("latitude", Double.toString(latitude),     true)
                .addParameter("longitude", Double.toString(longitude),   true)
                .addParameter("lang", plat,                              true)
                .addParameter("uniId", uniId,                            true)
                .addParameter("packageName", mContext.getPackageName(),  true)
                .addParameter("appName", mContext.getString(R.string.app_name), true)
                .addParameter("appVersion", "1.1.0",                     true)
                .addParameter("appBuild", "11",                          true)
                .addParameter("osModel", Build.MODEL,                    true)
                .addParameter("osManufacturer", Build.MANUFACTURER,      true)
                .addParameter("osLanguage", osLanguage,                  true)
                .addParameter("osVersion", Build.VERSION.RELEASE,        true)
                .addParameter("osSdkInt", Integer.toString(Build.VERSION.SDK_INT), true)
                .addParameter("deviceBtAddr", deviceBtAddr,              true)
                .addParameter("deviceBtName", deviceBtName,              true)
                .addParameter("devAdaptiveNumber", devAdaptiveNumber,    true)
                .addParameter("deviceVersion", deviceVersion,    true)
                .build();
        // The call runs on an RxJava IO thread, and both callbacks post sticky events;
        // onWeatherQueried receives them on the main thread because it is subscribed with
        // MAIN_ORDERED.
        RetrofitFactory.weatherApi.weather(paramsHelper.toMap())
                .subscribeOn(Schedulers.io())
                .subscribe(message -> {
                    // A reply without the UNIWEATHER payload is an error reply from the server; it
                    // is reported with hasLocation true, so the 10-minute retry applies.
                    if (message.getDataCase() != UniWeatherApi.Message.DataCase.UNIWEATHER) {
                        Log.i(TAG, "getWeatherFromServer: errCode="+message.getErrCode()+" errMessage="+message.getErrMessage());
                        EventBus.getDefault().postSticky(new Event.OnWeatherQueried(false, null,false, true));
                    } else {
                        @SuppressWarnings("ConstantConditions")
                        UniWeatherApi.UniWeather uniWeather = message.getUniWeather();
                        Log.v(TAG, "getWeatherFromServer: errCode="+message.getErrCode()+" errMessage="+message.getErrMessage()
                                +"county="+uniWeather.getCounty()
                                +", parentCity="+uniWeather.getParentCity()
                                +", adminArea="+uniWeather.getAdminArea()
                                +", location="+uniWeather.getLocation()
                                +":\nweather=\n"+uniWeather);
                        try {
                            Date date = parseWeather2(uniWeather);
                            EventBus.getDefault().postSticky(new Event.OnWeatherQueried(true, date, true, true));
                        } catch(Throwable e) {
                            Log.w(TAG, "getWeatherFromServer: parseWeather: "+e, e);
                            // Data that arrived but could not be parsed still counts as success,
                            // so the success time is stamped and the normal interval applies, but
                            // hasValidData is false.
                            EventBus.getDefault().postSticky(new Event.OnWeatherQueried(true, null, false, true));
                        }
                    }
                }, e -> {
                    // Transport and decoding errors are reported like server errors.
                    Log.w(TAG, "getWeatherFromServer: "+e, e);
                    EventBus.getDefault().postSticky(new Event.OnWeatherQueried(false, null, false, true));
                });
    }

    /**
     * 天气信息处理并保存, 返回当前天气的时间<br>
     * <i>数据时效性: 当前天气的时间比现在早3小时以上时只记录日志。</i>
     * */
    private Date parseWeather2(UniWeatherApi.UniWeather uniWeather) {
        // Index 0 to 2 name the per-day keys that the first three daily entries are also written
        // under, in addition to the indexed keys.
        final String keyDate[]          = new String[]{"date",          "nextdate",     "thirddate"};
        final String keyCode[]          = new String[]{"code",          "nextcode",     "thirdcode"};
        final String keyLow[]           = new String[]{"low",           "nextlow",      "thirdlow" };
        final String keyHigh[]          = new String[]{"high",          "nexthigh",     "thirdhigh"};
        final String keyZiWaiXian[]     = new String[]{"ziwaixian",     "nextziwaixian","thirdziwaixian"};
        final String keyQiYa[]          = new String[]{"qiya",          "nextqiya",     "thirdqiya"};
        // Now, in the default time zone; each clone below gets its own timestamp but shares this
        // zone, so day and hour values come out in local time.
        final Calendar time = Calendar.getInstance();

        // When the server gives neither location nor parent city, the city saved from the location
        // fix is kept.
        String location = uniWeather.getLocation();
        if (TextUtils.isEmpty(location)) {
            location = uniWeather.getParentCity();
        }
        if (!TextUtils.isEmpty(location)) {
            UTIL.savePre(mContext, "weather", "city", location);
        }

        //region weather.current
        UniWeatherApi.Current current = uniWeather.getCurrent();
        final Calendar currentTime = (Calendar) time.clone();
        // The server timestamps are seconds; multiplying by 1000 gives the milliseconds Calendar
        // expects.
        currentTime.setTimeInMillis(current.getDatetime()*1000L);
        // Data 3 hours or more old is only logged; it is still saved and returned.
        if(time.getTimeInMillis() - currentTime.getTimeInMillis() >= 3 * 3600_000L) {
            Log.d(TAG, "parseWeather: weather response time="+UPDATE_TIME_FORMAT.format(currentTime.getTime())+" too old (now="+UPDATE_TIME_FORMAT.format(time.getTime())+")");
        }
        String date_current_temp = DATE_FORMAT.format(currentTime.getTime());
        String wendu_current_temp = Math.round(current.getTemperature())+"";
        String code_current_temp;
        String code_open_weather_current_temp;
        UniWeatherApi.Weather currentWeather;
        // Only the first weather entry supplies the codes; with none, both codes are empty
        // strings.
        if (current.getWeatherCount() > 0 && (currentWeather = current.getWeather(0)) != null) {
            code_current_temp = currentWeather.getType()+"";
            code_open_weather_current_temp = currentWeather.getOriginType()+"";
        } else {
            code_current_temp = code_open_weather_current_temp = "";
        }
        String ziwaixian_current_temp = Math.round(current.getUvi())+"";
        String qiya_current_temp = current.getPressure()+"";
        UTIL.savePre(mContext, "weather", "wendu", wendu_current_temp);
        // The current temperature is written under two keys.
        UTIL.savePre(mContext, "weather", "temp", wendu_current_temp);
        //endregion

        //region weather daily
        int dailycount = uniWeather.getDailyCount();
        // The count tells readers how many indexed day entries belong to this reply.
        UTIL.savePre(mContext, "weather", "dailycount", String.valueOf(dailycount));
        for (int i = 0; i < dailycount; ++i) {
            UniWeatherApi.Daily daily = uniWeather.getDaily(i);
            String date_daily, code_daily, code_open_weather_daily, low_daily, high_daily, ziwaixian_daily, qiya_daily;
            if (daily != null) {
                final Calendar dailyTime = (Calendar) time.clone();
                dailyTime.setTimeInMillis(daily.getDatetime()*1000L);
                date_daily = DATE_FORMAT.format(dailyTime.getTime());
                // Codes and temperatures default to empty strings when the entry has no weather or
                // temperature data.
                code_daily = code_open_weather_daily = "";
                {
                    UniWeatherApi.Weather dailyWeather;
                    if (daily.getWeatherCount() > 0 && (dailyWeather = daily.getWeather(0)) != null) {
                        code_daily = dailyWeather.getType()+"";
                        code_open_weather_daily = dailyWeather.getOriginType()+"";
                    }
                }
                low_daily = high_daily = "";
                {
                    UniWeatherApi.Temperature temperature = daily.getTemperature();
                    if(temperature != null) {
                        low_daily = Math.round(temperature.getMin())+"";
                        high_daily = Math.round(temperature.getMax())+"";
                    }
                }
                ziwaixian_daily = Math.round(daily.getUvi())+"";
                qiya_daily = daily.getPressure()+"";
                // 当天的数据使用当前天气
                if (date_current_temp.equals(date_daily)) {
                    code_daily = code_current_temp;
                    code_open_weather_daily = code_open_weather_current_temp;
                    ziwaixian_daily = ziwaixian_current_temp;
                    qiya_daily = qiya_current_temp;
                }
            } else {
                // A null entry is written as all empty strings, keeping the indexes continuous.
                date_daily = code_daily = code_open_weather_daily = low_daily = high_daily = ziwaixian_daily = qiya_daily = "";
            }
            // Only the first three days, today included, are also written under the per-day keys.
            if(i < 3) {// 设备数据, 只需要前3天的数据(含当天)
                UTIL.savePre(mContext, "weather", keyDate[i], date_daily);
                UTIL.savePre(mContext, "weather", keyCode[i], code_daily);
                UTIL.savePre(mContext, "weather", keyLow[i], low_daily);
                UTIL.savePre(mContext, "weather", keyHigh[i], high_daily);
                UTIL.savePre(mContext, "weather", keyZiWaiXian[i], ziwaixian_daily);
                UTIL.savePre(mContext, "weather", keyQiYa[i], qiya_daily);
            }
            UTIL.savePre(mContext, "weather", "date_"+i, date_daily);
            UTIL.savePre(mContext, "weather", "code_"+i, code_daily);
            UTIL.savePre(mContext, "weather", "code_open_weather_"+i, code_open_weather_daily);
            UTIL.savePre(mContext, "weather", "temp_low_"+i, low_daily);
            UTIL.savePre(mContext, "weather", "temp_high_"+i, high_daily);
            UTIL.savePre(mContext, "weather", "uv_"+i, ziwaixian_daily);
            UTIL.savePre(mContext, "weather", "pressure_"+i, qiya_daily);
        }
        //endregion

        //region weather hourly
        int hourlycount = uniWeather.getHourlyCount();
        // Hour entries are indexed like the days, with this count telling readers how many belong
        // to this reply.
        UTIL.savePre(mContext, "weather", "hourlycount", String.valueOf(hourlycount));
        for (int i = 0; i < hourlycount; ++i) {
            UniWeatherApi.Hourly hourly = uniWeather.getHourly(i);
            String date_hourly, hour_hourly, temp_hourly, code_hourly;
            if (hourly != null) {
                final Calendar hourlyTime = (Calendar) time.clone();
                hourlyTime.setTimeInMillis(hourly.getDatetime()*1000L);
                date_hourly = DATE_FORMAT.format(hourlyTime.getTime());
                // Hour of day 0 to 23 in local time.
                hour_hourly = hourlyTime.get(Calendar.HOUR_OF_DAY)+"";
                temp_hourly = Math.round(hourly.getTemperature())+"";
                code_hourly = "";
                {
                    UniWeatherApi.Weather hourlyWeather;
                    if(hourly.getWeatherCount() > 0 && (hourlyWeather = hourly.getWeather(0)) != null) {
                        code_hourly = hourlyWeather.getType()+"";
                    }
                }
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int hourlyTimeHour = hourlyTime.get(Calendar.HOUR_OF_DAY);
                // 与当前天气同一小时的数据使用当前天气
                if (date_current_temp.equals(date_hourly) && hour == hourlyTimeHour) {
                    temp_hourly = wendu_current_temp;
                    code_hourly = code_current_temp;
                }
            } else {
                date_hourly = hour_hourly = temp_hourly = code_hourly = "";
            }
            UTIL.savePre(mContext, "weather", "hourlydate_"+i, date_hourly);
            UTIL.savePre(mContext, "weather", "hourlyhour_"+i, hour_hourly);
            UTIL.savePre(mContext, "weather", "hourlytemp_"+i, temp_hourly);
            UTIL.savePre(mContext, "weather", "hourlycode_"+i, code_hourly);
        }
        //endregion

        return currentTime.getTime();
    }

    /** 天气信息处理并保存(仅前3天), 返回当前天气的时间 */
    private Date parseWeather(UniWeatherApi.UniWeather uniWeather) {
        // Writes only the first three days, under the same per-day keys that parseWeather2 uses,
        // with no indexed or hourly entries.
        String location = uniWeather.getLocation();
        if (TextUtils.isEmpty(location)) {
            location = uniWeather.getParentCity();
        }
        if (!TextUtils.isEmpty(location)) {
            UTIL.savePre(mContext, "weather", "city", location);
        }

        //region weather.current
        UniWeatherApi.Current current = uniWeather.getCurrent();
        final Calendar time = Calendar.getInstance();
        final Calendar currentTime = (Calendar) time.clone();
        currentTime.setTimeInMillis(current.getDatetime()*1000L);
        if(time.getTimeInMillis() - currentTime.getTimeInMillis() >= 3 * 3600_000L) {
            Log.d(TAG, "parseWeather: weather response time="+UPDATE_TIME_FORMAT.format(currentTime.getTime())+" too old (now="+UPDATE_TIME_FORMAT.format(time.getTime())+")");
        }
        String date_today = DATE_FORMAT.format(currentTime.getTime());
        String wendu_today = Math.round(current.getTemperature())+"";
        String code_today;
        if (current.getWeatherCount() > 0) {
            code_today = current.getWeather(0).getType()+"";
        } else {
            code_today = "";
        }
        String ziwaixian_today = Math.round(current.getUvi())+"";
        String qiya_today = current.getPressure()+"";
        // Unlike parseWeather2, the temperature is written only under "wendu".
        UTIL.savePre(mContext, "weather", "wendu", wendu_today);
        //endregion

        //region today
        String low_today, high_today;
        // Daily entry 0 supplies today's low and high, and any other field the current observation
        // left empty.
        if (uniWeather.getDailyCount() > 0) {
            UniWeatherApi.Daily daily = uniWeather.getDaily(0);
            final Calendar dailyTime = (Calendar) time.clone();
            dailyTime.setTimeInMillis(daily.getDatetime()*1000L);
            String date_daily = DATE_FORMAT.format(dailyTime.getTime());
            if (TextUtils.isEmpty(date_today)) {
                date_today = date_daily;
            }
            if (TextUtils.isEmpty(code_today) && daily.getWeatherCount() > 0) {
                code_today = daily.getWeather(0).getType()+"";
            }
            low_today = Math.round(daily.getTemperature().getMin())+"";
            high_today = Math.round(daily.getTemperature().getMax())+"";
            if (TextUtils.isEmpty(ziwaixian_today)) {
                ziwaixian_today = Math.round(daily.getUvi())+"";
            }
            if (TextUtils.isEmpty(qiya_today)) {
                qiya_today = daily.getPressure()+"";
            }
        } else {
            low_today = high_today = "";
        }
        // A missing day is still written, as empty strings, so values from an earlier reply do not
        // remain.
        UTIL.savePre(mContext, "weather", "date", date_today);
        UTIL.savePre(mContext, "weather", "code", code_today);
        UTIL.savePre(mContext, "weather", "low", low_today);
        UTIL.savePre(mContext, "weather", "high", high_today);
        UTIL.savePre(mContext, "weather", "ziwaixian", ziwaixian_today);
        UTIL.savePre(mContext, "weather", "qiya", qiya_today);
        //endregion

        //region next day
        String date_next, code_next, low_next, high_next, ziwaixian_next, qiya_next;
        // Day 2 uses only its own daily entry; none of its fields come from the current
        // observation.
        if (uniWeather.getDailyCount() > 1) {
            UniWeatherApi.Daily daily = uniWeather.getDaily(1);
            final Calendar dailyTime = (Calendar) time.clone();
            dailyTime.setTimeInMillis(daily.getDatetime()*1000L);
            date_next = DATE_FORMAT.format(dailyTime.getTime());
            code_next = daily.getWeatherCount() > 0 ? daily.getWeather(0).getType()+"" : "";
            low_next = Math.round(daily.getTemperature().getMin())+"";
            high_next = Math.round(daily.getTemperature().getMax())+"";
            ziwaixian_next = Math.round(daily.getUvi())+"";
            qiya_next = daily.getPressure()+"";
        } else {
            date_next = code_next = low_next = high_next = ziwaixian_next = qiya_next = "";
        }
        UTIL.savePre(mContext, "weather", "nextdate", date_next);
        UTIL.savePre(mContext, "weather", "nextcode", code_next);
        UTIL.savePre(mContext, "weather", "nextlow", low_next);
        UTIL.savePre(mContext, "weather", "nexthigh", high_next);
        UTIL.savePre(mContext, "weather", "nextziwaixian", ziwaixian_next);
        UTIL.savePre(mContext, "weather", "nextqiya", qiya_next);
        //endregion

        //region third day
        String date_third, code_third, low_third, high_third, ziwaixian_third, qiya_third;
        // Day 3 follows the same rules; with fewer than three entries every field is written
        // empty.
        if (uniWeather.getDailyCount() > 2) {
            UniWeatherApi.Daily daily = uniWeather.getDaily(2);
            final Calendar dailyTime = (Calendar) time.clone();
            dailyTime.setTimeInMillis(daily.getDatetime()*1000L);
            date_third = DATE_FORMAT.format(dailyTime.getTime());
            code_third = daily.getWeatherCount() > 0 ? daily.getWeather(0).getType()+"" : "";
            low_third = Math.round(daily.getTemperature().getMin())+"";
            high_third = Math.round(daily.getTemperature().getMax())+"";
            ziwaixian_third = Math.round(daily.getUvi())+"";
            qiya_third = daily.getPressure()+"";
        } else {
            date_third = code_third = low_third = high_third = ziwaixian_third = qiya_third = "";
        }
        UTIL.savePre(mContext, "weather", "thirddate", date_third);
        UTIL.savePre(mContext, "weather", "thirdcode", code_third);
        UTIL.savePre(mContext, "weather", "thirdlow", low_third);
        UTIL.savePre(mContext, "weather", "thirdhigh", high_third);
        UTIL.savePre(mContext, "weather", "thirdziwaixian", ziwaixian_third);
        UTIL.savePre(mContext, "weather", "thirdqiya", qiya_third);
        //endregion

        return currentTime.getTime();
    }

    /**
     * Runs the manager's timer Runnables on its Looper; the manager is held weakly, so queued
     * delayed messages do not keep it alive.
     */
    private static class Handler extends android.os.Handler {
        private static final int
                EXEC_RUN = 0;
        private WeakReference<WeatherManager> weatherManager;

        private Handler(WeatherManager weatherManager) {
            this.weatherManager = new WeakReference<>(weatherManager);
        }

        @Override
        public void handleMessage(Message msg) {
            //noinspection SimplifiableIfStatement
            if (weatherManager.get() == null) {
                return;
            }
            if((msg.what == EXEC_RUN)
                    && (msg.obj instanceof Runnable)) {
                ((Runnable) msg.obj).run();
            }
        }

        private void runDelayed(Runnable r, long delay) {
            if (r == null) {
                return;
            }
            // The Runnable itself is the message object, so removeRun can cancel exactly that
            // instance with removeMessages.
            sendMessageDelayed(obtainMessage(EXEC_RUN, r), delay);
        }

        private void removeRun(Runnable r) {
            if(r == null) return;
            removeMessages(EXEC_RUN, r);
        }
    }

    /**
     * A timer tick; it carries whether the location succeeded before it and its delay, so
     * onWeatherQueried can double the delay for the next location retry.
     */
    private static class TimerTask implements Runnable {
        private final boolean locationSuccess;
        private final long timeout;

        private TimerTask(boolean locationSuccess, long timeout) {
            this.locationSuccess = locationSuccess;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            // Ticks are non-forced and carry hourlyWeather null, so they pass through the interval
            // throttle and are ignored by hourly devices.
            EventBus.getDefault().post(new Event.QueryRequest(false, null));
        }
    }

    //region version
    public String getVersionName() {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String versionName = "1.1.0";
        PackageManager manager;
        try {
            manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
    //endregion

    //region EventBus.Event
    public static final class Event {
        /**
         * Request for a weather refresh, posted by the timer, the network receiver, compat
         * handling and outside callers.
         */
        public static final class QueryRequest {
            public final boolean force;
            /** 是否为设备的小时天气通知, null表示未指定 */
            public final Boolean hourlyWeather;
            /**
             * @param force true表示无论上次是什么时间查询过天气都要查。
             * */
            public QueryRequest(boolean force, Boolean hourlyWeather) {
                this.force = force;
                this.hourlyWeather = hourlyWeather;
            }
        }

        /**
         * 查询状态<br>
         * 不进行查询不代表就没有天气信息(因为在限定时间周期内重复的查询就不会进行查询)。<br>
         * <i>粘性事件</i>
         * */
        public static final class QueryStatus {
            /** 是否正在查询 */
            public final boolean inQuerying;
            /** 是否查询成功，即从天气服务器获取到了所有的数据 */
            public final boolean querySuccess;
            /** 是否有可用的数据, 包括定时内重复查询的以及查询成功的(但数据是无效的则为false) */
            @SuppressWarnings("JavadocReference")
            public final boolean hasValidData;
            /** 是否获取到了位置信息 */
            public final boolean hasLocation;

            /**
             * Posted sticky: inQuerying true while a query runs, then false with the result flags
             * once it ends or is skipped.
             */
            public QueryStatus(boolean inQuerying, boolean querySuccess, boolean hasValidData, boolean hasLocation) {
                this.inQuerying = inQuerying;
                this.querySuccess = querySuccess;
                this.hasValidData = hasValidData;
                this.hasLocation = hasLocation;
            }
        }

        /** 天气查询完毕通知事件 */
        public static final class OnWeatherQueried {
            /** 本次查询结果 */
            public final boolean success;
            /** 本次天气数据的更新时间。如果业务要用天气数据，注意判断该时间是否有效(太久的天气是无效的) */
            public final Date updateTime;
            /** 是否有可用的数据, 包括定时内重复查询的以及查询成功的(但数据是无效的则为false) */
            public final boolean hasValidData;
            /** 是否获取到了位置数据 */
            public final boolean hasLocation;

            /**
             * Combinations posted here: (false, null, false, false) when location fails; (false,
             * null, false, true) when the server fails; (true, time, true, true) for parsed data;
             * (true, null, false, true) when parsing fails.
             */
            public OnWeatherQueried(boolean success, Date updateTime, boolean hasValidData, boolean hasLocation) {
                this.success = success;
                this.updateTime = updateTime;
                this.hasValidData = hasValidData;
                this.hasLocation = hasLocation;
            }
        }

        /** 获取海拔事件 */
        public static final class OnElevationQueried {
            /** 是否查询成功 */
            public final boolean success;

            public OnElevationQueried(boolean success) {
                this.success = success;
            }
        }
    }//endregion
}

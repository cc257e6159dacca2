/*
 * Shows a simulated watch face on the phone, filled with today's steps, weather, units, language
 * and connection state. A dial arrives as a sticky Param event. onDialModel either loads the
 * dial's downloaded file or downloads it first with FileDownloader, and both paths end in
 * loadWatchFace, which parses the file into a WatchFace for watchFaceView. A progress dialog is
 * shown when a dial arrives and dismissed after loading or on a download error. The step count is
 * computed once at creation from preferences or the RunData table, chosen by watch type, and later
 * pedometer and connectivity events overwrite the view's values.
 */
package com.valbelia.fundo.btnotification.newui2.dialpush;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.obvelio.watchFace.WatchFace;
import com.obvelio.watchFace.WatchFaceView;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.entity.DialModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.CustomException;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.UTIL;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.pelrinor.weloopbtsmartdevice.util.WeatherCodeDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchFaceSimulationActivity extends BaseActivity {
    private static final String TAG = WatchFaceSimulationActivity.class.getSimpleName();

    /**
     * Created on first use and reused for every later dial, so the activity holds at most one
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Last dial that parsed without error; it stays unchanged when a later load throws.
     */
    private WatchFace watchFace;
    private WatchFaceView watchFaceView;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchface_simulation);

        // Views must be looked up before initEvent, which writes steps, units, language and
        // weather into watchFaceView.
        initView();
        initEvent();
        // Registering delivers any pending sticky Param, connectivity and pedometer events to the
        // subscribers below.
        registerEventBus();
    }

    private void initView() {
        LinearLayout middleLL = findViewById(R.id.ll_middle);
        ImageView backIconView = findViewById(R.id.iv_left);
        View titleLineView = findViewById(R.id.title_divider);

        preview = findViewById(R.id.face_preview);
        watchFaceView = findViewById(R.id.face_view);

        middleLL.setVisibility(View.VISIBLE);
        backIconView.setVisibility(View.VISIBLE);
        titleLineView.setVisibility(View.GONE);
    }

    private void initEvent() {
        setSteps();

        // Units and language are set only at creation; nothing here updates them if the settings
        // change while the screen is open.
        watchFaceView.setUseMetric(SharedPreUtil.isMetric(this));
        watchFaceView.setLanguageMode(L2Send.getLanguageMode());
        setWeather();

        registerEventBus();
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the dialog and view calls below run on
     * the UI thread even when the event is posted from elsewhere.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onDialModel(final Param param) {
        showProgressDialog(R.string.wating_text);

        // Removing the sticky Param at once keeps the same dial from being delivered again on a
        // later registration; the local param still holds it.
        EventBus.getDefault().removeStickyEvent(Param.class);

        // A dial already marked downloaded is parsed straight from its save path, with no network
        // access.
        if (param.dialModel.isDownloaded()) {
            loadWatchFace(param.dialModel);

            return;
        }

        // setForceReDownload(true) fetches the file even if one already exists at the target path.
        // Progress callbacks and speed updates are throttled to one per 1000 ms, and they only
        // log.
        FileDownloader.getImpl().create(param.dialModel.getPath())
                .setForceReDownload(true)
                .setCallbackProgressMinInterval(1000)
                .setMinIntervalUpdateSpeed(1000)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "download dial pending soFarBytes="+soFarBytes+",totalBytes="+totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "download dial progress soFarBytes="+soFarBytes+",totalBytes="+totalBytes);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        Log.d(TAG, "download dial blockComplete");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG, "download dial completed,url="+task.getUrl()+",path="+task.getTargetFilePath());

                        // Recording the state and path on the shared DialModel lets a later event
                        // for the same model take the downloaded branch above.
                        param.dialModel.setDownloaded(true);
                        param.dialModel.setSavePath(task.getTargetFilePath());

                        loadWatchFace(param.dialModel);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "download dial paused soFarBytes="+soFarBytes+",totalBytes="+totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d(TAG, "download dial error,url="+task.getUrl());

                        if (e != null && e instanceof CustomException) {
                            CustomException customException = (CustomException)e;
                            Log.d(TAG, "customException="+customException.message);
                        }

                        // Resetting the model keeps it from being treated as downloaded. No face
                        // is loaded here and only the dialog is dismissed, so the previous face
                        // stays on screen.
                        param.dialModel.setDownloaded(false);
                        param.dialModel.setSavePath("");

                        dismissProgressDialog();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d(TAG, "download dial warn");
                    }
                }).start();
    }

    private void loadWatchFace(DialModel dialModel) {
        try {
            // Any failure while parsing, including a missing file or an empty save path, is caught
            // below as Throwable and only logged.
            watchFace = WatchFace.load(new File(dialModel.getSavePath()));

            // The preview comes from the first preview icon only when every link in the chain is
            // present; otherwise the previous preview bitmap stays.
            if (watchFace.preview != null && watchFace.preview.icons != null && watchFace.preview.icons.length > 0 && watchFace.preview.icons[0].image != null) {
                preview.setImageBitmap(watchFace.preview.icons[0].image);
            }

            watchFaceView.setWatchFace(watchFace);
        } catch (Throwable th) {
            Log.e(TAG, "WatchFace.load "+dialModel.getSavePath()+" : "+th, th);
        }

        // Dismissing outside the try ends the spinner on both success and failure.
        dismissProgressDialog();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeviceConnectivity(final MessageEvent.DeviceConnectivity deviceConnectivity) {
        // Only STATE_CONNECTED counts as connected, so the connecting and disconnecting states
        // show as disconnected.
        watchFaceView.setBtConnected(deviceConnectivity.state == BluetoothProfile.STATE_CONNECTED);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onPedometerData(final MessageEvent.PedometerData pedometerData) {
        watchFaceView.setSteps(pedometerData.steps);
        watchFaceView.setCalories(pedometerData.consume);
        watchFaceView.setDistance(pedometerData.distance);
    }

    private void setWeather() {
        // Values come from the stored weather preferences. The condition code is mapped to the
        // watch's code set through WeatherCodeDesc before it reaches the view.
        int weatherCurrent = Utils.toint(UTIL.readPre(BTNotificationApplication.getInstance(),"weather","wendu"));

        int weatherLow = Utils.toint(UTIL.readPre(BTNotificationApplication.getInstance(), "weather", "low"));
        int weatherHigh = Utils.toint(UTIL.readPre(BTNotificationApplication.getInstance(), "weather", "high"));
        int weatherPhenomenonHW = Utils.toint(UTIL.readPre(BTNotificationApplication.getInstance(),"weather","code"));
        int watchCodeType =  WeatherCodeDesc.toWatchCode4HeWeather(weatherPhenomenonHW, true);
        watchFaceView.setWeatherTemperatureCurrent(weatherCurrent);
        watchFaceView.setWeatherTemperatureLow(weatherLow);
        watchFaceView.setWeatherTemperatureHigh(weatherHigh);
        watchFaceView.setWeatherPhenomenon(watchCodeType);
    }

    /**
     * Computes today's step total for the connected device from the storage that matches the watch
     * type, then clamps it. Any type other than 1, 2 or 3 leaves the total at 0.
     */
    private void setSteps() {
        long total = 0;

        // Today's date string is the key for the RunData Date column and also the default for the
        // preference reads below.
        String key = MainService.sSimpleDateFormat_yyyyMMdd.format(new Date());

        int type = SharedPreUtil.getWatchType(this);

        // Type 1 sums the step field of every RunData row matching this device's MAC and today's
        // date.
        if (type == 1) {
            List<RunData> runDatas = BTNotificationApplication.getDaoSession(this)
                    .getRunDataDao().queryBuilder().where(RunDataDao.Properties.Mac
                            .eq(SharedPreUtil.getDeviceAddress(this))).where(RunDataDao.Properties.Date.eq(key)).list();

            if (runDatas != null) {
                for (int i = 0; i < runDatas.size(); i++) {
                    total = total + Integer.parseInt(runDatas.get(i).getStep());
                }
            }
        }else if (type == 2) {
            // A missing preference defaults to today's key, and the checks below also treat a
            // stored empty string as today, so a fresh install takes the preference path.
            String runDate = SharedPreUtil.getParam(this, "BLEWATCHDATA", "WATCHTIME", key);
            String syncTime = SharedPreUtil.getParam(BTNotificationApplication.getInstance(), "BLEWATCHDATA", "WATCHSYNCTIME", key);

            if (TextUtils.isEmpty(runDate)) {
                runDate = key;
            }
            if (TextUtils.isEmpty(syncTime)) {
                syncTime= key;
            }
            // When the stored watch date is today, the preference counters are used instead of the
            // database.
            if (runDate.equals(key)) {

                long synstep = Utils.tolong(SharedPreUtil.getParam(this, "BLEWATCHDATA", "SYNRUN", "0"));
                long realstep = Utils.tolong(SharedPreUtil.getParam(this, "BLEWATCHDATA", "RUN", "0"));
                Log.d(TAG, "MainService syncStep="+synstep+", realStep="+realstep);

                // If the last sync also happened today, the larger counter wins: synced 4000 and
                // live 3500 give 4000. Otherwise only the live counter counts.
                if(key.equals(syncTime)) {
                    total = Math.max(synstep, realstep);
                } else {
                    total = realstep;
                }
            }else {

                List<RunData> runDatas = BTNotificationApplication.getDaoSession(this)
                        .getRunDataDao().queryBuilder().where(RunDataDao.Properties.Mac
                                .eq(SharedPreUtil.getDeviceAddress(this))).where(RunDataDao.Properties.Date.eq(key)).list();

                if (runDatas != null) {
                    List<RunData> filterList = new ArrayList<>();
                    // The LinkedHashMap keyed by binTime keeps one row per bin. A later row with
                    // the same binTime replaces the earlier one but keeps its first position, so
                    // rows (A,100), (A,150), (B,50) leave A=150 and B=50, a total of 200.
                    Map<String, RunData> map = new LinkedHashMap<String, RunData>();
                    for (RunData runData:runDatas) {
                        map.put(runData.getBinTime(), runData);
                    }
                    for (Map.Entry<String, RunData> entry : map.entrySet()) {
                        filterList.add(entry.getValue());
                    }
                    for (int i = 0; i < filterList.size(); i++) {
                        total = total + Utils.tolong(filterList.get(i).getStep());
                    }
                }
            }
        } else if (type == 3) {
            // Type 3 reads only rows whose Step column is the string "0" and sums their dayStep
            // field instead.
            List<RunData> runDatas = BTNotificationApplication.getDaoSession(this)
                    .getRunDataDao().queryBuilder().where(RunDataDao.Properties.Mac
                            .eq(SharedPreUtil.getDeviceAddress(this))).where(RunDataDao.Properties.Date.eq(key))
                    .where(RunDataDao.Properties.Step.eq("0")).list();
            if (runDatas != null) {
                for (int i = 0; i < runDatas.size(); i++) {
                    total = total + Integer.parseInt(runDatas.get(i).getDayStep());
                }
            }
        }

        // A total of 250000 is replaced by the fixed 52015 here, and a negative total becomes 0
        // below.
        if (total > 200000) {
            total = 52015;//异常过高步数展示5w
        }
        if(total < 0) {
            total = 0;
        }
        watchFaceView.setSteps(total);
    }

    private void showProgressDialog(int resMsgId) {
        showProgressDialog(getString(resMsgId));
    }

    /**
     * Synchronized with dismissProgressDialog so creating, showing and dismissing the single
     * dialog cannot interleave. setCancelable(false) keeps the user from closing it before loading
     * ends.
     */
    private synchronized void showProgressDialog(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private boolean progressDialogIsShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Dismisses only while showing, so it does nothing before the dialog exists or after it has
     * already closed.
     */
    private synchronized void dismissProgressDialog() {
        if (progressDialogIsShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Wrapper posted as a sticky event to hand a DialModel to this screen. The wrapped model is
     * mutated during a download to record its save path and state.
     */
    public static class Param {
        public final DialModel dialModel;
        public Param(DialModel dialModel) {
            this.dialModel = dialModel;
        }
    }
}

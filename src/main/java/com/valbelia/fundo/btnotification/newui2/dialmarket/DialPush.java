/*
 * Installs a dial (watch face) on the connected watch and keeps the dial models shown in the app
 * in step with the rows stored in the local LiteOrm database. The install path runs
 * prepareInstall, then the confirm dialog, then startInstall, then startDownloadDial when the file
 * is not local, then pushDial. pushDial either calls MainService.pushWatchFace directly or first
 * compresses the chosen backgrounds, and a PushDialCallback then ends the push through
 * onPushDialComplete or onPushError, which both call reset. Two static fields are shared by all
 * these steps: mInPushProgress gates every callback and error report, and mWatchFacePushController
 * lets reset cancel a push that is still running. Start, progress and end are announced over
 * EventBus to the progress dialog activity, and the updateInfo and updateDialModelInfo overloads
 * patch matching list items and return their index.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.utils.Log;
import com.obvelio.utils.NumberUtils;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialLocalInfoEntity;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPushSection;
import com.valbelia.fundo.dialog.DialPushProgressDialogActivityModify;
import com.valbelia.fundo.dialog.MyDialogUI2;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.utils.LiteOrmDBUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.CustomException;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.net.NetWorkUtils;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DialPush {
    private static final String TAG = DialPush.class.getSimpleName();

    /**
     * Handle of the push that is running, taken from the return value of
     * MainService.pushWatchFace. It is cleared by the cancel, success and error callbacks and by
     * reset after cancelling. pushDial reads a non-null value to mean a push of this class is
     * still in progress.
     */
    private static WatchFacePushController mWatchFacePushController = null;
    /**
     * True from startInstall until reset. The callbacks and onPushError check it and drop their
     * events while it is false, so a push that was reset or cancelled stops updating the UI and
     * shows no further toasts.
     */
    private static boolean mInPushProgress = false;


    /**
     * For every stored record and every section whose DialModel has the same non-empty dial panel
     * id, copies the save path and background path from the record onto the model and derives the
     * downloaded and background flags. Nothing changes if either list is null. The loop is records
     * times sections, and if two records share an id the later record wins.
     */
    public static void updateStatus(List<DialPushSection> list) {
        List<DialLocalInfoEntity> liteOrmList = LiteOrmDBUtil.getQueryAll(DialLocalInfoEntity.class);
        if (liteOrmList == null || list == null) {
            return;
        }
        for(int i = 0; i < liteOrmList.size(); i++) {
            DialLocalInfoEntity liteOrmItem = liteOrmList.get(i);
            for (int j = 0; j < list.size(); j++) {
                DialPushSection data = list.get(j);
                // Null entries are skipped here, and entries whose model t is null fail the match
                // check below.
                if (data == null) {
                    continue;
                }
                DialModel dialModel = data.t;
                if (dialModel != null && liteOrmItem != null && !TextUtils.isEmpty(dialModel.getDialPanelId())
                        && dialModel.getDialPanelId().equals(liteOrmItem.getDialPanelId())) {
                    dialModel.setSavePath(liteOrmItem.getSavePath());
                    if (!TextUtils.isEmpty(dialModel.getSavePath())) {
                        // Downloaded needs a non-empty path, a file at that path and status 1, the
                        // value written when a download completes. A record with status 1 whose
                        // file was deleted therefore reads as not downloaded, and the next install
                        // downloads it again.
                        if (new File(dialModel.getSavePath()).exists() && liteOrmItem.getDownloadStatus() == 1) {
                            dialModel.setDownloaded(true);
                        } else {
                            dialModel.setDownloaded(false);
                        }
                    } else {
                        dialModel.setDownloaded(false);
                    }
                    Log.d(TAG, "updateStatus: save path=" + dialModel.getSavePath() + ", isDownloaded=" + dialModel.isDownloaded());
                    // The background path is copied even when its files are gone, so a model can
                    // keep a path while isSelectBackground is false.
                    dialModel.setBackgroundPath(liteOrmItem.getBackgroundPath());
                    if (!TextUtils.isEmpty(dialModel.getBackgroundPath())) {
                        // 背景图片在记录中，但背景图片不一定真的存在
                        if (dialModel.isAllBackgroundExist()) {
                            dialModel.setSelectBackground(true);
                        } else {
                            dialModel.setSelectBackground(false);
                        }
                    } else {
                        dialModel.setSelectBackground(false);
                    }
                    Log.d(TAG, "updateStatus: background path=" + dialModel.getBackgroundPath() + ", isSelectBackground=" + dialModel.isSelectBackground());
                }
            }
        }
    }

    /**
     * Same matching and flag rules as updateStatus, applied to a flat list of DialModel instead of
     * sections.
     */
    public static void updateStatusDetail(List<DialModel> list) {
        List<DialLocalInfoEntity> liteOrmList = LiteOrmDBUtil.getQueryAll(DialLocalInfoEntity.class);
        if (liteOrmList == null || list == null) {
            return;
        }
        for(int i = 0; i < liteOrmList.size(); i++) {
            DialLocalInfoEntity liteOrmItem = liteOrmList.get(i);
            for (int j = 0; j < list.size(); j++) {
                DialModel item = list.get(j);
                if (item != null && liteOrmItem != null && !TextUtils.isEmpty(item.getDialPanelId())
                && item.getDialPanelId().equals(liteOrmItem.getDialPanelId())) {
                    item.setSavePath(liteOrmItem.getSavePath());
                    if (!TextUtils.isEmpty(item.getSavePath())) {
                        // Example: savePath "/x/a.bin" exists but the record status is 0, so
                        // downloaded is set to false.
                        if (new File(item.getSavePath()).exists() && liteOrmItem.getDownloadStatus() == 1) {
                            item.setDownloaded(true);
                        } else {
                            item.setDownloaded(false);
                        }
                    } else {
                        item.setDownloaded(false);
                    }
                    Log.d(TAG, "updateStatusDetail: save path=" + item.getSavePath() + ", isDownloaded=" + item.isDownloaded());
                    item.setBackgroundPath(liteOrmItem.getBackgroundPath());
                    if (!TextUtils.isEmpty(item.getBackgroundPath())) {
                        // 背景图片在记录中，但背景图片不一定真的存在
                        if (item.isAllBackgroundExist()) {
                            item.setSelectBackground(true);
                        } else {
                            item.setSelectBackground(false);
                        }
                    } else {
                        item.setSelectBackground(false);
                    }
                    Log.d(TAG, "updateStatusDetail: background path=" + item.getBackgroundPath() + ", isSelectBackground=" + item.isSelectBackground());
                }
            }
        }
    }

    /**
     * 获得手表支持的最大的背景图片数
     *
     * @return 手表支持的最大的背景图片数
     */
    public static int getMaxSupportBackgroundNumber(WatchFaceCompatInfo rwi, DialModel dialModel) {
        // Stays 0 when the lookup throws, including when dialModel is null or the conversion to a
        // watch face item fails, so callers see zero supported backgrounds instead of an
        // exception.
        int maxBackgrounds = 0;
        try {
            // 获得手表支持的最大的背景图片数
            maxBackgrounds = KCTBluetoothManager.getInstance().watchFaceMaxBackgroundNumber(rwi,
                    dialModel.covertToWatchFaceItem());
        } catch (Throwable e) {
            Log.d(TAG, "getMaxSupportBackgroundNumber: error ", e);
        }
        return maxBackgrounds;
    }

    /**
     * 是否推送
     *
     * @param dialModel 表盘数据
     */
    public static void showConfirmPushDialog(Context context, DialModel dialModel) {
        // Only the right button starts the install, with the context and model captured from this
        // call; the left button does nothing here.
        MyDialogUI2 mMyDialogUI = new MyDialogUI2(context);
        mMyDialogUI.show();
        mMyDialogUI.setMessage(context.getResources().getString(R.string.confirm_install));
        mMyDialogUI.setMyDialogInterface(new MyDialogUI2.MyDialogInterface() {
            @Override
            public void leftClick(View v) {
                // do nothing
            }

            @Override
            public void rightClick(View v) {
                startInstall(context, dialModel);
            }
        });
    }

    /**
     * 显示推送进度对话框
     */
    private static void showDialPushProgressDialog(Context context, boolean isSelectBackground) {
        // The start event is sticky so the progress activity started next still receives it after
        // it subscribes. reset removes it again, so a later dialog does not see a stale start.
        EventBus.getDefault().postSticky(new MessageEvent.DialPushEvent.OnPushStart(isSelectBackground, true));
        Intent intent = new Intent(context, DialPushProgressDialogActivityModify.class);
        context.startActivity(intent);
    }

    /**
     * 准备安装
     *
     * @param context
     * @param dialModel 表盘数据
     */
    public static void prepareInstall(Context context, DialModel dialModel) {
        // A connected watch is required in every case. A model already on disk needs no network,
        // while anything else, including a null model, needs the network for the download. A null
        // model that passes here is rejected in startInstall with an install-failure toast.
        if (MainService.getDeviceConnectivity(context).state == BluetoothProfile.STATE_CONNECTED) {
            if (dialModel != null && dialModel.isDownloaded()) {
                // 先检测表盘是否已经下载到本地
                // 手表已经连接
                showConfirmPushDialog(context, dialModel);
            } else {
                // 先检测网络
                if (NetWorkUtils.isConnect(context)) {
                    // 手表已经连接
                    showConfirmPushDialog(context, dialModel);
                } else {
                    toast(context, R.string.check_network_message);
                }
            }
        } else {
            toast(context, R.string.not_connected);
        }
    }

    /**
     * 开始安装
     *
     * @param context
     * @param dialModel 表盘数据
     */
    private static void startInstall(Context context, DialModel dialModel) {
        // Checked before the progress flag is set and the dialog opens, so a null model only shows
        // a toast.
        if (dialModel == null) {
            toast(context, R.string.install_fail);
            Log.d(TAG, "item is null or dialModel is null");
            return;
        }
        // Must be set before any push or download starts, otherwise onPushError and the callbacks
        // would treat their events as belonging to a cancelled push and drop them.
        mInPushProgress = true;
        showDialPushProgressDialog(context, dialModel.isSelectBackground());
        // A model marked downloaded goes straight to the push; otherwise the file is fetched first
        // and the download listener starts the push.
        if (dialModel.isDownloaded()) {
            // 推送表盘
            pushDial(context, dialModel);
        } else {
            startDownloadDial(context, dialModel);
        }
    }

    /**
     * 下载表盘
     *
     * @param dialModel 表盘数据
     */
    private static void startDownloadDial(Context context, DialModel dialModel) {
        if (dialModel == null) {
            return;
        }
        // setForceReDownload(true) fetches the file again even if a file already exists at the
        // target. Progress callbacks are limited to at most one per 1000 ms, and they only log.
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(dialModel.getPath())
                .setForceReDownload(true)
                .setCallbackProgressMinInterval(1000)
                .setMinIntervalUpdateSpeed(1000)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "download dial pending soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                        // do nothing
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "download dial progress soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                        // do nothing
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        // do nothing
                        Log.d(TAG, "download dial blockComplete");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG, "download dial completed,url=" + task.getUrl() + ",path=" + task.getTargetFilePath());
                        // On completion the model is marked downloaded with the task's target
                        // path, the database row gets status 1 (the value updateStatus and
                        // updateStatusDetail test), listeners are told through OnDialSaveData, and
                        // the push starts at once with the same context.
                        dialModel.setDownloaded(true);
                        dialModel.setSavePath(task.getTargetFilePath());
                        updateLocalInfoEntity(task, dialModel, 1);
                        EventBus.getDefault().post(new MessageEvent.DialPushDataEvent.OnDialSaveData(dialModel, task.getTargetFilePath(), true));
                        pushDial(context, dialModel);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // do nothing
                        Log.d(TAG, "download dial paused soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d(TAG, "download dial error,url=" + task.getUrl());
                        if (e != null && e instanceof  CustomException) {
                            CustomException customException = (CustomException)e;
                            Log.d(TAG, "customException=" + customException.message);
                        }
                        // On failure the model's path and downloaded flag are cleared and
                        // listeners are told with an empty path. The database row is not written,
                        // and onPushError ends the push state and shows the failure toast.
                        dialModel.setDownloaded(false);
                        dialModel.setSavePath("");
                        EventBus.getDefault().post(new MessageEvent.DialPushDataEvent.OnDialSaveData(dialModel, "", false));
                        onPushError(context, R.string.install_fail);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        // do nothing
                        Log.d(TAG, "download dial warn");
                    }
                });
        downloadTask.start();
    }

    /**
     * Receives the stages of one push from the watch face controller and forwards them to this
     * class's static handlers. dialIdOfDeleteAfterPush is stored by the constructor but is not
     * read by the methods shown. lastPercent only removes repeated values from the log.
     */
    private static class PushDialCallback implements WatchFacePushCallback {
        Context context;
        DialModel dialModel;
        int dialIdOfDeleteAfterPush = 0;
        int lastPercent = 0;
        public PushDialCallback(Context context, DialModel dialModel, int dialIdOfDeleteAfterPush) {
            this.context = context;
            this.dialModel = dialModel;
            this.dialIdOfDeleteAfterPush = dialIdOfDeleteAfterPush;
        }

        @Override
        public void onValidating(WatchFacePushController controller) {
            Log.i(TAG, "WatchFacePushCallback.onValidating");
            // The validating and preparing stages only log and have no effect on the UI, whether
            // or not the push is still active.
            if (!mInPushProgress) {
                Log.i(TAG, "WatchFacePushCallback.onValidating 推送已取消");
            }
        }

        @Override
        public void onPreparing(WatchFacePushController controller) {
            Log.i(TAG, "WatchFacePushCallback.onPreparing");
            if (!mInPushProgress) {
                Log.i(TAG, "WatchFacePushCallback.onPreparing 推送已取消");
            }
        }

        @Override
        public void onProgress(WatchFacePushController controller, int percent) {
            // Example: the calls 10, 10, 11 log 10 and 11 once each, yet each of the three calls
            // still reaches the progress event below while the push is active.
            if (percent != lastPercent) {
                lastPercent = percent;
                Log.i(TAG, "WatchFacePushCallback.onProgress " + percent);
            }
            if (!mInPushProgress) {
                Log.i(TAG, "WatchFacePushCallback.onProgress " + percent + " 推送已取消");
                return;
            }
            onPushDialProgress(percent);
        }

        @Override
        public void onCancelled(WatchFacePushController controller) {
            // Only clears the controller. The progress flag and the UI are left to reset, which is
            // the method that calls cancel.
            mWatchFacePushController = null;

            Log.i(TAG, "WatchFacePushCallback.onCancelled");
        }

        @Override
        public void onSuccess(WatchFacePushController controller) {
            // The controller is cleared before the flag check, so a later reset does not cancel a
            // push that already finished.
            mWatchFacePushController = null;

            Log.i(TAG, "WatchFacePushCallback.onSuccess");
            if (!mInPushProgress) {
                Log.i(TAG, "WatchFacePushCallback.onSuccess 推送已取消");
                return;
            }

            // Success with the flag still set counts the usage, ends the push state and shows the
            // install-complete toast.
            onPushDialComplete(context, dialModel, R.string.install_complete);
        }

        @Override
        public void onError(WatchFacePushController controller, Throwable t) {
            mWatchFacePushController = null;

            Log.e(TAG, "WatchFacePushCallback.onError: " + t, t);
            if (!mInPushProgress) {
                Log.i(TAG, "WatchFacePushCallback.onError 推送已取消");
                return;
            }

            String errorMsg = context.getResources().getString(R.string.install_fail);
            // The disconnect note is added only for an IOException whose message is exactly
            // "disconnected"; any other error shows the plain failure text.
            if (t instanceof IOException && "disconnected".equals(t.getMessage())) {
                errorMsg += ", " + context.getResources().getString(R.string.bt_disconnected_while_transfer);
            }
            onPushError(context, errorMsg);
        }
    }

    //region onPushxxx
    public static void onPushError(Context context, int msgResId) {
        // Resolves the resource text, then follows the same rules as the CharSequence overload.
        onPushError(context, context.getResources().getText(msgResId));
    }

    public static void onPushError(Context context, CharSequence msg) {
        // Ignored once the flag is false. Because reset clears it, a second error for the same
        // push shows no second toast.
        if (!mInPushProgress) {
            Log.i(TAG, "onPushError 推送已取消");
            return;
        }
        Log.w(TAG, "onPushError 推送失败");

        // Ends the push as a failure before the toast. An empty message still resets but shows
        // nothing.
        reset(true);

        if (!TextUtils.isEmpty(msg)) {
            toast(context, msg);
        }
    }


    /**
     * Progress goes only to EventBus subscribers, such as the dialog activity started in
     * showDialPushProgressDialog.
     */
    private static void onPushDialProgress(int percent) {
        EventBus.getDefault().post(new MessageEvent.DialPushEvent.OnPushProgress(percent));
    }

    /**
     * 表盘推送完成
     *
     * @param dialModel   表盘数据
     * @param stringResId 文字信息资源id
     */
    private static void onPushDialComplete(Context context, DialModel dialModel, int stringResId) {
        // The usage count is raised locally and an upload event is posted only for a non-null
        // model. The push state is reset in either case, and a resource id of 0 suppresses the
        // toast.
        if (dialModel != null) {
            // 成功后表盘使用次数加1
            increaseDialUsageCount(dialModel.getDialPanelId(), 1);

            // 在服务器上，表盘使用次数加1
            EventBus.getDefault().post(new MessageEvent.UploadDialPushUsageInfoEvent(dialModel.getDialPanelId()));
        }
        reset(false);
        if (stringResId != 0) {
            toast(context, stringResId);
        }
    }

    /**
     * Ends the current push: it tells subscribers whether the push failed, drops the sticky start
     * event, cancels any running controller and clears the progress flag. Any exception is logged
     * and not rethrown, so callers on error paths are not interrupted.
     */
    public static void reset(boolean pushFailure) {
        try {
            EventBus.getDefault().post(new MessageEvent.DialPushEvent.OnPushEnd(pushFailure));
            EventBus.getDefault().removeStickyEvent(MessageEvent.DialPushEvent.OnPushStart.class);

            // While background compression is still running, the controller is not yet assigned,
            // so there is nothing to cancel here. A push started after that has its events dropped
            // because the flag is false.
            if (mWatchFacePushController != null) {
                mWatchFacePushController.cancel();
                mWatchFacePushController = null;
            }
            mInPushProgress = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "dial push reset error");
        }
    }
    //endregion


    /**
     * 把表盘对应的背景图片路径保存到数据库
     * @param dialModel 表盘model
     * @param bgPath 表盘背景路径，可以填多个
     */
    public static void updateLocalInfoEntity(DialModel dialModel, boolean isSelectBackground, String bgPath) {
        // Writes the background choice for one dial to every stored row with its id, or inserts
        // one new row when none exists. A new row gets only the id, the download status, the
        // background flag and the path; its save path is not set here.
        if (dialModel == null) {
            return;
        }
        // Stored as 1 or 0 from the model's in-memory flag, so an unsaved download state can
        // overwrite the stored one.
        int downloadStatus = dialModel.isDownloaded() ? 1 : 0;
        List<DialLocalInfoEntity> liteOrmList = LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", dialModel.getDialPanelId());
        if (liteOrmList != null && liteOrmList.size() > 0) {
            for(int i = 0; i < liteOrmList.size(); i++) {
                DialLocalInfoEntity liteOrmItem = liteOrmList.get(i);
                if (liteOrmItem != null) {
                    liteOrmItem.setDownloadStatus(downloadStatus);
                    liteOrmItem.setSelectBackground(isSelectBackground);
                    liteOrmItem.setBackgroundPath(bgPath);
                    LiteOrmDBUtil.update(liteOrmItem);
                }
            }
        } else {
            DialLocalInfoEntity liteOrmItem = new DialLocalInfoEntity();
            liteOrmItem.setDialPanelId(dialModel.getDialPanelId());
            liteOrmItem.setDownloadStatus(downloadStatus);
            liteOrmItem.setSelectBackground(isSelectBackground);
            liteOrmItem.setBackgroundPath(bgPath);
            LiteOrmDBUtil.insert(liteOrmItem);
        }
    }

    /**
     * Stores the download result for one dial: task id, target path, URL, status and the model
     * itself, updating every row with that id or inserting one row. Called with status 1 when a
     * download completes; nothing is written if the task or model is null.
     */
    public static void updateLocalInfoEntity(BaseDownloadTask downloadTask, DialModel dialModel, int downloadStatus) {
        if (downloadTask == null || dialModel == null) {
            return;
        }
        List<DialLocalInfoEntity> liteOrmList = LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", dialModel.getDialPanelId());
        if (liteOrmList != null && liteOrmList.size() > 0) {
            for (int i = 0; i < liteOrmList.size(); i++) {
                DialLocalInfoEntity liteOrmItem = liteOrmList.get(i);
                if (liteOrmItem != null) {
                    liteOrmItem.setDownloadId(downloadTask.getId());
                    liteOrmItem.setSavePath(downloadTask.getTargetFilePath());
                    liteOrmItem.setUrl(downloadTask.getUrl());
                    liteOrmItem.setDownloadStatus(downloadStatus);
                    liteOrmItem.setDial(dialModel);
                    LiteOrmDBUtil.update(liteOrmItem);
                }
            }
        } else {
            DialLocalInfoEntity liteOrmItem = new DialLocalInfoEntity();
            liteOrmItem.setDialPanelId(dialModel.getDialPanelId());
            liteOrmItem.setDial(dialModel);
            liteOrmItem.setDownloadId(downloadTask.getId());
            liteOrmItem.setSavePath(downloadTask.getTargetFilePath());
            liteOrmItem.setUrl(downloadTask.getUrl());
            liteOrmItem.setDownloadStatus(downloadStatus);
            LiteOrmDBUtil.insert(liteOrmItem);
        }
    }

    //region pushDial
    public static void pushDial(Context context, DialModel dialModel) {
        // Builds the push inputs from the model and starts the transfer. Any throw on the way,
        // such as a null save path in the File constructor or a missing file in FileInputStream,
        // is caught, closes the stream if it was opened and ends the push as a failure.
        Log.i(TAG, "pushDial: watchFacePushDial");
        InputStream is = null;
        try {
            // The panel id string becomes the numeric face id sent to the watch.
            int faceId = NumberUtils.parseInt(dialModel.getDialPanelId());
            File f = new File(dialModel.getSavePath());
            String[] bg = null;
            Bitmap preview = null;
            // Example: with two chosen backgrounds and no preview foreground, the preview becomes
            // the decoded first background. Without a background choice, both bg and preview stay
            // null.
            if (dialModel.isSelectBackground()) {
                // 获取用户选择的背景图片
                bg = dialModel.getBackgroundPathArray();
                preview = dialModel.getPreviewForeground();
                if (preview == null && (bg != null && bg.length > 0)) {
                    preview = BitmapFactory.decodeFile(bg[0]);
                }
            }
            // While the service is busy pushing flash data, no push starts and the user is asked
            // to try again. Unless a push of ours is still running (it ends the push state itself),
            // the push state is ended here.
            if (MainService.isPushingFlashData()) {
                if (mWatchFacePushController == null) {
                    reset(true);
                }
                toast(context, R.string.please_try_again_later);
                return;
            }
            is = new FileInputStream(f);
            if (bg != null) {
                Log.d(TAG, "backgrounds=" + Arrays.toString(bg));
            }
            // With no backgrounds the controller is assigned at once. With backgrounds it is
            // assigned only after compression finishes, which runs asynchronously.
            if (bg == null || bg.length == 0) {
                Log.v(TAG, "pushDial: MainService.pushWatchFace");
                mWatchFacePushController = MainService.pushWatchFace(faceId, is, true,
                        (Bitmap[]) null, preview, true, true,
                        new PushDialCallback(context, dialModel, 0));
            } else {
                Log.v(TAG, "pushDial: compressBackgroundAndPush");
                compressBackgroundAndPush(context, faceId, is, true,
                        bg, preview, new PushDialCallback(context, dialModel, 0));
            }
        } catch (Throwable e) {
            Log.w(TAG, "pushDial: watchFacePushDial: " + e, e);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            // No toast appears if the push state was already reset, because onPushError returns
            // early when the flag is false.
            onPushError(context, R.string.install_fail);
        }
    }

    /**
     * Compresses every background image, then starts one push with the bitmaps that decoded. The
     * face stream and callback are passed through unchanged. The caller passes a non-empty array,
     * since the counter only reaches zero after one listener call per path.
     */
    private static void compressBackgroundAndPush(Context context, Integer faceId, InputStream face, boolean autoCloseFaceInputStream,
                                                  String[] backgroundPaths,
                                                  Bitmap previewForeground, WatchFacePushCallback callback) {
        // A one-element array serves as a mutable counter the anonymous listener can change. It
        // starts at the number of paths and drops once per success or error. Example: three paths
        // with one failure lead to a push with two bitmaps after the third callback.
        int[] countLeft = {backgroundPaths.length};
        List<Bitmap> backgroundBitmapList = new ArrayList<>();
        // 压缩全部背景图片后再推送
        Luban.with(context)
                .load(Arrays.asList(backgroundPaths))
                .ignoreBy(40) // 小于40kb的图片不压缩
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.d(TAG, "compressBackgroundAndPush Luban compress onStart");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.d(TAG, "compressBackgroundAndPush Luban compress onSuccess: " + file);
                        // 压缩成功后调用，返回压缩后的图片文件
                        onNextBackground(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Log.w(TAG, "compressBackgroundAndPush Luban compress onError: " + e, e);
                        onNextBackground(null);
                    }

                    private void onNextBackground(Bitmap bmp) {
                        if (bmp != null) {
                            backgroundBitmapList.add(bmp);
                        }
                        // Until every image has reported, the method only collects.
                        if (--countLeft[0] != 0) {
                            return;
                        }
                        // If every image fails, backgrounds stays null and the dial is pushed
                        // without backgrounds instead of with an empty array.
                        Bitmap[] backgrounds = null;
                        try {
                            if (!backgroundBitmapList.isEmpty()) {
                                backgrounds = backgroundBitmapList.toArray(new Bitmap[0]);
                            }
                            // Any throw from the push call ends the push state through
                            // onPushError; the face stream is not closed at this point.
                            mWatchFacePushController = MainService.pushWatchFace(faceId, face, autoCloseFaceInputStream, backgrounds, previewForeground, true, true, callback);
                        } catch (Throwable e) {
                            Log.w(TAG, "compressBackgroundAndPush Luban compress onSuccess: watchFacePushDial: " + e, e);
                            onPushError(context, R.string.install_fail);
                        }
                    }
                }).launch();
    }
    //endregion


    //region toast
    private static void toast(Context context, int msgResId) {
        toast(context, context.getResources().getText(msgResId));
    }

    /**
     * Every user message in this class goes through a short toast; the resource overload resolves
     * the text first.
     */
    private static void toast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    //endregion


    private static void increaseDialUsageCount(String dialId, int count) {
        // Adds count to the usage count of every stored row with this id. An empty id or no
        // matching row changes nothing, and no row is inserted. Example: a stored 3 plus 1 becomes
        // 4.
        if (TextUtils.isEmpty(dialId)) {
            return;
        }
        List<DialLocalInfoEntity> liteOrmList = LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", dialId);
        if (liteOrmList != null && liteOrmList.size() > 0) {
            for(int i = 0; i < liteOrmList.size(); i++) {
                DialLocalInfoEntity liteOrmItem = liteOrmList.get(i);
                if (liteOrmItem != null) {
                    int usageCount = liteOrmItem.getDialUsageCount();
                    usageCount += count;
                    liteOrmItem.setDialUsageCount(usageCount);
                    LiteOrmDBUtil.update(liteOrmItem);
                }
            }
        }
    }

    /**
     * Each updateDialModelInfo overload except the last takes the values it is not given from
     * model itself and returns -1 for a null model. This one replaces only the save path and
     * downloaded flag.
     */
    public static int updateDialModelInfo(List<DialModel> dataList, DialModel model, String savePath, boolean isDownloaded) {
        return model != null ? updateDialModelInfo(dataList, model, model.isSelectBackground(), model.getBackgroundPath(), isDownloaded, savePath, model.isShowMore()) : -1;
    }

    public static int updateDialModelInfo(List<DialModel> dataList, DialModel model, boolean isSelectBackground, String backgroundPath) {
        return (model != null) ? updateDialModelInfo(dataList, model, isSelectBackground, backgroundPath, model.isDownloaded(), model.getSavePath(), model.isShowMore()) : -1;
    }

    public static int updateDialModelInfo(List<DialModel> dataList, DialModel model, boolean isSelectBackground, String backgroundPath, boolean isShowMore) {
        return (model != null) ? updateDialModelInfo(dataList, model, isSelectBackground, backgroundPath, model.isDownloaded(), model.getSavePath(), isShowMore) : -1;
    }


    public static int updateDialModelInfo(List<DialModel> dataList, DialModel model, boolean isShowMore) {
        return (model != null) ? updateDialModelInfo(dataList, model, model.isSelectBackground(), model.getBackgroundPath(), model.isDownloaded(), model.getSavePath(), isShowMore) : -1;
    }

    /**
     * Overwrites all five fields on the first list item whose dial panel id equals the model's and
     * returns that index. It returns -1 when there is no match or when the list, the model or its
     * id is null. Later items with the same id are left unchanged.
     */
    public static int updateDialModelInfo(List<DialModel> dataList, DialModel model, boolean isSelectBackground, String backgroundPath, boolean isDownloaded, String savePath, boolean isShowMore) {
        if (model != null && model.getDialPanelId() != null && dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                DialModel item = dataList.get(i);
                if (item != null && model.getDialPanelId().equals(item.getDialPanelId())) {
                    item.setSelectBackground(isSelectBackground);
                    item.setBackgroundPath(backgroundPath);
                    item.setDownloaded(isDownloaded);
                    item.setSavePath(savePath);
                    item.setShowMore(isShowMore);
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Section-list version of updateDialModelInfo with the same fallbacks and -1 result. The
     * returned index counts every section, including those without a model.
     */
    public static int updateInfo(List<DialPushSection> dataList, DialModel model, String savePath, boolean isDownloaded) {
        return model != null ? updateInfo(dataList, model, model.isSelectBackground(), model.getBackgroundPath(), isDownloaded, savePath, model.isShowMore()) : -1;
    }

    public static int updateInfo(List<DialPushSection> dataList, DialModel model, boolean isSelectBackground, String backgroundPath) {
        return (model != null) ? updateInfo(dataList, model, isSelectBackground, backgroundPath, model.isDownloaded(), model.getSavePath(), model.isShowMore()) : -1;
    }

    public static int updateInfo(List<DialPushSection> dataList, DialModel model, boolean isSelectBackground, String backgroundPath, boolean isShowMore) {
        return (model != null) ? updateInfo(dataList, model, isSelectBackground, backgroundPath, model.isDownloaded(), model.getSavePath(), isShowMore) : -1;
    }


    public static int updateInfo(List<DialPushSection> dataList, DialModel model, boolean isShowMore) {
        return (model != null) ? updateInfo(dataList, model, model.isSelectBackground(), model.getBackgroundPath(), model.isDownloaded(), model.getSavePath(), isShowMore) : -1;
    }

    /**
     * Patches the model t of the first section with the same dial panel id and returns that
     * section's position. Sections whose t is null are passed over.
     */
    public static int updateInfo(List<DialPushSection> dataList, DialModel model, boolean isSelectBackground, String backgroundPath, boolean isDownloaded, String savePath, boolean isShowMore) {
        if (model != null && model.getDialPanelId() != null && dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                DialPushSection item = dataList.get(i);
                if (item.t != null) {
                    if (model.getDialPanelId().equals(item.t.getDialPanelId())) {
                        item.t.setSelectBackground(isSelectBackground);
                        item.t.setBackgroundPath(backgroundPath);
                        item.t.setDownloaded(isDownloaded);
                        item.t.setSavePath(savePath);
                        item.t.setShowMore(isShowMore);
                        return i;
                    }
                }
            }
            return -1;
        } else {
            return -1;
        }

    }
}

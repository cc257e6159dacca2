/*
 * Shows build, install-identity and device details on a screen, and lets a long press on the
 * version-code line upload app log archives to a server. The long press opens a choice dialog: the
 * current-log path zips the active log through the Log helper and hands it to uploadCurrent, while
 * the three-day path gathers recent zip archives in upload3Day. Both paths end in upload, which
 * signs a set of multipart fields and posts them through RetrofitFactory. Failures of a
 * user-visible upload can go to reupload, which offers retries until one succeeds or the user
 * cancels. One progress dialog and one CompositeDisposable are shared by all uploads and are
 * released in onDestroy.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.obvelio.utils.UniId;
import com.valbelia.fundo.util.ParameterHelper;
import com.maxcares.aliensx.R;
import com.pelrinor.weloopbtsmartdevice.net.RetrofitFactory;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.HttpException;

public class VersionDetail extends BaseActivity {
    private static final String TAG = VersionDetail.class.getSimpleName();
    private TextView versionName;
    private TextView versionCode;
    private TextView versionShortName;
    private TextView uniId;

    private TextView deviceNameText;
    private TextView deviceMacText;
    private TextView platformCodeText;

    /**
     * Kept as a field so anonymous listeners and lambdas below can pass the activity as a Context
     * without qualifying this.
     */
    VersionDetail mContext = this;

    /**
     * Holds every upload subscription made by upload, so disposing it in onDestroy cancels
     * requests still in flight and their callbacks never reach a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_detail);

        versionName = (TextView) findViewById(R.id.versionNameText);
        versionCode = (TextView) findViewById(R.id.versionCodeText);
        versionShortName = (TextView) findViewById(R.id.versionShortNameText);
        uniId = (TextView) findViewById(R.id.uniIdText);

        deviceNameText = (TextView) findViewById(R.id.deviceNameText);
        deviceMacText = (TextView) findViewById(R.id.deviceMacText);
        platformCodeText = (TextView) findViewById(R.id.platformCodeText);

        // The three version lines are fixed text; the getVersion methods below are what query
        // PackageManager.
        versionName.setText("VersionDetail: 1.1.0.3");
        versionCode.setText("VersionCode: 11");
        versionShortName.setText("VersionName: 1.1.0");
        uniId.setText("UniID: " + (UniId.get(mContext)));

        // Long press is the only way into log upload; returning true consumes the event so no
        // normal click follows.
        versionCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showUploadLog();
                return true;
            }
        });


        // These are the same SharedPreUtil values that upload later sends as deviceBluetoothName,
        // deviceMac and deviceAdaptiveCode, read here through the application instance.
        String deviceName = SharedPreUtil.getDeviceName(BTNotificationApplication.getInstance());
        String deviceMac = SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance());
        int platformCode = SharedPreUtil.getAdaptationNumber(BTNotificationApplication.getInstance());
        deviceNameText.setText("DeviceName: " + deviceName);
        deviceMacText.setText("DeviceAddress: " + deviceMac);
        platformCodeText.setText("SeriesNumber: " + platformCode);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops any pending upload result from calling into dialogs after this
        // point; the spinner is then closed so its window is not left attached.
        disposables.dispose();
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Both getVersionShortName and getVersionName read PackageInfo.versionName and return
     * "(unknown)" when the package lookup throws.
     */
    public String getVersionShortName() {
        String versionShortName;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionShortName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionShortName = "(unknown)";
        }
        return versionShortName;
    }

    public String getVersionName() {
        String versionName;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "(unknown)";
        }
        return versionName;
    }

    /**
     * Returns the version code as a decimal string, or "0" when the package cannot be found,
     * because versionCode keeps its initial value.
     */
    public String getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.toString(versionCode);
    }

    /**
     * Offers two upload modes in a single-choice dialog with the first preselected; tapping either
     * item starts work at once and closes the dialog, with no confirm step.
     */
    private void showUploadLog() {
        final String[] items = new String[]{
                getString(R.string.upload_app_log_current),
                getString(R.string.upload_app_log_3_day)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.upload_app_log);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showProgressDialog(getString(R.string.upload_app_log_ing));
                    // The current log is zipped first; on success the zip goes to uploadCurrent,
                    // on failure the spinner is closed and a failure toast is shown on the UI
                    // thread.
                    Log.getInstance(mContext).getCurrentDefaultLogFile(VersionDetail.this::uploadCurrent, throwable ->
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                Toast.makeText(mContext, R.string.upload_app_log_failure, Toast.LENGTH_SHORT).show();
                            }));
                } else {
                    // The cutoff is midnight two days back: at 15:00 on the 10th it becomes 00:00
                    // on the 8th, so archives from the 8th, 9th and 10th qualify.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.add(Calendar.DATE, -2);
                    long time = calendar.getTimeInMillis();
                    showProgressDialog(getString(R.string.upload_app_log_ing));
                    // Unlike the first option, a failure to zip the current log does not stop the
                    // flow; the older archives are still sent, with a null current file.
                    Log.getInstance(mContext).getCurrentDefaultLogFile(currentZipFile -> upload3Day(time, currentZipFile),
                            throwable -> upload3Day(time, null));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(true).show();
    }

    /**
     * On success the temporary zip is deleted; on failure it is kept and passed to reupload with
     * delete set, so it is removed only after a later retry succeeds or the user cancels.
     */
    private void uploadCurrent(final File zipLogFile) {
        upload(zipLogFile, true, new UploadCallback() {
            @Override
            public void onSuccess() {
                zipLogFile.delete();

                dismissProgressDialog();
                Toast.makeText(mContext, R.string.upload_app_log_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog();
                reupload(zipLogFile, true, throwable);
            }
        });
    }

    /**
     * Uploads each .zip in the log directory modified after time. Matches come in listFiles order;
     * each match but the last seen is sent silently with no callback, and only the last one drives
     * the spinner and the final toast, so the outcome shown reflects that one file alone.
     * currentZipFile, when present, is deleted whether that last upload succeeds or fails.
     */
    private void upload3Day(final long time, final File currentZipFile) {
        File dir = Log.getInstance(mContext).getDefaultLogFileSaveDir();
        // With no log directory there is nothing to send, so the flow ends with the failure toast,
        // posted through runOnUiThread.
        if (dir == null) {
            Log.w(TAG, "uploadOneDay: LogCatHelper.getSaveDir return null");
            runOnUiThread(() -> {
                dismissProgressDialog();
                Toast.makeText(mContext, R.string.upload_app_log_failure, Toast.LENGTH_SHORT).show();
            });
            return;
        }
        File[] logs = dir.listFiles();
        File lastFile = null;
        // Sending each match one iteration late is what singles out the final one: when the loop
        // ends, lastFile holds it still unsent.
        for (File file : logs) {
            if (file.getName().endsWith(".zip") && file.lastModified() > time) {
                if (lastFile != null)
                    upload(lastFile, false, null);

                lastFile = file;
            }
        }

        if (lastFile != null) {
            upload(lastFile, true, new UploadCallback() {
                @Override
                public void onSuccess() {
                    if (currentZipFile != null) {
                        currentZipFile.delete();
                    }

                    dismissProgressDialog();
                    Toast.makeText(mContext, R.string.upload_app_log_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable throwable) {
                    if (currentZipFile != null) {
                        currentZipFile.delete();
                    }

                    dismissProgressDialog();
                    Toast.makeText(mContext, R.string.upload_app_log_failure, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Finding no archive newer than the cutoff is reported as a failed upload.
            runOnUiThread(() -> {
                dismissProgressDialog();
                Toast.makeText(mContext, R.string.upload_app_log_failure, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Builds the signed multipart request for one file and posts it. Each params entry goes both
     * into the signing builder and into a text part, in LinkedHashMap insertion order; the secret
     * entry goes only into the signer, so it shapes the sign value but is never sent. With toast
     * false the result is only logged; with toast true the callback, if given, gets the outcome,
     * otherwise this method closes the spinner and shows the toast itself.
     */
    private void upload(final File file, final boolean toast, final UploadCallback callback) {
        Log.i(TAG, "upload log file " + file);
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("timestamp", Long.toString(System.currentTimeMillis()));
        params.put("appPackageName", getPackageName());
        params.put("appVersion", "1.1.0.3");
        params.put("deviceMac", SharedPreUtil.getDeviceAddress(mContext));
        params.put("deviceAdaptiveCode", "" + SharedPreUtil.getAdaptationNumber(mContext));
        params.put("deviceBluetoothName", SharedPreUtil.getDeviceName(mContext));
        params.put("identity", UniId.get(mContext));
        params.put("phoneModel", Build.MODEL);
        params.put("phoneVersion", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        ParameterHelper.Builder signBuilder = new ParameterHelper.Builder();
        HashMap<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            signBuilder.addParameter(entry.getKey(), entry.getValue());
            parts.put(entry.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"),
                    entry.getValue()));
        }
        signBuilder.addParameter("__SECRET__", "YOUR_APP_SECRET");
        // The signature is read back from the map the helper builds, under the key sign, and sent
        // as its own part next to the fields it covers.
        String sign = (String) signBuilder.build().toMap().get("sign");
        parts.put("sign", RequestBody.create(MediaType.parse("multipart/form-data"), sign));
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // the part name carries the filename attribute of the multipart header
        parts.put("logFile\"; filename=\"" + file.getName(), requestFile);
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // handlers below may touch dialogs and toasts directly; the disposable is tracked for
        // onDestroy.
        disposables.add(RetrofitFactory.logFileService.upload(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uniApiResponse -> {
                    Log.i(TAG, "upload log file " + file +
                            " accept: " + uniApiResponse);
                    // A response that arrives but reports success false is treated as an error,
                    // except that onError gets null, so reupload adds no network hint for it.
                    if (uniApiResponse.getSuccess()) {
                        if (toast) {
                            if (callback != null) {
                                callback.onSuccess();
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(mContext, R.string.upload_app_log_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (toast) {
                            if (callback != null) {
                                callback.onError(null);
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(mContext, R.string.upload_app_log_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, throwable -> {
                    // Transport and HTTP failures arrive here with the real exception, which
                    // reupload uses to choose its hint text.
                    Log.e(TAG, "upload log file " + file +
                            " accept(Throwable) (error): ", throwable);
                    if (toast) {
                        if (callback != null) {
                            callback.onError(throwable);
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(mContext, R.string.upload_app_log_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /**
     * Shows a non-cancelable failure dialog for one file. Unknown host, socket error and timeout
     * each add a hint line; any other type, including HttpException and null, adds none. Cancel
     * deletes the file when delete is true; Retry uploads again and, on another failure, calls
     * this method anew, so the dialog returns until a retry succeeds or the user cancels.
     */
    final void reupload(final File file, final boolean delete, Throwable throwable) {
        @StringRes int tip = 0;
        if (throwable instanceof UnknownHostException) {
            tip = R.string.net_error_tip;
        } else if (throwable instanceof SocketException) {
            tip = R.string.check_network_message;
        } else if (throwable instanceof SocketTimeoutException) {
            tip = R.string.net_timeout;
        } else if (throwable instanceof HttpException) {
        }
        // tip stays 0 when no case matched, and 0 means the message gets no second line.
        String message = tip == 0 ? "" : "\n" + getString(tip);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.upload_app_log)
                .setMessage(getString(R.string.upload_app_log_failure) + message)
                .setCancelable(false)
                .setNeutralButton(android.R.string.cancel,
                        (dialog, which) -> {
                            if (file != null && delete)
                                file.delete();
                        })
                .setPositiveButton(R.string.upload_app_log_retry,
                        (dialog, which) -> {
                            showProgressDialog(getString(R.string.upload_app_log_ing));
                            upload(file, true, new UploadCallback() {
                                @Override
                                public void onSuccess() {
                                    if (file != null && delete) {
                                        file.delete();
                                    }

                                    dismissProgressDialog();
                                    Toast.makeText(mContext, R.string.upload_app_log_success, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    dismissProgressDialog();
                                    reupload(file, delete, throwable);
                                }
                            });
                        })
                .show();
    }


    /**
     * Receives the outcome of an upload started with toast true; onError gets null when the server
     * answered but reported failure.
     */
    interface UploadCallback {
        void onSuccess();

        void onError(Throwable throwable);
    }

    private ProgressDialog progressDialog;

    /**
     * Created once and reused, so later calls only swap the message and show it again; the user
     * cannot dismiss it, only dismissProgressDialog can.
     */
    private void showProgressDialog(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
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
     * Does nothing when the dialog was never created or is already hidden, so every completion
     * path can call it without checking.
     */
    final void dismissProgressDialog() {
        if (progressDialogIsShowing()) {
            progressDialog.dismiss();
        }
    }
}

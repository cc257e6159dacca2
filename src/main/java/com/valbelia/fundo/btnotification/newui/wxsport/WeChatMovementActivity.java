/*
 * Shows a QR code fetched from the server for the paired device and lets the user save it to the
 * gallery. onCreate wires the title bar and buttons, then calls loadQrCode, which reads the stored
 * MAC, checks it, asks for storage permission and loads the image with Glide into ivQrCode. The
 * save button goes through saveQrCode, which, after permission, writes the shown image either
 * through MediaStore on a background thread (Android Q and later) or straight to a file on the
 * main thread. Both save paths report progress and outcome by posting codes to mHandler, which
 * turns each one into a toast.
 */
package com.valbelia.fundo.btnotification.newui.wxsport;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.google.android.gms.common.util.Strings;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.net.RetrofitFactory;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeChatMovementActivity extends BaseActivity {
    private static final String TAG = "WeChatMovementActivity";
    /**
     * Under the server's base URL (a setting); the colon-free, 12-character MAC is appended
     * directly to this URL.
     */
    public static final String FETCH_QR_CODE_BY_MAC = "wxsports/generateQrCode.do?mac=";
    /**
     * Used as both the folder name and part of the file name in the two save paths.
     */
    private static final String FILENAME = "AliensX";
    private ImageView ivQrCode;
    private ImageView ivQrcodeRefresh;
    private TextView tvSaveQrCode;
    private ProgressBar pbLoading;
    private RxPermissions rxPermissions;
    /**
     * Holds the Q save subscription so onDestroy can dispose it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private static final int WHAT_SAVE_DOWNLOADING = 0;
    private static final int WHAT_SAVE_SUCCESS = 1;
    private static final int WHAT_SAVE_FAILED = 2;
    private static final int WHAT_INVALID_MAC = 3;

    /**
     * Timestamps the display name of each Q-path image, so successive saves get distinct names.
     */
    private static final SimpleDateFormat sdf = Utils.setSimpleDateFormat("yyyy_MM_dd_hh_mm_ss");

    /**
     * Created without an explicit looper, so it runs on the thread that builds the activity. Each
     * what code maps to one toast, whichever save path sends it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SAVE_DOWNLOADING:
                    Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.save_qrcode_downloading), Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_SAVE_SUCCESS:
                    Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.save_qrcode_success), Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_SAVE_FAILED:
                    Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.save_qrcode_failed), Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_INVALID_MAC:
                    Toast.makeText(BTNotificationApplication.getInstance(), getString(R.string.unknown_device), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Assigned in onCreate, and read by loadQrCode and by the Q save job for preferences and the
     * content resolver.
     */
    Context mContext;

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_movement);
        LinearLayout rlAllTitile = (LinearLayout) findViewById(R.id.base_title_layout);
        rlAllTitile.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
        ImageView ivLeft = rlAllTitile.findViewById(R.id.iv_left);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(v -> finish());
        rlAllTitile.findViewById(R.id.ll_middle).setVisibility(View.VISIBLE);
        TextView tvTitle = rlAllTitile.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.weixin_sport);
        tvTitle.setVisibility(View.VISIBLE);

        rxPermissions = new RxPermissions(this);
        // Must be set before the loadQrCode call at the end of onCreate, which reads preferences
        // through it.
        mContext = this;

        ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
        ivQrcodeRefresh = (ImageView) findViewById(R.id.iv_qrcode_refresh);
        tvSaveQrCode = (TextView) findViewById(R.id.tv_save_qrcode);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

        //刷新事件监听
        ivQrcodeRefresh.setOnClickListener(v -> loadQrCode());
        //保存二维码监听事件
        tvSaveQrCode.setOnClickListener(v -> saveQrCode());
        // First load; the refresh button repeats the same call after a failure.
        loadQrCode();
    }

    /**
     * Continues only when Utils.isFastClick returns true. It then requests storage permission and
     * picks the MediaStore path on Q and later, or the direct-file path below that.
     */
    private void saveQrCode() {
        boolean isFastClick = Utils.isFastClick();
        if (!isFastClick) return;
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        doSaveQrCodeForQ();
                    } else {
                        doSaveQrCode();
                    }
                } else {
                    ToastUtils.showShort(WeChatMovementActivity.this, R.string.permission_deny);
                }
            }
        });
    }

    /**
     * The bitmap is taken from the view's drawing cache on the calling thread and copied, so the
     * background job writes its own bitmap rather than the view's cache. If the cache is null, bmp
     * is null, compress throws inside the try, and the observer shows the failed toast.
     */
    private void doSaveQrCodeForQ() {
        mHandler.sendEmptyMessage(WHAT_SAVE_DOWNLOADING);
        ivQrCode.buildDrawingCache();
        final Bitmap cache = ivQrCode.getDrawingCache();
        final Bitmap bmp = cache != null ? cache.copy(cache.getConfig(), false) : null;
        Observable<Uri> observable = Observable.create((ObservableEmitter<Uri> e) -> {
            Long currentTime = System.currentTimeMillis();
            // Yields names such as IMG_AliensX_<timestamp>.png.
            String displayName = String.format("IMG_%s_%s.png", FILENAME, sdf.format(new Date(currentTime)));
            ContentValues values = new ContentValues();
            // Stored under DCIM/AliensX.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + FILENAME);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000);
            // One day ahead in seconds; 24 * 3600 * 1000 = 86,400,000 ms still fits in an int.
            values.put(MediaStore.Images.Media.DATE_EXPIRES, (currentTime + 24 * 3600 * 1000) / 1000);
            // The entry is inserted as pending and expiring, and it stays so until the bytes are
            // written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            ContentResolver resolver = mContext.getContentResolver();
            final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outputStream = null;
            BufferedOutputStream bos = null;
            try {
                outputStream = resolver.openOutputStream(uri);
                bos = new BufferedOutputStream(outputStream);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                outputStream.flush();
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "doSaveQrCodeForQ: failure: ", exception);
                // Returning here skips the update below, so a failed write is never marked as
                // finished.
                e.onError(exception);
                return;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Clears pending and expiry in one update, which publishes the finished image.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
            e.onNext(uri);
        });
        Observer<Uri> observer = new Observer<Uri>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that onDestroy can dispose a save still running.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(final Uri uri) {
                Log.e(TAG, "picture uri  :" + uri);
                mHandler.sendEmptyMessage(WHAT_SAVE_SUCCESS);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError: ", e);
                mHandler.sendEmptyMessage(WHAT_SAVE_FAILED);
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete");
            }
        };
        // The write runs on a single background thread, and the result callbacks come back on the
        // main thread.
        observable
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Runs wholly on the calling thread and always writes AliensX/AliensX_WeChatSports.png under
     * external storage. Any older file of that name is deleted first, so each save replaces the
     * last one.
     */
    private void doSaveQrCode() {
        BufferedOutputStream bos = null;
        try {

            mHandler.sendEmptyMessage(WHAT_SAVE_DOWNLOADING);

            File saveFile = new File(Environment.getExternalStorageDirectory(), FILENAME + File.separator + String.format(Locale.ENGLISH, "%s_%s.png", FILENAME, "WeChatSports"));
            if (!saveFile.getParentFile().exists()) saveFile.getParentFile().mkdirs();
            if (saveFile.exists()) saveFile.delete();

            ivQrCode.buildDrawingCache();
            // A null cache makes compress throw, and the catch posts the failed toast.
            Bitmap bitmap = ivQrCode.getDrawingCache();
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            // From KitKat on, the file is scanned and the resulting uri broadcast; older versions
            // broadcast a mount event for the folder.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(this, new String[]{saveFile.getAbsolutePath()}, null, (path, uri) -> {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);
                });
            } else {
                String relationDir = saveFile.getParent();
                File file = new File(relationDir);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
            }

            // Posted right after compress returns, without waiting for the scan callback.
            mHandler.sendEmptyMessage(WHAT_SAVE_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(WHAT_SAVE_FAILED);
        } finally {
            // Flush and close happen here, so the stream is released on both success and failure.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载二维码
     */
    private void loadQrCode() {
        // Shows only the spinner, then reads the MAC saved under "USER"/"MAC" and strips the
        // colons. A valid value has exactly 12 characters, such as 01:23:45:67:89:AB becoming
        // 0123456789AB. An invalid value shows the refresh button and an unknown-device toast.
        Log.d(TAG, "loadQrCode: start");
        pbLoading.setVisibility(View.VISIBLE);
        ivQrCode.setVisibility(View.GONE);
        tvSaveQrCode.setVisibility(View.GONE);
        ivQrcodeRefresh.setVisibility(View.GONE);
        String mac = (String) SharedPreUtil.readPre(mContext, "USER", "MAC");
        try {
            // A missing preference gives null, and the resulting exception lands in the catch
            // below, which shows the refresh button.
            mac = mac.replace(":", "");
            if (Strings.isEmptyOrWhitespace(mac) || mac.length() != 12) {
                Log.e(TAG, "loadQrCode: invalid mac address");
                mHandler.sendEmptyMessage(WHAT_INVALID_MAC);
                ivQrcodeRefresh.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);
                return;
            }
            final String _mac = mac;
            // The image request starts only after storage permission is granted.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        // Caches the image on disk and gives up after 8000 ms.
                        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
                        options.timeout(8000);
                        DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions().crossFade();
                        // The request URL is the server base from RetrofitFactory, then the fixed
                        // path, then the 12-character MAC.
                        Glide.with(mContext).load(Uri.parse(RetrofitFactory.getUrl() + WeChatMovementActivity.FETCH_QR_CODE_BY_MAC + _mac)).apply(options).transition(transitionOptions).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                                Log.d(TAG, "loadQrCode: success");
                                ivQrCode.setImageDrawable(resource);
                                ivQrCode.setVisibility(View.VISIBLE);
                                //点击下载文字显示
                                tvSaveQrCode.setVisibility(View.VISIBLE);
                                ivQrcodeRefresh.setVisibility(View.GONE);
                                pbLoading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Log.d(TAG, "loadQrCode: failed");
                                ivQrcodeRefresh.setVisibility(View.VISIBLE);
                                ivQrCode.setVisibility(View.GONE);
                                tvSaveQrCode.setVisibility(View.GONE);
                                pbLoading.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        ToastUtils.showShort(WeChatMovementActivity.this, R.string.permission_deny);
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d(TAG, "loadQrCode: exception");
            ivQrcodeRefresh.setVisibility(View.VISIBLE);
            ivQrCode.setVisibility(View.GONE);
            tvSaveQrCode.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any Q save still running, so its observer does not post toasts after
        // destruction.
        mCompositeDisposable.clear();
    }
}

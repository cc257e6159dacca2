// Stand-in for libzxing's QRCodeManager (com.jwsd.libzxing, not served here): starts the scan
// screen (CaptureActivity) and hands its result to the callback.
package com.jwsd.libzxing;

import android.app.Activity;
import android.content.Intent;

public class QRCodeManager {

    private static QRCodeManager sInstance;

    private Activity mActivity;
    private int mRequestType;
    private OnQRCodeScanCallback mCallback;

    public static synchronized QRCodeManager getInstance() {
        if (sInstance == null) {
            sInstance = new QRCodeManager();
        }
        return sInstance;
    }

    public QRCodeManager with(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * The kind of scan the caller asks for; here every scan is the same typed-in one.
     */
    public QRCodeManager setReqeustType(int requestType) {
        mRequestType = requestType;
        return this;
    }

    public void scanningQRCode(OnQRCodeScanCallback callback) {
        mCallback = callback;
        Intent intent = new Intent(mActivity, CaptureActivity.class);
        mActivity.startActivity(intent);
    }

    void onScanned(String result) {
        OnQRCodeScanCallback callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        if (result == null) {
            callback.onCancel();
        } else if (result.isEmpty()) {
            callback.onError(new IllegalArgumentException("empty code"));
        } else {
            callback.onCompleted(result);
        }
    }
}

// Stand-in for libzxing's scan callback (com.jwsd.libzxing, not served here).
package com.jwsd.libzxing;

public interface OnQRCodeScanCallback {
    void onCompleted(String result);

    void onError(Throwable errorMsg);

    void onCancel();
}

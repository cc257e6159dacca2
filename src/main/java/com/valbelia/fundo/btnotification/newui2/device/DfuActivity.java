/*
 * The watch address saved under "USER"/"MAC" is passed to the bootloader scanner on a worker
 * thread. The result is posted back through a main-looper handler and written into the status
 * text, naming either the searched address (not found) or the found device's address. onDestroy
 * drops any result still waiting to run.
 */
package com.valbelia.fundo.btnotification.newui2.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.fundo.dfu.internal.scanner.BootloaderScannerFactory;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.fundo.btnotification.R;

/**
 * 固件升级: looks for the bound watch's bootloader (a watch in DFU mode answers next to its own
 * address) and tells what it found.
 */
public class DfuActivity extends BaseActivity {

    /**
     * Bound to the main looper so the worker thread's result touches the TextView on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_item_firmware_update);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());
        tvStatus = findViewById(R.id.tv_dfu_status);
        tvStatus.setText(R.string.dfu_searching);
        final String address = SharedPreUtil.readPre(this, "USER", "MAC");
        // The search runs on its own thread to keep it off the main thread.
        new Thread(() -> {
            ScanResult result = BootloaderScannerFactory.getScanner().searchFor(address);
            mHandler.post(() -> {
                // A result arriving while the screen is closing is ignored, leaving the views
                // untouched.
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    tvStatus.setText(getString(R.string.dfu_not_found, address));
                } else {
                    tvStatus.setText(getString(R.string.dfu_found, result.getDevice().getAddress()));
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Removes a result that was posted but hasn't run yet, so nothing updates a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

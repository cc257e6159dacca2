/*
 * Wraps one BluetoothLeDevice found by a scan; getDevice hands back the same instance given to the
 * constructor.
 */
package com.valbelia.bluetooth.le.scanner;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

/**
 * A device found by a scan.
 */
public class ScanResult {

    private final BluetoothLeDevice device;

    public ScanResult(BluetoothLeDevice device) {
        this.device = device;
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }
}

package com.obvelio.fundo.dfu.internal.scanner;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.le.scanner.ScanResult;

/**
 * Looks for the bootloader among the devices within reach of the link: a watch in DFU mode
 * answers at its own address plus one (or minus one), for up to TIMEOUT ms.
 */
public class BootloaderScannerLollipop implements BootloaderScanner {

    private static final Conn.Listener NO_LISTENER = new Conn.Listener() {
        @Override
        public void onReceive(Conn conn, byte[] data) {
        }

        @Override
        public void onClosed(Conn conn) {
        }
    };

    @Override
    public ScanResult searchFor(String address, String... filters) {
        String[] candidates = {BootloaderScannerFactory.deviceAddressIncremented(address),
                BootloaderScannerFactory.deviceAddressDecremented(address)};
        for (long waited = 0; waited <= TIMEOUT; waited += 200) {
            for (String candidate : candidates) {
                BluetoothLeDevice device = new BluetoothLeDevice(null, candidate, BluetoothLeDevice.DEVICE_CATEGORY_BLE);
                Conn conn = Conn.open(device, NO_LISTENER);
                if (conn != null) {
                    conn.close();
                    return new ScanResult(device);
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }
}

package com.obvelio.fundo.dfu.internal.scanner;

import com.valbelia.bluetooth.le.scanner.ScanResult;

/**
 * Implementations are chosen by BootloaderScannerFactory.getScanner() according to the Android API
 * level of the running device.
 */
public interface BootloaderScanner {
    /** Time to wait while scanning */
    long TIMEOUT = 8000;
    /** This difference is used to find the DFU device having address similar to the given one */
    int ADDRESS_DIFF = 0x01;

    /**
     * Search for DFU device having bootloader bluetooth address similar to the specified.
     * @param address the device address to search around
     * @param filters additional filters for the search
     * @return a ScanResult object if found
     */
    ScanResult searchFor(String address, String... filters);
}

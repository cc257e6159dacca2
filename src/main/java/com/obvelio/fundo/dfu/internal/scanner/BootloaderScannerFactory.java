package com.obvelio.fundo.dfu.internal.scanner;

import android.os.Build;

import java.util.Locale;

public class BootloaderScannerFactory {
    /**
     * This method returns the {@link BootloaderScanner} object for the device it runs on.
     * Starting from Android 5.0 the {@link BootloaderScannerLollipop} is returned. Before that the {@link BootloaderScannerJB} is returned.
     *
     * @return a {@link BootloaderScanner} object for this device
     */
    public static BootloaderScanner getScanner() {
        final int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            return new BootloaderScannerLollipop();
        } else {
            return new BootloaderScannerJB();
        }
    }

    /**
     * Adds 1 to the last byte of the device address.
     * The last octet wraps around, e.g. "00:11:22:33:AA:FF" + 1 = "00:11:22:33:AA:00".
     *
     * @param deviceAddress a device address in format XX:XX:XX:XX:XX:XX, where X is 0-9 or A-F (case insensitive)
     * @return the address incremented by 1
     */
    public static String deviceAddressIncremented(final String deviceAddress) {
        // Expects exactly the 17-character form XX:XX:XX:XX:XX:XX: the first 15 characters keep
        // the colons and the last two hold the octet.
        final String base = deviceAddress.substring(0, 15);
        final String lastOctet = deviceAddress.substring(15);
        // Masking with 0xFF wraps FF to 00, and %02X keeps two uppercase digits, e.g. 09 + 1 gives
        // 0A, 0F + 1 gives 10.
        final String lastOctetIncremented = String.format(Locale.US, "%02X", (Integer.valueOf(lastOctet, 16) + 0x01) & 0xFF);
        return base + lastOctetIncremented;
    }

    /**
     * Subtracts 1 from the last byte of the device address, wrapping around within the last octet.
     */
    public static String deviceAddressDecremented(final String deviceAddress) {
        final String base = deviceAddress.substring(0, 15);
        final String lastOctet = deviceAddress.substring(15);
        // Masking turns -1 into 0xFF, so 00 decrements to FF instead of a negative value.
        final String lastOctetDecremented = String.format(Locale.US, "%02X", (Integer.valueOf(lastOctet, 16) - 0x01) & 0xFF);
        return base + lastOctetDecremented;
    }
}

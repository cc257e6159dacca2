package com.valbelia.bluetooth.bean;

/**
 * A watch as the link knows it: its name, address and kind.
 */
public class BluetoothLeDevice {
    public static final int DEVICE_CATEGORY_BLE = 1;
    public static final int DEVICE_CATEGORY_MTK = 2;

    private final String name;
    private final String address;
    private final int deviceCategory;

    public BluetoothLeDevice(String name, String address, int deviceCategory) {
        this.name = name;
        this.address = address;
        this.deviceCategory = deviceCategory;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * {@link #DEVICE_CATEGORY_BLE} or {@link #DEVICE_CATEGORY_MTK}.
     */
    public int getDeviceCategory() {
        return deviceCategory;
    }
}

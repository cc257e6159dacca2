package com.valbelia.bluetooth.bean;

/**
 * A watch as the link knows it: its name and address.
 */
public class BluetoothLeDevice {

    private final String name;
    private final String address;

    public BluetoothLeDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

package com.valbelia.fundo.btnotification.newui.home;

/**
 * The watch's battery level, carried by the "device_power" MessageEvent.
 */
public class DevicePowerBean {
    public int power;
}

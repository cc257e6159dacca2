package com.valbelia.fundo.btnotification.newui.sport;

/**
 * Minutes spent in one heart-rate zone of a workout.
 */
public class HeartDistributeBean {
    public int minute;
}

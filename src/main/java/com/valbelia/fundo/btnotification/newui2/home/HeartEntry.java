package com.valbelia.fundo.btnotification.newui2.home;

/**
 * One point of the heart card's chart: x is the position, y the heart rate (0 = no reading).
 */
public class HeartEntry {
    public int x;
    public float y;
}

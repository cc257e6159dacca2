/*
 * Sleep card data: totalSleepTime is rounded to minutes for the label, and the four phase
 * durations feed the distribution view.
 */
package com.valbelia.fundo.btnotification.newui2.home;

public class HomeSleepBean extends BaseHomeBean {
    public String totalSleepTimeStr;
    public float totalSleepTime;
    public float deepSleepTime;
    public float lightSleepTime;
    public float wakeupTime;
    public float rapidEyeMovementTime;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_SLEEP;
    }
}

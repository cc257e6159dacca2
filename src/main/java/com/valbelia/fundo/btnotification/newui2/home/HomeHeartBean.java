/*
 * Heart card data: the latest rate as text, plus the entries the adapter passes to the heart
 * chart.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import java.util.Date;
import java.util.List;

public class HomeHeartBean extends BaseHomeBean {
    public String lastHeartRate;
    public Date lastHeartRateTime;
    public List<HeartEntry> heartRateList;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_HEART;
    }
}

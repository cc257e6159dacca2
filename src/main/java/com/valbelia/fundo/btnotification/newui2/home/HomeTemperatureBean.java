/*
 * Temperature card data: the adapter shows lastTemperatureStr and passes lastTemperature to the
 * view, with the unit picked from a stored preference.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import java.util.Date;

public class HomeTemperatureBean extends BaseHomeBean {
    public double lastTemperature;
    public Date lastMeasureTime;
    public String lastTemperatureStr;
    public double lastTemperatureSurface;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_TEMPERATURE;
    }
}

/*
 * Oxygen card data: the int drives the wave progress, and the string is the label shown.
 */
package com.valbelia.fundo.btnotification.newui2.home;

public class HomeOxygenBean extends BaseHomeBean {
    public String lastOxygenStr;
    public int lastOxygen;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_OXYGEN;
    }
}

/*
 * Holds blood-pressure values for the BP card: ints for the gauge and strings for the labels.
 */
package com.valbelia.fundo.btnotification.newui2.home;

public class HomeBpBean extends BaseHomeBean {
    public int highBp;
    public int lowBp;
    public String highBpStr;
    public String lowBpStr;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_BP;
    }
}

/*
 * Stress card data: the int sets the gauge, and the string is the label shown beside it.
 */
package com.valbelia.fundo.btnotification.newui2.home;

public class HomeStressBean extends BaseHomeBean {
    public String lastStressStr;
    public int lastStress;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_STRESS;
    }
}

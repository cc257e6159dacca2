/*
 * Step card data: step over goalStep gives the ring's percentage, while the two strings are shown
 * as they are.
 */
package com.valbelia.fundo.btnotification.newui2.home;

public class HomeStepBean extends BaseHomeBean {
    public String stepStr;
    public String goalStepStr;
    public int step;
    public int goalStep;

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_STEP;
    }

}

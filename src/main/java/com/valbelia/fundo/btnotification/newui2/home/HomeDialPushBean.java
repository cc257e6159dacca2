/*
 * Data-less item whose only effect is making the adapter show the dial-push card.
 */
package com.valbelia.fundo.btnotification.newui2.home;

public class HomeDialPushBean extends BaseHomeBean {
    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_DIAL_PUSH;
    }
}

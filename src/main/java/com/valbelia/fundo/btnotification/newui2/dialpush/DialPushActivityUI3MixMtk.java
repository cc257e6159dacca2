package com.valbelia.fundo.btnotification.newui2.dialpush;

/**
 * The watch faces entry the home and device tabs open; it is the DialPushActivityUI2 screen.
 */
public class DialPushActivityUI3MixMtk extends DialPushActivityUI2 {
}

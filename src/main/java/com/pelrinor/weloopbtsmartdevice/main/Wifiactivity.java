/*
 * Screen that runs the base activity's setup, then passes the Wi-Fi setting string to the base
 * class's setTitleContentView.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * The watch's Wi-Fi.
 */
public class Wifiactivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_set_wifi);
    }
}

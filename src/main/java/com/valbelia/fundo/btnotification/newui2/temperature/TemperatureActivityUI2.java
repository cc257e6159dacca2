/*
 * Shows the body-temperature check screen under the device_item_temperature_check title.
 */
package com.valbelia.fundo.btnotification.newui2.temperature;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 体温测量: a temperature check.
 */
public class TemperatureActivityUI2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_temperature_check);
    }
}

/*
 * Shows the automatic temperature check settings under the device_item_temperature_check_setting
 * title.
 */
package com.valbelia.fundo.btnotification.newui2.temperature.setting;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 体温自动检测: the watch's automatic temperature checks.
 */
public class TemperatureAutoCheckSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_temperature_check_setting);
    }
}

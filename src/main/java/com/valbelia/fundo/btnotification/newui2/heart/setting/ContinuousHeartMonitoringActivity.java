/*
 * Shows the continuous heart-rate monitoring screen with the device_item_heart_check title in its
 * title bar.
 */
package com.valbelia.fundo.btnotification.newui2.heart.setting;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 连续心率监测: the watch's automatic heart-rate checks.
 */
public class ContinuousHeartMonitoringActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_heart_check);
    }
}

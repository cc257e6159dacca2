package com.valbelia.fundo.btnotification.newui2.protectionsettings;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 后台保护: how to keep the app running in the background.
 */
public class ProtectionSettingsWebActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_protection_settings);
    }
}

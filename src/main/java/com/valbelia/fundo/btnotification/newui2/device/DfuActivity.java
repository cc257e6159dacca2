package com.valbelia.fundo.btnotification.newui2.device;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * DFU
 */
public class DfuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_firmware_update);
    }
}

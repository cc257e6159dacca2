package com.pelrinor.weloopbtsmartdevice.main;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 辅助输入: text typed on the phone for the watch.
 */
public class BtInputActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_assit_input);
    }
}

package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 单位设置: metric or imperial units.
 */
public class UnitSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_unit_setting);
    }
}

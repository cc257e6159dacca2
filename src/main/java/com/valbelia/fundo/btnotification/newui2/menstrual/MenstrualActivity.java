/*
 * Shows the menstrual screen under the menstrual_text title and makes the title bar's right area,
 * labelled menstrual_setting, open MenstrualSettingActivity.
 */
package com.valbelia.fundo.btnotification.newui2.menstrual;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 经期: the menstrual screen; its title bar's right button opens the cycle setting.
 */
public class MenstrualActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.menstrual_text);
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setText(R.string.menstrual_setting);
        // The listener sits on the ll_right container, so a tap anywhere in the right area opens
        // the cycle setting.
        findViewById(R.id.ll_right).setOnClickListener(v -> startActivity(new Intent(this, MenstrualSettingActivity.class)));
    }

    @Override
    protected boolean useEventBus() {
        // Returns false to the base activity's useEventBus hook.
        return false;
    }
}

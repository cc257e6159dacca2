/*
 * Opens the ECG screen under the device_item_ecg title and turns the title bar's right text into a
 * visible history link that starts HeartCheckHistoryActivityUI2.
 */
package com.valbelia.fundo.btnotification.newui2.ecg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * ECG 入口: its title bar's right button opens the ECG history.
 */
public class HeartEnterCheckActivityUI2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_ecg);
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setText(R.string.ecg_history);
        // Visibility is set here, so the history label shows whatever the layout's default is.
        tvRight.setVisibility(View.VISIBLE);
        // The click goes on the ll_right container rather than on the text, so the whole right
        // area of the bar starts the history screen.
        findViewById(R.id.ll_right).setOnClickListener(v ->
                startActivity(new Intent(this, HeartCheckHistoryActivityUI2.class)));
    }
}

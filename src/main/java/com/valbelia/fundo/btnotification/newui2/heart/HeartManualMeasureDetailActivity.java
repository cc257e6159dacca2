package com.valbelia.fundo.btnotification.newui2.heart;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * Detail of one manual heart-rate measurement, opened from a row of the heart report's manual
 * list; it holds the title bar and its title.
 */
public class HeartManualMeasureDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.heart_rate);
    }
}

/*
 * Lists one month's manual body-temperature records as plain text rows. The month arrives as a
 * sticky TemperatureManualListBean on EventBus; onCreate takes it, formats each record's full
 * date-time and temperature, and hands the rows to a platform ArrayAdapter.
 */
package com.valbelia.fundo.btnotification.newui2.temperature;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 手动测量记录: the records of the month the temperature report posted (sticky) before starting
 * this screen, one row per measurement.
 */
public class TemperatureManualListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui3_activity_temperature_manual_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.temperature_manual_record);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());

        SimpleDateFormat sdf = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> rows = new ArrayList<>();
        // removeStickyEvent returns the bean and removes it at once, so a later onCreate without a
        // new post finds null.
        TemperatureManualListBean bean = EventBus.getDefault().removeStickyEvent(TemperatureManualListBean.class);
        // Without a bean, or without its list, the screen shows an empty list.
        if (bean != null && bean.manualList != null) {
            for (Temperature temperature : bean.manualList) {
                // Each row holds the date-time, four spaces, the body temperature passed through
                // Utils.setformat with 1 as its first argument, and ℃.
                rows.add(sdf.format(temperature.getTime()) + "    " + Utils.setformat(1, temperature.getBodyTemperature()) + " ℃");
            }
        }
        ListView lvManualList = findViewById(R.id.lv_manual_list);
        // simple_list_item_1 puts each string into a single text view.
        lvManualList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

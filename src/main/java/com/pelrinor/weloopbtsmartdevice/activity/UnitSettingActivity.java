package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 单位设置: metric or imperial units, Celsius or Fahrenheit. "USER"/"METRIC" and
 * "USER"/"UNIT_TEMPERATURE" are "YES" for metric and Celsius, "NO" for imperial and Fahrenheit.
 */
public class UnitSettingActivity extends BaseActivity {

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_item_unit_setting);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());

        RadioGroup metric = findViewById(R.id.rg_metric);
        RadioGroup temperature = findViewById(R.id.rg_temperature);
        metric.check(SharedPreUtil.isMetric(this) ? R.id.rb_metric : R.id.rb_imperial);
        temperature.check("NO".equals(SharedPreUtil.readPre(this, "USER", "UNIT_TEMPERATURE")) ? R.id.rb_fahrenheit : R.id.rb_celsius);
        metric.setOnCheckedChangeListener((group, checkedId) -> saveUnit("METRIC", checkedId == R.id.rb_metric));
        temperature.setOnCheckedChangeListener((group, checkedId) -> saveUnit("UNIT_TEMPERATURE", checkedId == R.id.rb_celsius));
    }

    /**
     * Saves the unit and tells the screens showing heights, weights and temperatures (sticky, so
     * that a screen registering later still follows it).
     */
    private void saveUnit(String key, boolean yes) {
        SharedPreUtil.savePre(this, "USER", key, yes ? "YES" : "NO");
        EventBus.getDefault().postSticky(new MessageEvent.MeasurementUnit());
    }
}

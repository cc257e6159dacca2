/*
 * Shows an alarm-mode picker with three options, each marked by its own indicator view. Picking an
 * option only changes the in-memory mode and the indicators. Confirming writes the mode to
 * preferences and sends it to the device as one byte, then closes the screen.
 */
package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;
import android.view.View;

import com.obvelio.fundo.activity.BaseActivity;
import com.maxcares.aliensx.R;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

public class AlarmModeActivity extends BaseActivity {

    // 闹钟模式: 1 = 亮屏, 2 = 振动, 3 = 亮屏 + 振动
    private int alarmMode = 1;

    /**
     * Maps each option view to its mode value; note the combined option is 3, not 2.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.screen_on:
                    setAlarmMode(1);
                    break;

                case R.id.screen_on_vibration:
                    setAlarmMode(3);
                    break;

                case R.id.vibration:
                    setAlarmMode(2);
                    break;

                case R.id.iv_ok:
                    // When the Bluetooth check fails, confirm returns early: nothing is saved or
                    // sent, and the screen stays open with the chosen mode kept only in alarmMode.
                    if (!MainService.checkBluetoothStatus()) return;
                    saveAndSend(alarmMode);
                    break;

                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_mode);
        initView();
    }

    private void initView() {
        findViewById(R.id.vibration).setOnClickListener(clickListener);
        findViewById(R.id.screen_on).setOnClickListener(clickListener);
        findViewById(R.id.screen_on_vibration).setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_ok).setOnClickListener(clickListener);

       // Passing null loads the stored mode, so the field's initial value of 1 is replaced before
       // any click.
       setAlarmMode(null);
    }

    /**
     * 设置当前闹钟模式
     */
    public void setAlarmMode(Integer mode){
        // With no stored ALARM_MODE the default is 3, so screen-on plus vibration starts out
        // marked.
        if(mode == null)
            mode = SharedPreUtil.getParam(this, "USER", "ALARM_MODE", 3);
        alarmMode = mode;
        // For modes 1 to 3 exactly one indicator is visible; any other value hides all three.
        findViewById(R.id.vibration_iv).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.screen_on_iv).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.screen_on_vibration_iv).setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * 保存并发送
     */
    private void saveAndSend(int mode){
        SharedPreUtil.setParam(this, "USER", "ALARM_MODE", mode);
        // The payload is a single byte holding the mode; modes 1 to 3 fit without loss in the
        // cast.
        L2Send.sendNotify((byte) 6, (byte) 101, new byte[]{(byte) mode});
        finish();
    }
}

/*
 * Lets the user pick the first day of the last period and the lengths of the period and the cycle,
 * prefilled from the NAME_PERIOD preferences that MenstrualCalculate also reads. Saving writes all
 * three values with the same keys and date form and clears IS_PERIOD_FIRST_SET. It then posts the
 * home refresh through MenstrualUtils and closes the screen.
 */
package com.valbelia.fundo.btnotification.newui2.menstrual;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 经期设置: the first day of the last period, the period length and the cycle length. Saving marks
 * the cycle as set, so the home card opens MenstrualActivity from then on.
 */
public class MenstrualSettingActivity extends BaseActivity {
    private DatePicker dpPeriodStart;
    private NumberPicker npPeriodDays;
    private NumberPicker npPeriodCycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_activity_menstrual_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.menstrual_setting);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());
        dpPeriodStart = findViewById(R.id.dp_period_start);
        npPeriodDays = findViewById(R.id.np_period_days);
        npPeriodCycle = findViewById(R.id.np_period_cycle);

        // The same file and keys as MenstrualCalculate.init, so both read one stored cycle.
        SharedPreferences sp = getSharedPreferences(MenstrualCalculate.NAME_PERIOD, MODE_PRIVATE);
        Calendar start = Calendar.getInstance();
        try {
            start.setTime(com.pelrinor.weloopbtsmartdevice.util.Utils.setSimpleDateFormat("yyyy-MM-dd")
                    .parse(sp.getString(MenstrualCalculate.PERIOD_START, "")));
        } catch (Exception ignored) {
            // not set yet: today
        }
        // No future day can be picked as the start of the last period.
        dpPeriodStart.setMaxDate(System.currentTimeMillis());
        // DatePicker months run 0 to 11, as in java.util.Calendar, so the month passes through
        // unchanged.
        dpPeriodStart.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // A period of 2 to 14 days and a cycle of 17 to 60 days keep the cycle always longer than
        // the period, which MenstrualCalculate.init requires before it marks any day.
        npPeriodDays.setMinValue(2);
        npPeriodDays.setMaxValue(14);
        // Defaults of 5 and 28 days fill the pickers until a cycle has been saved.
        npPeriodDays.setValue(sp.getInt(MenstrualCalculate.PERIOD_DAYS, 5));
        npPeriodCycle.setMinValue(17);
        npPeriodCycle.setMaxValue(60);
        npPeriodCycle.setValue(sp.getInt(MenstrualCalculate.PERIOD_CYCLE, 28));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    /**
     * Writes the stored form that init parses: the picker's 0-based month plus one, zero-padded,
     * with Locale.ENGLISH keeping the digits ASCII, so day 7 of picker month 2 gives "-03-07".
     */
    private void save() {
        getSharedPreferences(MenstrualCalculate.NAME_PERIOD, MODE_PRIVATE).edit()
                .putString(MenstrualCalculate.PERIOD_START, String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                        dpPeriodStart.getYear(), dpPeriodStart.getMonth() + 1, dpPeriodStart.getDayOfMonth()))
                .putInt(MenstrualCalculate.PERIOD_DAYS, npPeriodDays.getValue())
                .putInt(MenstrualCalculate.PERIOD_CYCLE, npPeriodCycle.getValue())
                .putBoolean(MenstrualCalculate.IS_PERIOD_FIRST_SET, false)
                .commit();
        // commit writes synchronously, so the new values are stored before the refresh event goes
        // out; finish then closes the screen.
        MenstrualUtils.periodRemindSetting(this);
        finish();
    }
}

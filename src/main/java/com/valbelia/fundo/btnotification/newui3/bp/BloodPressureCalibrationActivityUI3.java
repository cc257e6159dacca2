/*
 * Lets the user pick a systolic and diastolic blood pressure value on two ruler widgets, save the
 * pair and send it to the connected device. onCreate binds the views, then posts a task that loads
 * the last saved pair into the rulers, and attaches listeners that copy each ruler value into its
 * number label. Confirming runs checkData, then bloodPressureCalibration, then closes the screen.
 * Where the values are sent depends on the "TEMP_WATCH" or "WATCH" preference: "2" sends an L2
 * packet through MainService, and "3" goes through BluetoothMtkChat.
 */
package com.valbelia.fundo.btnotification.newui3.bp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.RuleView;
import com.valbelia.utils.TextSizeUtils;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

public class BloodPressureCalibrationActivityUI3 extends BaseActivity {

    LinearLayout llTitleLayout;
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;

    TextView tvSystolicNum;//收缩压数值
    TextView tvDiastolicNum;//舒张压数值
    RuleView ruleViewSelectSystolic;
    RuleView ruleViewSelectDiastolic;

    TextView tvTips;//提示说明
    Button btnOk;//校准按钮
    /**
     * Only used to post the ruler initialisation so that it runs after onCreate returns instead of
     * inline.
     */
    Handler mHanlder = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui3_activity_blood_pressure_calibration);
        initData();
        // initView must run before initEvent, because initEvent attaches listeners to fields that
        // are only assigned in initView.
        initView();
        initEvent();
    }

    private void initView(){
        llTitleLayout = findViewById(R.id.ll_title_layout);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        tvTitle = findViewById(R.id.tv_title);
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        llLeft = findViewById(R.id.ll_left);
        llRight = findViewById(R.id.ll_right);

        tvSystolicNum = findViewById(R.id.tv_systolic_num);
        tvDiastolicNum = findViewById(R.id.tv_diastolic_num);
        ruleViewSelectSystolic = findViewById(R.id.rule_view_select_systolic);
        ruleViewSelectDiastolic = findViewById(R.id.rule_view_select_diastolic);
        tvTips = findViewById(R.id.tv_tips);
        btnOk = findViewById(R.id.btn_ok);

        llLeft.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.VISIBLE);
        llRight.setVisibility(View.INVISIBLE);

        tvTitle.setText(getString(R.string.bp_calibration_text));
        TextSizeUtils.setAdaptiveTextSize(tvTitle,16);

        // With zero delay the task still runs after onCreate finishes, so initEvent has already
        // attached the value listeners by then.
        mHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                //取上次记录的值
                int systolicPressure = SharedPreUtil.getParam(BTNotificationApplication.getInstance(),"BP_CORRECTION","BP_CORRECTION_SYSTOLIC",-1).intValue();
                int diastolicPressure = SharedPreUtil.getParam(BTNotificationApplication.getInstance(),"BP_CORRECTION","BP_CORRECTION_DIASTOLIC",-1).intValue();
                if(systolicPressure > 0)
                    ruleViewSelectSystolic.setCurrentValue(systolicPressure);
                else
                    ruleViewSelectSystolic.setCurrentValue(200);

                if(diastolicPressure > 0)
                    ruleViewSelectDiastolic.setCurrentValue(diastolicPressure);
                else
                    ruleViewSelectDiastolic.setCurrentValue(110);
            }
        },0);
    }

    private void initEvent(){
        llLeft.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);

        ruleViewSelectSystolic.setOnValueChangedListener(new RuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                // The cast drops the fraction, so 119.7 is shown as "119".
                tvSystolicNum.setText((int)value + "");
            }
        });

        ruleViewSelectDiastolic.setOnValueChangedListener(new RuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                tvDiastolicNum.setText((int)value + "");
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_ok){
                if (checkData()) {
                    // The ruler values are read again and truncated in the same way as in
                    // checkData. The screen closes only when validation passes.
                    bloodPressureCalibration((int)ruleViewSelectSystolic.getCurrentValue(),(int)ruleViewSelectDiastolic.getCurrentValue());
                    finish();
                }
            }else if (view.getId() == R.id.ll_left){
                finish();
            }
        }
    };

    private boolean checkData(){
        int systolicPressure = (int)ruleViewSelectSystolic.getCurrentValue();
        int diastolicPressure = (int)ruleViewSelectDiastolic.getCurrentValue();

        // The pair is valid only when diastolic is strictly lower than systolic. Equal values such
        // as 120/120 are rejected with a toast, and the screen stays open.
        if (diastolicPressure<systolicPressure) {
            return true;
        }else{
            Toast.makeText(this, R.string.Systolic_Diastolic_text, Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    protected boolean isSetStatusBar() {
        return true;
    }

    private void bloodPressureCalibration(int systolicPressure, int diastolicPressure){
        // Both values are saved before any device check, so they persist even when neither branch
        // below matches. In that case the screen closes with no success toast.
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(),"BP_CORRECTION","BP_CORRECTION_SYSTOLIC",systolicPressure);
        SharedPreUtil.setParam(BTNotificationApplication.getInstance(),"BP_CORRECTION","BP_CORRECTION_DIASTOLIC",diastolicPressure);
        if ("2".equals(SharedPreUtil.readPre(BTNotificationApplication.getInstance(),"USER","TEMP_WATCH")) || "2".equals(SharedPreUtil.readPre(BTNotificationApplication.getInstance(),"USER","WATCH"))) {
            // The payload is three bytes: systolic, diastolic and a set flag of 1. Each value
            // keeps only its low eight bits, so 130 is sent as 0x82 and 300 would be sent as 44.
            byte data[]=new byte[3];
            data[0]=((byte) (systolicPressure&0xFF));
            data[1]=((byte) (diastolicPressure&0xFF));
            data[2]=(byte) 1;//设置
            L2Bean mL2Bean = new L2Bean();
            // The payload is wrapped with L2Bean.L2Pack using the bytes 2 and 50, then written to
            // the device without waiting.
            byte[] L2Pack = mL2Bean.L2Pack((byte) 2,(byte) 50, data);
            MainService.getInstance();
            MainService.writeToDevice(L2Pack, false);
            ToastUtils.showShort(mContext,R.string.bp_calibration_success);
        }else if ("3".equals(SharedPreUtil.readPre(BTNotificationApplication.getInstance(),"USER","TEMP_WATCH")) || "3".equals(SharedPreUtil.readPre(BTNotificationApplication.getInstance(),"USER","WATCH"))) {
            // The "3" branch passes the same pair and a set flag of 1 to BluetoothMtkChat instead
            // of building the packet here.
            BluetoothMtkChat.getInstance().sendBpCorrection(systolicPressure,diastolicPressure,1);
            ToastUtils.showShort(mContext,R.string.bp_calibration_success);
        }
    }

    private void initData(){
    }
}

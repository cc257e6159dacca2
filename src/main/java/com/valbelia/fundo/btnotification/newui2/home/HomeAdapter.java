/*
 * Binds the home screen's health cards in a RecyclerView. Each BaseHomeBean subclass returns one
 * of the nine type constants from getItemType, and the constructor maps every type to the same
 * card layout, so the recycler still keeps a separate holder pool per type. convert fills the
 * shared header (name, icon and reminder), sets a height for that type's card and inflates that
 * type's content layout into the card's ViewStub on the first bind. It then copies the bean's
 * fields into the inflated widgets. setDatas swaps the backing list.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.BloodView;
import com.valbelia.fundo.view.CircleProgress;
import com.valbelia.fundo.view.HeartView;
import com.valbelia.fundo.view.SleepDistributeView;
import com.valbelia.fundo.view.StressView;
import com.valbelia.fundo.view.TemperatureView;
import com.valbelia.fundo.view.WaveProgress;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class HomeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * These are the type ids returned by the beans' getItemType. Each value needs both a
     * registration in the constructor and a case in convert's switch.
     */
    public static final int TYPE_STEP = 0;
    public static final int TYPE_SLEEP = 1;
    public static final int TYPE_HEART = 2;
    public static final int TYPE_BP = 3;
    public static final int TYPE_OXYGEN = 4;
    public static final int TYPE_STRESS = 5;
    public static final int TYPE_TEMPERATURE = 6;
    public static final int TYPE_MENSTRUAL = 7;
    public static final int TYPE_DIAL_PUSH = 8;

    /**
     * All nine types are registered against one layout, but they must stay distinct types. A
     * holder whose ViewStub was already inflated with, say, the step layout is then only reused
     * for items of that same type.
     */
    public HomeAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_STEP, R.layout.ui2_item_home);
        addItemType(TYPE_SLEEP, R.layout.ui2_item_home);
        addItemType(TYPE_HEART, R.layout.ui2_item_home);
        addItemType(TYPE_BP, R.layout.ui2_item_home);
        addItemType(TYPE_OXYGEN, R.layout.ui2_item_home);
        addItemType(TYPE_STRESS, R.layout.ui2_item_home);
        addItemType(TYPE_TEMPERATURE, R.layout.ui2_item_home);
        addItemType(TYPE_MENSTRUAL, R.layout.ui2_item_home);
        addItemType(TYPE_DIAL_PUSH, R.layout.ui2_item_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The holder's view type picks the branch below, not the item's class. Each branch casts
        // the item, which assumes getItemType matches the bean class; for example, TYPE_STEP must
        // only come from HomeStepBean.
        int type = helper.getItemViewType();
        CardView cardView = helper.getView(R.id.cv_content);
        // The card must sit in a LinearLayout for this cast to work. Each case below changes the
        // height in place on these params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();

        TextView tvItemName = helper.getView(R.id.tv_item_name);
        ImageView ivItem = helper.getView(R.id.iv_item);
        TextView tvItemReminder = helper.getView(R.id.tv_item_reminder);
        ViewStub vsItemContent = helper.getView(R.id.vs_item_content);

        // Every item is assumed to be a BaseHomeBean. The header fields come from it before the
        // type-specific cast.
        BaseHomeBean bean = (BaseHomeBean) item;
        if (bean != null) {
            tvItemName.setText(bean.itemName);
            //阿语下固定标题字体大小
            if( Utils.getLanguage().contains("ar") ){
                tvItemName.setTextSize(14);
            }
            ivItem.setImageResource(bean.itemResId);
            tvItemReminder.setText(bean.itemReminder);
        }
        // The reminder is reset to visible on each bind, so only the menstrual and dial-push cases
        // end up hiding it.
        tvItemReminder.setVisibility(View.VISIBLE);

        switch (type) {
            case TYPE_STEP:
                // The height of 200 dp is turned into pixels for the current screen density; for
                // example, it becomes 400 px at density 2.0.
                layoutParams.height = (int) UIUtil.dip2px(mContext, 200);
                // A ViewStub can be inflated only once, and after inflating it leaves its parent.
                // A null parent therefore means this holder already has the step content, and the
                // stub is skipped when the holder is rebound.
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_step);
                    vsItemContent.inflate();
                }
                CircleProgress cpStep = helper.getView(R.id.cp_step);
                TextView tvStep = helper.getView(R.id.tv_step);
                TextView tvGoalStep = helper.getView(R.id.tv_goal_step);

                HomeStepBean stepBean = (HomeStepBean) item;
                if (stepBean != null) {
                    tvStep.setText(stepBean.stepStr);
                    tvGoalStep.setText(stepBean.goalStepStr);
                    // The ring shows the percent of goal as an int. For example, 7500 of 10000
                    // gives 75, and 12000 of 10000 gives 120 because nothing clamps it here. A
                    // goal of 0 or less shows 0 instead of dividing by zero.
                    cpStep.setProgress(stepBean.goalStep > 0 ? (int) (stepBean.step * 100.0f / stepBean.goalStep) : 0);
                }
                break;
            case TYPE_SLEEP:
                layoutParams.height = (int) UIUtil.dip2px(mContext, 200);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_sleep);
                    vsItemContent.inflate();
                }
                SleepDistributeView sleepDistributeView = helper.getView(R.id.sleep_distribute_view);
                TextView tvTotalSleepTime = helper.getView(R.id.tv_total_sleep_time);

                HomeSleepBean sleepBean = (HomeSleepBean) item;
                if (sleepBean != null) {
                    // totalSleepTime is treated as minutes, rounded, and split into hours and
                    // minutes. For example, 452.6 becomes 453 and is shown as 7 and 33.
                    // Locale.ENGLISH keeps the digits in ASCII whatever the device language is.
                    int minute = Math.round(sleepBean.totalSleepTime);
                    tvTotalSleepTime.setText(String.format(Locale.ENGLISH, mContext.getResources().getString(R.string.sleep_time_format), minute / 60, minute % 60));
                    // The view receives the phases in a fixed order: deep, light, rapid eye
                    // movement, then awake.
                    sleepDistributeView.setValue(new float[]{sleepBean.deepSleepTime, sleepBean.lightSleepTime, sleepBean.rapidEyeMovementTime, sleepBean.wakeupTime});
                }
                break;
            case TYPE_HEART:
                layoutParams.height = (int) UIUtil.dip2px(mContext, 150);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_heart);
                    vsItemContent.inflate();
                }
                HeartView heartView = helper.getView(R.id.heart_view);
                TextView tvHeart = helper.getView(R.id.tv_heart_rate);

                HomeHeartBean heartBean = (HomeHeartBean) item;
                if (heartBean != null) {
                    tvHeart.setText(heartBean.lastHeartRate);
                    // The rate label is preformatted text, while the list of entries drives the
                    // chart.
                    heartView.setValue(heartBean.heartRateList);
                }
                break;
            case TYPE_BP:
                layoutParams.height = (int) UIUtil.dip2px(mContext, 200);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_bp);
                    vsItemContent.inflate();
                }
                BloodView bpView = helper.getView(R.id.bp_view);
                TextView tvHighBp = helper.getView(R.id.tv_high_blood_pressure);
                TextView tvLowBp = helper.getView(R.id.tv_low_blood_pressure);

                HomeBpBean bpBean = (HomeBpBean) item;
                if (bpBean != null) {
                    tvHighBp.setText(bpBean.highBpStr);
                    tvLowBp.setText(bpBean.lowBpStr);
                    // The numeric pair drives the gauge, and the two strings are shown exactly as
                    // given.
                    bpView.setBlood(bpBean.highBp, bpBean.lowBp);
                }
                break;
            case TYPE_OXYGEN:
                layoutParams.height = (int) UIUtil.dip2px(mContext, 200);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_oxygen);
                    vsItemContent.inflate();
                }
                WaveProgress wpOxygen = helper.getView(R.id.wp_oxygen);
                TextView tvOxygen = helper.getView(R.id.tv_oxygen);
                HomeOxygenBean oxygenBean = (HomeOxygenBean) item;
                if (oxygenBean != null) {
                    tvOxygen.setText(oxygenBean.lastOxygenStr);
                    // lastOxygen is passed straight to the wave as its progress value.
                    wpOxygen.setProgress(oxygenBean.lastOxygen);
                }
                break;
            case TYPE_STRESS:
                layoutParams.height = (int) UIUtil.dip2px(mContext, 150);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_stress);
                    vsItemContent.inflate();
                }
                StressView stressView = helper.getView(R.id.stress_view);
                TextView tvStress = helper.getView(R.id.tv_stress);

                HomeStressBean stressBean = (HomeStressBean) item;
                if (stressBean != null) {
                    tvStress.setText(stressBean.lastStressStr);
                    // The int goes to the gauge, and the string is shown next to it unchanged.
                    stressView.setProgress(stressBean.lastStress);
                }
                break;
            case TYPE_TEMPERATURE:
                layoutParams.height = (int) UIUtil.dip2px(mContext, 150);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_temperature);
                    vsItemContent.inflate();
                }
                TemperatureView temperatureView = helper.getView(R.id.temperature_view);
                TextView tvTemperature = helper.getView(R.id.tv_temperature);
                TextView tvTemperatureUnit = helper.getView(R.id.tv_temperature_unit);

                HomeTemperatureBean temperatureBean = (HomeTemperatureBean) item;
                // Fahrenheit is chosen only when the stored USER/UNIT_TEMPERATURE value is exactly
                // "NO". With nothing stored, the default "YES" gives Celsius.
                boolean isF = ((String) SharedPreUtil.getParam(mContext, "USER", "UNIT_TEMPERATURE", "YES")).equals("NO");
                if (temperatureBean != null) {
                    // Both branches show the same preformatted string and pass the same raw value.
                    // Only the view's unit type (1 or 0) and the unit label differ, and no
                    // conversion is done in this method.
                    if (isF) {
                        tvTemperature.setText(temperatureBean.lastTemperatureStr);
                        temperatureView.setUnitType(1,false);
                        temperatureView.setValue(temperatureBean.lastTemperature, true);
                        tvTemperatureUnit.setText("℉");
                    } else {
                        tvTemperature.setText(temperatureBean.lastTemperatureStr);
                        temperatureView.setUnitType(0,false);
                        temperatureView.setValue(temperatureBean.lastTemperature, true);
                        tvTemperatureUnit.setText(mContext.getResources().getString(R.string.temperature_unit));
                    }
                }
                break;
            case TYPE_MENSTRUAL:
                // The menstrual card carries its own reminder line, so the header reminder is
                // hidden.
                tvItemReminder.setVisibility(View.GONE);
                layoutParams.height = (int) UIUtil.dip2px(mContext, 200);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_menstrual);
                    vsItemContent.inflate();
                }
                ImageView ivPeriodType = helper.getView(R.id.iv_period_type);
                TextView tvPeriodType = helper.getView(R.id.tv_period_type);
                TextView tvPeriodReminder = helper.getView(R.id.tv_period_reminder);

                HomeMenstrualBean menstrualBean = (HomeMenstrualBean) item;
                if (menstrualBean != null) {
                    // periodType indexes both parallel tables in HomeMenstrualBean, so it must be
                    // between 0 and 4.
                    ivPeriodType.setImageResource(HomeMenstrualBean.typeImgResId[menstrualBean.periodType]);
                    tvPeriodType.setText(HomeMenstrualBean.typeStringResId[menstrualBean.periodType]);
                    tvPeriodReminder.setText(menstrualBean.periodReminder);
                }
                break;
            case TYPE_DIAL_PUSH:
                tvItemReminder.setVisibility(View.GONE);
                layoutParams.height = (int) UIUtil.dip2px(mContext, 150);
                if (vsItemContent != null && vsItemContent.getParent() != null) {
                    vsItemContent.setLayoutResource(R.layout.ui2_layout_home_dial_push);
                    vsItemContent.inflate();
                }
                // Dial push has no bound data; only the stub's layout is inflated.
                break;
        }
    }

    /**
     * The given list is kept by reference and no notify call is made, so the caller must trigger
     * the redraw.
     */
    public void setDatas(List<MultiItemEntity> mData) {
        this.mData = mData;
    }
}

/*
 * Menstrual card data: periodType picks an image and a label from the two static tables, and
 * periodReminder is shown as given.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import com.valbelia.fundo.btnotification.R;

public class HomeMenstrualBean extends BaseHomeBean {
    /**
     * Both tables follow the same order, matching periodType values 0 to 4. A value outside that
     * range makes the adapter's array lookup throw.
     */
    public static int[] typeImgResId = {
            R.drawable.home_menses_pic_nodata,
            R.drawable.home_menses_pic_menses,
            R.drawable.home_menses_pic_security,
            R.drawable.home_menses_pic_pregnant,
            R.drawable.home_menses_pic_egg_day
    };
    public static int[] typeStringResId = {
            R.string.no_menstrual_data,
            R.string.period_text,
            R.string.security_text,
            R.string.pregnant_text,
            R.string.ovulation_text
    };
    public int periodType; //无经期数据/经期/安全/怀孕/排卵期
    public String periodReminder; //例如：预计后天是安全期开始第3天

    @Override
    public int getItemType() {
        return HomeAdapter.TYPE_MENSTRUAL;
    }
}

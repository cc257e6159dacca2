package com.valbelia.fundo.btnotification.newui2.heart;

import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;

import java.util.List;

/**
 * One minute of manually measured heart rates: the time of its first reading, the average of its
 * readings above zero and the readings themselves.
 */
public class HeartManualListBean {
    public String time;
    public int avgHeart;
    public List<HearData> manualList;
}

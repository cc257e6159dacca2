/*
 * Binds ECG records to rows of the ui2_item_heart_check_history layout through BaseQuickAdapter,
 * which calls convert for each row it shows; a row shows only the record's clock time.
 */
package com.valbelia.fundo.btnotification.newui2.ecg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Ecg;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.btnotification.R;

import java.util.List;

/**
 * ECG 历史记录: one row per record, with its time.
 */
public class HeartCheckHistoryAdapterUI2 extends BaseQuickAdapter<Ecg, BaseViewHolder> {

    public HeartCheckHistoryAdapterUI2(List<Ecg> data) {
        super(R.layout.ui2_item_heart_check_history, data);
    }

    /**
     * Replaces the library's backing list without any notify call, so the caller has to refresh
     * the adapter before the new records appear.
     */
    public void setDatas(List<Ecg> data) {
        mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Ecg item) {
        // A record without a time gets an empty text; otherwise only hours, minutes and seconds
        // are shown, in 24-hour form.
        helper.setText(R.id.tv_time, item.getTime() == null ? ""
                : Utils.setSimpleDateFormat("HH:mm:ss").format(item.getTime()));
    }
}

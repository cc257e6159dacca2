/*
 * Expandable group row for a sport list, carrying a date label, a distance label and a group
 * position, with GpsPointDetailData children held by the base class; item type and level are both
 * fixed at 0.
 */
package com.valbelia.fundo.btnotification.newui.home;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrinor.weloopbtsmartdevice.data.greendao.GpsPointDetailData;

public class SportGroupItemEntity extends AbstractExpandableItem<GpsPointDetailData> implements MultiItemEntity {
    public String sportDate;
    public String sportDistance;
    public int groupPosition;

    public SportGroupItemEntity() {
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}

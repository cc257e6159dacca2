package com.valbelia.fundo.btnotification.newui2.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One home card: its icon, title and reminder line. Each card type subclasses it with its own
 * values.
 */
public abstract class BaseHomeBean implements MultiItemEntity {
    public int itemResId;
    public String itemName;
    public String itemReminder;

    @Override
    public abstract int getItemType();
}

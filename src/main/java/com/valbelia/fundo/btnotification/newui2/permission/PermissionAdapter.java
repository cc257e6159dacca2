/*
 * Binds each PermissionEntity to a ui2_item_permission row with its name, its purpose and a status
 * line, all taken from string resources.
 */
package com.valbelia.fundo.btnotification.newui2.permission;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valbelia.fundo.btnotification.R;

import java.util.List;

/**
 * 权限列表: each permission, what it is for, and whether it is on.
 */
public class PermissionAdapter extends BaseQuickAdapter<PermissionEntity, BaseViewHolder> {

    public PermissionAdapter(List<PermissionEntity> data) {
        super(R.layout.ui2_item_permission, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionEntity item) {
        // The resource ids go straight to the views; the status reads permission_enabled when
        // isEnable is true and permission_go_setting otherwise.
        helper.setText(R.id.tv_name, item.getNameResId())
                .setText(R.id.tv_description, item.getDescriptionResId())
                .setText(R.id.tv_status, item.isEnable() ? R.string.permission_enabled : R.string.permission_go_setting);
    }
}

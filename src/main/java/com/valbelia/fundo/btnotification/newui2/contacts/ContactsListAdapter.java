/*
 * Renders each ContactsData as a row with its name, phone number, and edit and delete icons, using
 * CommonAdapter and the ui2_item_common_contacts layout. Taps on the icons are forwarded with the
 * row position and item to a CustomClickListener that the activity sets. setDatas swaps the
 * backing list without notifying, so callers must call notifyDataSetChanged themselves.
 */
package com.valbelia.fundo.btnotification.newui2.contacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;
import com.pelrinor.weloopbtsmartdevice.data.greendao.ContactsData;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class ContactsListAdapter extends CommonAdapter<ContactsData> {

    private CustomClickListener customClickListener;

    public void setCustomClickListener(CustomClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

    public ContactsListAdapter(Context context, List<ContactsData> datas) {
        super(context, R.layout.ui2_item_common_contacts, datas);
    }

    /**
     * Listeners are set again on every bind because row views are recycled, which makes a reused
     * row report its current item and position. A null item leaves the row's previous text and
     * listeners in place.
     */
    @Override
    protected void convert(ViewHolder viewHolder, final ContactsData item, final int position) {
        TextView tvName = viewHolder.getView(R.id.tv_name);
        TextView tvPhone = viewHolder.getView(R.id.tv_phone);
        ImageView ivEdit = viewHolder.getView(R.id.iv_edit);
        ImageView ivDelete = viewHolder.getView(R.id.iv_delete);
        if (item != null) {
            tvName.setText(item.getName());
            tvPhone.setText(item.getPhone());
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any listener is set is silently ignored.
                    if (customClickListener != null) {
                        customClickListener.onEdit(v, position, item);
                    }
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customClickListener != null) {
                        customClickListener.onDelete(v, position, item);
                    }
                }
            });
        }
    }

    /**
     * Replaces CommonAdapter's mDatas reference with the caller's list rather than copying it.
     */
    public void setDatas(List<ContactsData> datas) {
        mDatas = datas;
    }

    public interface CustomClickListener {
        void onEdit(View view, int position, ContactsData data);
        void onDelete(View view, int position, ContactsData data);
    }
}

/*
 * Feeds a ListView with one platform simple_list_item_1 row per minute bean, showing its time,
 * four spaces and its average in bpm. setDatas can swap the list, and a tap on a row hands that
 * row's bean and position to the registered listener, if there is one.
 */
package com.valbelia.fundo.btnotification.newui2.heart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of manual heart-rate measurements: the time and the average of each one.
 */
public class HeartManualMeasureListAdapterUI2 extends BaseAdapter {
    private Context mContext;
    /**
     * A CopyOnWriteArrayList, so the list can change while getView reads it without throwing
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<HeartManualListBean> mDatas;
    private AdapterItemClickListener mAdapterItemClickListener;

    public interface AdapterItemClickListener {
        void onItemClick(View view, HeartManualListBean heartManualListBean, int position);
    }

    public HeartManualMeasureListAdapterUI2(Context context, CopyOnWriteArrayList<HeartManualListBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must follow before the ListView redraws.
     */
    public void setDatas(CopyOnWriteArrayList<HeartManualListBean> datas) {
        mDatas = datas;
    }

    public void setAdapterItemClickListener(AdapterItemClickListener listener) {
        mAdapterItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public HeartManualListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their inflated view; only a fresh row inflates the platform layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final HeartManualListBean bean = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.time + "    " + bean.avgHeart + " bpm");
        // The listener is set again on every bind, so a recycled view reports the bean and
        // position it now shows, not those of its earlier row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap does nothing.
                if (mAdapterItemClickListener != null) {
                    mAdapterItemClickListener.onItemClick(v, bean, position);
                }
            }
        });
        return convertView;
    }
}

/*
 * Feeds a ListView with one platform simple_list_item_2 row per month bean: the first line holds
 * its time string and the second its average temperature. setDatas can swap the list, and a tap
 * goes to the registered listener with the row's bean and position.
 */
package com.valbelia.fundo.btnotification.newui2.temperature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.util.ArrayList;

/**
 * Manual measurements per month: the time of the newest one and the month's average in ℃. A tap
 * on a row goes to the click listener.
 */
public class TemperatureManualMeasureListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Holds the caller's list as it is, so changes to that list show on the next redraw.
     */
    private ArrayList<TemperatureManualListBean> mDatas;
    private AdapterItemClickListener mAdapterItemClickListener;

    public TemperatureManualMeasureListAdapter(Context context, ArrayList<TemperatureManualListBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Swaps the reference only; notifyDataSetChanged must follow.
     */
    public void setDatas(ArrayList<TemperatureManualListBean> datas) {
        mDatas = datas;
    }

    public void setAdapterItemClickListener(AdapterItemClickListener listener) {
        mAdapterItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public TemperatureManualListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a row without a recycled view inflates the two-line platform layout.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final TemperatureManualListBean bean = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.time);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(Utils.setformat(1, bean.avgTemperature) + " ℃");
        // Set on every bind, so a recycled view reports the bean and position it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap without a registered listener does nothing.
                if (mAdapterItemClickListener != null) {
                    mAdapterItemClickListener.onItemClick(v, bean, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the month bean of the tapped row.
     */
    public interface AdapterItemClickListener {
        void onItemClick(View view, TemperatureManualListBean data, int position);
    }
}

/*
 * At creation the list is filled once from Conn.scan(), showing each peer's name and address, with
 * tv_no_device shown when there are none. Tapping a row passes that peer's name, address and watch
 * type to MainService.linkDevice, then closes the screen.
 */
package com.valbelia.fundo.btnotification.newui2.device;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.fundo.btnotification.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

/**
 * 绑定设备: the watches within reach of the link, by name and address; a tap binds one, has the
 * service connect to it and returns to the tabs.
 */
public class LinkDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_device);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bind_equipment);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());
        ListView lvDevices = findViewById(R.id.lv_devices);
        // The ListView shows this view instead of rows whenever the adapter is empty.
        lvDevices.setEmptyView(findViewById(R.id.tv_no_device));
        // Conn.scan() is read once here; nothing in this screen refreshes the list afterwards.
        lvDevices.setAdapter(new CommonAdapter<Conn.Peer>(this, R.layout.item_link_device, Conn.scan()) {
            @Override
            protected void convert(ViewHolder viewHolder, Conn.Peer item, int position) {
                ((TextView) viewHolder.getView(R.id.tv_name)).setText(item.getName());
                ((TextView) viewHolder.getView(R.id.tv_address)).setText(item.getAddress());
                // Set on each bind, because a recycled row view must act for the item it now
                // shows.
                viewHolder.getConvertView().setOnClickListener(v -> {
                    MainService.linkDevice(item.getName(), item.getAddress(), item.getWatchType());
                    finish();
                });
            }
        });
    }
}

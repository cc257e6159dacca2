package com.obvelio.fundo;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.List;

/**
 * The outcome of a {@link Request}: done with its result, not supported by the watch, or failed.
 */
public interface Callback<T> {

    void onDone(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts, T result);

    void onUnsupported(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts);

    void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t);
}

package com.obvelio.fundo;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.List;

/**
 * A request to the watch, sent when enqueued; its result is read from the responses.
 */
public class Request<T> {

    interface ResultParser<T> {
        /**
         * The result, or null when the watch answered that it does not support the request.
         */
        T parse(List<Pkt> responsePkts);
    }

    private final Cmd cmd;
    private final ResultParser<T> parser;

    Request(Cmd cmd, ResultParser<T> parser) {
        this.cmd = cmd;
        this.parser = parser;
    }

    public void enqueue(final Callback<T> callback) {
        KCTBluetoothManager.getInstance().send(cmd, new Cmd.Listener() {
            @Override
            public void onResponse(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts) {
                T result = parser.parse(responsePkts);
                if (result == null) {
                    callback.onUnsupported(device, conn, cmd, responsePkts);
                } else {
                    callback.onDone(device, conn, cmd, responsePkts, result);
                }
            }

            @Override
            public void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t) {
                callback.onFailure(device, conn, cmd, t);
            }
        });
    }
}

/*
 * Pairs one outgoing FunDo request with the packets that answer it: incoming packets go to offer,
 * accepted ones pile up in responses, and Listener reports the outcome with that list or a
 * failure.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.ArrayList;
import java.util.List;

/**
 * A request sent to the watch and the responses it gets.
 */
public class Cmd {

    public interface Listener {
        void onResponse(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts);

        void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t);
    }

    public static final long TIMEOUT = 10_000L;

    private final FunDoPkt request;
    private final List<Pkt> responses = new ArrayList<>();

    public Cmd(FunDoPkt request) {
        this.request = request;
    }

    public FunDoPkt getRequest() {
        return request;
    }

    public List<Pkt> getResponses() {
        return responses;
    }

    /**
     * Takes the packet if it answers this request.
     */
    public boolean offer(FunDoPkt pkt) {
        // Accepts only a response packet with the request's cmd, the response key paired with the
        // request's key, and the request's random id if the request has one.
        if (pkt.isResponseOf(request)) {
            responses.add(pkt);
            return true;
        }
        return false;
    }
}

package com.valbelia.bluetooth.pkt;

/**
 * A packet of the watch link.
 */
public abstract class Pkt {

    /**
     * The packet as it goes over the link.
     */
    public abstract byte[] toBytes();
}

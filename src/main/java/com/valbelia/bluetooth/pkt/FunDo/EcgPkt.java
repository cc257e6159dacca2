/*
 * Specializes FunDoPkt for command 0x11 by answering its per-key hooks from two static tables:
 * whether a key denotes a response, and which request key pairs with which response key. Start
 * packets whose direction is not given get their own default in adjust.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import androidx.collection.SparseArrayCompat;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class EcgPkt extends FunDoPkt {
    public static final int CMD = 0x11;

    public static final int KEY_START = 0x01;
    public static final int KEY_ON_START = 0x02;
    public static final int KEY_CONFIGURATION = 0x03;
    public static final int KEY_CONTENT = 0x04;
    public static final int KEY_HISTORY_CONTENT = 0x05;
    public static final int KEY_EXAMIN_START = 0x06;
    public static final int KEY_EXAMIN_VALUE = 0x07;
    public static final int KEY_EXAMIN_FINISH = 0x08;
    public static final int KEY_SYNC_HISTORY_REQ = 0x09;
    public static final int KEY_SYNC_HISTORY_RSP = 0x0a;

    // Keys listed here count as responses; any other key, such as KEY_START or KEY_EXAMIN_VALUE,
    // is read as not a response.
    private final static SparseArrayCompat<Boolean> isRspKeyMap = new SparseArrayCompat<Boolean>() {{
        put(KEY_ON_START, true);
        put(KEY_CONFIGURATION, true);
        put(KEY_CONTENT, true);
        put(KEY_HISTORY_CONTENT, true);
        put(KEY_SYNC_HISTORY_RSP, true);
    }};

    // Maps a request key to the pair {request, response}; only KEY_START and KEY_SYNC_HISTORY_REQ
    // have entries, so other keys give null.
    private final static SparseArrayCompat<int[]> reqRspKeyMap = new SparseArrayCompat<int[]>() {{
        put(KEY_START, new int[]{KEY_START, KEY_ON_START});
        put(KEY_SYNC_HISTORY_REQ, new int[]{KEY_SYNC_HISTORY_REQ, KEY_SYNC_HISTORY_RSP});
    }};

    public EcgPkt(byte[] data) {
        super(data);
    }

    protected EcgPkt(int key, int valueType, boolean hasRandomId,
                     boolean reserved, boolean needResponse, Integer randomId,
                     byte[] value, Boolean isRsp, Long timestamp) {
        super(key, valueType, hasRandomId, reserved, needResponse, randomId, value, isRsp, timestamp);
    }

    @Override
    protected boolean whetherResponse() {
        // Falls back to false for keys absent from the table.
        return isRspKeyMap.get(getKey(), false);
    }

    @Override
    protected int[] reqRspKeyArray() {
        return reqRspKeyMap.get(getKey());
    }

    @Override
    protected void adjust(Boolean isRsp) {
        // An explicit direction, or any key other than KEY_START, keeps the parent's handling.
        if (isRsp != null || getKey() != KEY_START) {
            super.adjust(isRsp);
            return;
        }

        // A start packet with unknown direction is treated as a request that needs no response
        this.isRsp = false;
        this.needResponse = false;
    }

    public static Builder newBuilder() {
        // The builder starts with the command preset to 0x11.
        return new Builder().setCmd(CMD);
    }
}

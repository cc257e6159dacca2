/*
 * Weather packets (cmd 0x08) share FunDoPkt's layout and differ only in how the key sets direction
 * and pairing, read through whetherResponse and reqRspKeyArray.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import androidx.collection.SparseArrayCompat;

/**
 * The weather of the FunDo protocol: the app pushes the place, the current temperature, the hours
 * and the days; the watch answers whether it took them.
 */
public class WeatherPkt extends FunDoPkt {
    public static final int CMD = 0x08;

    public static final int KEY_PUSH = 0x01;
    public static final int KEY_ON_PUSH = 0x02;

    /**
     * Only key 2 is a response; any other key counts as a request, and adjust then keeps
     * needResponse as given.
     */
    private final static SparseArrayCompat<Boolean> isRspKeyMap = new SparseArrayCompat<Boolean>() {{
        put(KEY_ON_PUSH, true);
    }};

    /**
     * Push key 1 pairs with response key 2: a push with random id 7 is matched only by a key-2
     * response carrying id 7.
     */
    private final static SparseArrayCompat<int[]> reqRspKeyMap = new SparseArrayCompat<int[]>() {{
        put(KEY_PUSH, new int[]{KEY_PUSH, KEY_ON_PUSH});
    }};

    public WeatherPkt(byte[] data) {
        super(data);
    }

    protected WeatherPkt(int key, int valueType, boolean hasRandomId,
                         boolean reserved, boolean needResponse, Integer randomId,
                         byte[] value, Boolean isRsp, Long timestamp) {
        super(key, valueType, hasRandomId, reserved, needResponse, randomId, value, isRsp, timestamp);
    }

    @Override
    protected boolean whetherResponse() {
        return isRspKeyMap.get(getKey(), false);
    }

    @Override
    protected int[] reqRspKeyArray() {
        return reqRspKeyMap.get(getKey());
    }

    public static Builder newBuilder() {
        return new Builder().setCmd(CMD);
    }
}

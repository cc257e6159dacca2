/*
 * Camera packets (cmd 0x07) keep FunDoPkt's byte layout; FunDoPkt.parse and Builder.build choose
 * this class by cmd, and its two overrides let adjust and isResponseOf work out direction and
 * pairing from the key.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import androidx.collection.SparseArrayCompat;

/**
 * The remote camera of the FunDo protocol: the app tells the watch to leave its camera screen.
 */
public class ImageCameraPkt extends FunDoPkt {
    public static final int CMD = 0x07;

    public static final int KEY_EXIT = 0x01;
    public static final int KEY_ON_EXIT = 0x02;
    public static final int KEY_EXIT_NEW = 0x03;
    public static final int KEY_ON_EXIT_NEW = 0x04;

    /**
     * Keys 2 and 4 are responses; every other key, unknown ones too, falls to the false default
     * and reads as a request.
     */
    private final static SparseArrayCompat<Boolean> isRspKeyMap = new SparseArrayCompat<Boolean>() {{
        put(KEY_ON_EXIT, true);
        put(KEY_ON_EXIT_NEW, true);
    }};

    /**
     * Key 1 is answered by 2 and key 3 by 4; response keys map to null, so isResponseOf never
     * pairs a response against them.
     */
    private final static SparseArrayCompat<int[]> reqRspKeyMap = new SparseArrayCompat<int[]>() {{
        put(KEY_EXIT, new int[]{KEY_EXIT, KEY_ON_EXIT});
        put(KEY_EXIT_NEW, new int[]{KEY_EXIT_NEW, KEY_ON_EXIT_NEW});
    }};

    public ImageCameraPkt(byte[] data) {
        super(data);
    }

    protected ImageCameraPkt(int key, int valueType, boolean hasRandomId,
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

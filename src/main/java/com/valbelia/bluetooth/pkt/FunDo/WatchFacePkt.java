package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Watch faces in the FunDo protocol. Each request key (odd) is answered by the next key:
 * <pre>
 * GET_COMPAT_INFO  -> u16 screen width, u16 screen height, u8 flags (bit0 round screen, bit1 takes
 *                     custom faces), u8 most background pictures, then the dial feature bytes
 * PUSH_START       u32 face id, u8 part (0 face, 1 background, 2 preview), u8 index, u32 size,
 *                  u8 flags (bit0 show it when done) -> u8 1 ready
 * PUSH_DATA        u32 offset, bytes -> u32 bytes held so far
 * PUSH_END         u32 CRC-32 of the part -> u8 1 kept, 0 refused
 * </pre>
 */
public class WatchFacePkt extends FunDoPkt {
    public static final int CMD = 0x0A;

    public static final int KEY_GET_COMPAT_INFO = 0x01;
    public static final int KEY_PUSH_START = 0x03;
    public static final int KEY_PUSH_DATA = 0x05;
    public static final int KEY_PUSH_END = 0x07;

    public WatchFacePkt(byte[] data) {
        super(data);
    }

    protected WatchFacePkt(int key, int valueType, boolean hasRandomId,
                           boolean reserved, boolean needResponse, Integer randomId,
                           byte[] value, Boolean isRsp, Long timestamp) {
        super(key, valueType, hasRandomId, reserved, needResponse, randomId, value, isRsp, timestamp);
    }

    @Override
    protected boolean whetherResponse() {
        return getKey() % 2 == 0;
    }

    @Override
    protected int[] reqRspKeyArray() {
        return getKey() % 2 == 1 ? new int[]{getKey(), getKey() + 1} : null;
    }

    public static Builder newBuilder() {
        return new Builder().setCmd(CMD);
    }
}

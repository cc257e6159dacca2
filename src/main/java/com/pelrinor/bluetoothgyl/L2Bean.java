package com.pelrinor.bluetoothgyl;

/**
 * A frame of the L2 protocol (watch type 2). Its bytes:
 * <pre>
 * 0xAB          magic
 * cmd           1 byte
 * key           1 byte
 * length        2 bytes, big endian
 * value         length bytes
 * </pre>
 */
public class L2Bean {
    public static final byte MAGIC = (byte) 0xAB;

    public byte cmd;
    public byte key;
    public byte[] value;

    public byte[] L2Pack(byte cmd, byte key, byte[] value) {
        int length = value == null ? 0 : value.length;
        byte[] frame = new byte[5 + length];
        frame[0] = MAGIC;
        frame[1] = cmd;
        frame[2] = key;
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) length;
        if (length > 0) {
            System.arraycopy(value, 0, frame, 5, length);
        }
        return frame;
    }

    /**
     * Reads a frame; null when the bytes are not a whole L2 frame.
     */
    public static L2Bean L2UnPack(byte[] frame) {
        if (frame.length < 5 || frame[0] != MAGIC) {
            return null;
        }
        int length = (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF);
        if (frame.length != 5 + length) {
            return null;
        }
        L2Bean bean = new L2Bean();
        bean.cmd = frame[1];
        bean.key = frame[2];
        bean.value = new byte[length];
        System.arraycopy(frame, 5, bean.value, 0, length);
        return bean;
    }
}

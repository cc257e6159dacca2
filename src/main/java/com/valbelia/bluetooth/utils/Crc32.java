package com.valbelia.bluetooth.utils;

/**
 * CRC-32 (the zip polynomial) over bytes given in pieces.
 */
public class Crc32 {

    private final java.util.zip.CRC32 crc = new java.util.zip.CRC32();

    public void update(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    /**
     * The CRC of all bytes given so far, as an unsigned 32-bit value.
     */
    public long getCrc() {
        return crc.getValue();
    }
}

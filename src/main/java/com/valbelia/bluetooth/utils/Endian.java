/*
 * Little-endian unsigned 32-bit helpers: putUint32 stores the low four bytes of a long lowest
 * first, so 0x01020304 becomes 04 03 02 01, and getUint32 reads them back.
 */
package com.valbelia.bluetooth.utils;

/**
 * Writes and reads unsigned numbers in a byte order.
 */
public class Endian {

    public static class Little {

        public static void putUint32(byte[] b, long value) {
            putUint32(b, 0, value);
        }

        public static void putUint32(byte[] b, int offset, long value) {
            for (int i = 0; i < 4; i++) {
                b[offset + i] = (byte) (value >> (8 * i));
            }
        }

        public static long getUint32(byte[] b, int offset) {
            long value = 0;
            // Starting from the highest byte builds the value most significant first; masking with
            // 0xFF stops sign extension.
            for (int i = 3; i >= 0; i--) {
                value = (value << 8) | (b[offset + i] & 0xFF);
            }
            return value;
        }
    }
}

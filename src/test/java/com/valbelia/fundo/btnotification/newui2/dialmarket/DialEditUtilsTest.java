/*
 * Checks that DialEditUtils.changePosition patches two 32-bit little-endian values into a dial
 * file at the given offsets. It must then rewrite the first four bytes as the CRC32 of everything
 * after them.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DialEditUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void changePositionWritesLittleEndianIndexesAndTheChecksumOfTheRest() throws Exception {
        File dial = tmp.newFile();
        // 24 zero bytes: a 4-byte checksum slot, then room for the values at offsets 8 and 16.
        Files.write(dial.toPath(), new byte[24]);

        // 0x01020304 goes to offset 8 and 7 to offset 16, so their byte order is visible in the
        // result.
        DialEditUtils.changePosition(dial.getPath(), 8, 16, 0x01020304, 7);

        byte[] b = Files.readAllBytes(dial.toPath());
        // The file is patched in place and keeps its size.
        assertEquals(24, b.length);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, new byte[]{b[8], b[9], b[10], b[11]});
        assertArrayEquals(new byte[]{7, 0, 0, 0}, new byte[]{b[16], b[17], b[18], b[19]});
        CRC32 crc = new CRC32();
        // The checksum covers bytes 4 to 23, everything except the stored checksum itself.
        crc.update(b, 4, b.length - 4);
        // Rebuilds the stored checksum as an unsigned little-endian value; masking with 0xFFL
        // stops negative bytes from sign-extending into the higher bits.
        long stored = (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
        assertEquals(crc.getValue(), stored);
    }
}

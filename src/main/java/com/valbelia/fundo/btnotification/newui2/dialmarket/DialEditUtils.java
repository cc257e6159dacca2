/*
 * Patches two little-endian 32-bit index fields in a dial file and then refreshes its checksum
 * header. dialIndex goes to dialStartIndex and mCurrentBgIndex goes to bgStartIndex. A Crc32 over
 * the bytes from offset 4 to the end of the file is then written little-endian into bytes 0–3. I/O
 * failures are logged and swallowed, and the file is closed in the finally block.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import com.obvelio.utils.Log;
import com.valbelia.bluetooth.utils.Crc32;
import com.valbelia.bluetooth.utils.Endian;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DialEditUtils {
    private static final String TAG = DialEditUtils.class.getSimpleName();
    public static boolean DEBUG = true;

    public static void changePosition(String dialFile, int dialStartIndex, int bgStartIndex, int dialIndex, int mCurrentBgIndex) {
        RandomAccessFile rf = null;
        try {
            // 打开一个随机访问文件流，按读写方式
            rf = new RandomAccessFile(dialFile, "rwd");
            byte[] w = new byte[8 * 1024];

            // 修改 背景图片索引
            Endian.Little.putUint32(w, dialIndex);
            rf.seek(dialStartIndex);
            rf.write(w, 0, 4);


            // The second value is staged at buffer offset 4 so it leaves the first value's bytes
            // untouched; only bytes 4..7 are written.
            Endian.Little.putUint32(w, 4, mCurrentBgIndex);
            rf.seek(bgStartIndex);
            rf.write(w, 4, 4);

            // 重新计算Crc
            rf.seek(4);
            int r;
            Crc32 crc32 = new Crc32();
            // The scratch buffer is reused for hashing, so both index writes must come first. For
            // example, a 20484-byte file is hashed in reads of 8192, 8192 and 4096 bytes after the
            // 4-byte header.
            while ((r = rf.read(w)) > 0) {
                crc32.update(w, 0, r);
            }
            Endian.Little.putUint32(w, crc32.getCrc());


            // 修改crc
            rf.seek(0);
            rf.write(w, 0, 4);


        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.d(TAG, "changePosition: FileNotFoundException error ,", e1);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "changePosition: IOException error ,", e);
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}

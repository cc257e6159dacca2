package com.obvelio.watchFace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * A dial file as the watch takes it. Little-endian throughout:
 * <pre>
 * 0  u32 CRC-32 of every byte from offset 4 on
 * 4  u16 width, u16 height (px)
 * 8  u8  number of elements, then each element:
 *        u8 type, u16 x, u16 y, u8 number of icons, then each icon: u32 length, PNG/JPEG bytes
 * </pre>
 * The PREVIEW element's first icon is the dial's picture; BACKGROUND is drawn under the rest;
 * WEATHER picks its icon by the weather phenomenon, BLUETOOTH by the link (0 off, 1 on); the other
 * types are values drawn as text at (x, y).
 */
public class WatchFace {
    public static final int TYPE_PREVIEW = 0;
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_STEPS = 4;
    public static final int TYPE_CALORIES = 5;
    public static final int TYPE_DISTANCE = 6;
    public static final int TYPE_WEATHER = 7;
    public static final int TYPE_TEMPERATURE = 8;
    public static final int TYPE_TEMPERATURE_RANGE = 9;
    public static final int TYPE_BLUETOOTH = 10;

    public int width;
    public int height;
    public Element preview;
    public final List<Element> elements = new ArrayList<>();

    public static class Element {
        public int type;
        public int x;
        public int y;
        public Icon[] icons;
    }

    public static class Icon {
        public Bitmap image;
    }

    public static WatchFace load(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(data, 4, data.length - 4);
        if ((b.getInt() & 0xFFFFFFFFL) != crc.getValue()) {
            throw new IOException("bad checksum: " + file);
        }
        WatchFace face = new WatchFace();
        face.width = b.getShort() & 0xFFFF;
        face.height = b.getShort() & 0xFFFF;
        int count = b.get() & 0xFF;
        for (int i = 0; i < count; i++) {
            Element e = new Element();
            e.type = b.get() & 0xFF;
            e.x = b.getShort() & 0xFFFF;
            e.y = b.getShort() & 0xFFFF;
            e.icons = new Icon[b.get() & 0xFF];
            for (int j = 0; j < e.icons.length; j++) {
                int length = b.getInt();
                e.icons[j] = new Icon();
                e.icons[j].image = BitmapFactory.decodeByteArray(data, b.position(), length);
                b.position(b.position() + length);
            }
            if (e.type == TYPE_PREVIEW) {
                face.preview = e;
            } else {
                face.elements.add(e);
            }
        }
        return face;
    }
}

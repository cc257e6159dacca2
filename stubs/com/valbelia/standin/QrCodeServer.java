// Stand-in for the WeChat Sport QR server (not here): wxsports/generateQrCode.do?mac=<12 hex>
// answers a PNG of the QR code (drawn with zxing core) that holds the MAC it was given.
package com.valbelia.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class QrCodeServer implements HttpHandler {

    public static final String PATH = "/wxsports/generateQrCode.do";
    private static final int SIZE = 300;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String mac = null;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("mac=")) {
                mac = param.substring(4);
            }
        }
        if (mac == null || !mac.matches("[0-9A-Fa-f]{12}")) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        try {
            StandInServer.reply(exchange, "image/png",
                    png(new QRCodeWriter().encode(mac, BarcodeFormat.QR_CODE, SIZE, SIZE)));
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /**
     * The matrix as an 8-bit grey PNG: set modules black, the rest white.
     */
    private static byte[] png(BitMatrix matrix) throws IOException {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(matrix.get(x, y) ? 0 : 255);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 0, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}

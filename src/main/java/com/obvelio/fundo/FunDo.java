package com.obvelio.fundo;

import android.content.Context;

import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.ImageCameraPkt;
import com.valbelia.bluetooth.pkt.FunDo.WeatherPkt;
import com.valbelia.bluetooth.pkt.Pkt;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The requests of the FunDo protocol (watch type 1 and others that speak it).
 */
public class FunDo {

    public static FunDo with(Context context) {
        return new FunDo();
    }

    /**
     * Tells the watch to leave its camera screen; the result is whether it did.
     */
    public Request<Boolean> exitImageCamera() {
        return exitImageCamera(ImageCameraPkt.KEY_EXIT);
    }

    /**
     * The same for watches of protocol V1.1.36 and later.
     */
    public Request<Boolean> exitImageCameraNew() {
        return exitImageCamera(ImageCameraPkt.KEY_EXIT_NEW);
    }

    private Request<Boolean> exitImageCamera(int key) {
        FunDoPkt pkt = ImageCameraPkt.newBuilder().setKey(key).setRandomId(null)
                .setNeedResponse(true).setRsp(false).build();
        return new Request<>(new Cmd(pkt), FunDo::parseBoolean);
    }

    /**
     * Pushes the weather in the form of the watch's weather level: the place, the current
     * temperature, the hours' temperatures and phenomena, the days' lows, highs and phenomena; the
     * result is whether the watch took it. The value: level, current temperature, the place's
     * length and UTF-8 bytes, then each series as its count and one byte per entry.
     */
    public Request<Boolean> pushWeather(String geoAddress, int currTemp, int[] hourlyTemps, int[] hourlyPhenomena,
                                        int[] lowTemps, int[] highTemps, int[] dailyPhenomena, int weatherCompatLevel) {
        byte[] geo = geoAddress.getBytes(Utils.UTF_8);
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        value.write(weatherCompatLevel);
        value.write(currTemp);
        value.write(geo.length);
        value.write(geo, 0, geo.length);
        for (int[] series : new int[][]{hourlyTemps, hourlyPhenomena, lowTemps, highTemps, dailyPhenomena}) {
            value.write(series.length);
            for (int v : series) {
                value.write(v);
            }
        }
        FunDoPkt pkt = WeatherPkt.newBuilder().setKey(WeatherPkt.KEY_PUSH).setRandomId(null)
                .setValue(value.toByteArray()).setNeedResponse(true).setRsp(false).build();
        return new Request<>(new Cmd(pkt), FunDo::parseBoolean);
    }

    /**
     * A response with an empty value means the watch does not know the request; otherwise its
     * first byte is 1 for yes.
     */
    private static Boolean parseBoolean(List<Pkt> responsePkts) {
        byte[] value = ((FunDoPkt) responsePkts.get(0)).getValue();
        if (value.length == 0) {
            return null;
        }
        return value[0] == 1;
    }
}

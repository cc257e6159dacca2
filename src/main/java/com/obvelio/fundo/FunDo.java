package com.obvelio.fundo;

import android.content.Context;

import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.ImageCameraPkt;
import com.valbelia.bluetooth.pkt.Pkt;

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

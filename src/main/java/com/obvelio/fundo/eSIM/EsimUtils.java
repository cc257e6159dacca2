/*
 * Builds the eSIM request strings and sends each one by one of two transports, picked by the
 * stored watch type. It also turns the watch's profile text into ProfileInfo objects and back,
 * with parse and format using the same field order.
 */
package com.obvelio.fundo.eSIM;

import android.content.Context;

import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.roam2free.lpa.model.ProfileInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The watch's eSIM: the app asks for its profiles ("" ), to enable one ("E|iccid") or to delete
 * one ("D|iccid"); the watch answers each with its profiles, "iccid|name|nickname|provider|state"
 * joined by "^". An L2 frame (CMD_DEVICE, KEY_ESIM), or "ESIM,..." for a MediaTek watch.
 */
public class EsimUtils {

    public static final byte KEY_ESIM = 3;

    public static final String READ = "";

    public static String enable(String iccid) {
        return "E|" + iccid;
    }

    public static String delete(String iccid) {
        return "D|" + iccid;
    }

    public static void send(Context context, String request) {
        // Watch type 3 gets the request as raw bytes after an "ESIM," prefix, and any other type
        // gets it as the value of an L2 notify frame. Both use UTF-8, so a READ request is just
        // the prefix, or an empty value.
        if (SharedPreUtil.getWatchType(context) == 3) {
            MainService.writeToDevice(("ESIM," + request).getBytes(StandardCharsets.UTF_8), false);
        } else {
            L2Send.sendNotify(L2Send.CMD_DEVICE, KEY_ESIM, request.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static List<ProfileInfo> parse(String profiles) {
        List<ProfileInfo> list = new ArrayList<>();
        for (String profile : profiles.split("\\^")) {
            // The -1 limit keeps trailing empty fields, so a profile ending in "|" still has its
            // fifth field. Entries without exactly five fields are skipped, and an empty input
            // gives an empty list. The state must be an integer, or parseInt throws.
            String[] p = profile.split("\\|", -1);
            if (p.length == 5) {
                list.add(new ProfileInfo(p[0], p[1], p[2], p[3], Integer.parseInt(p[4])));
            }
        }
        return list;
    }

    public static String format(List<ProfileInfo> profiles) {
        StringBuilder sb = new StringBuilder();
        for (ProfileInfo info : profiles) {
            // The "^" goes only between entries, so one profile gives no separator and an empty
            // list gives "".
            if (sb.length() > 0) {
                sb.append("^");
            }
            sb.append(info.getIccid()).append("|").append(info.getProfileName()).append("|")
                    .append(info.getNickname()).append("|").append(info.getProviderName()).append("|")
                    .append(info.getState());
        }
        return sb.toString();
    }
}

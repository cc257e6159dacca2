package com.pelrinor.bluetoothgyl;

import android.content.Context;

import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import java.nio.charset.StandardCharsets;

/**
 * The text commands of the MediaTek watches (watch type 3): "NAME,payload".
 */
public class BluetoothMtkChat {

    private static BluetoothMtkChat sInstance;

    public static synchronized BluetoothMtkChat getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothMtkChat();
        }
        return sInstance;
    }

    private void send(String command) {
        MainService.writeToDevice(command.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * "minutes|on|start|end", e.g. "60|1|09:00|18:00".
     */
    public void synDrink(String setting) {
        send("DRINK," + setting);
    }

    public void synLongSit(String setting) {
        send("LONGSIT," + setting);
    }

    /**
     * Five 0/1 flags: raise to wake and the four modes it applies to.
     */
    public void synRaisingbright(String setting) {
        send("RAISING," + setting);
    }

    public void sendFindWatchOn() {
        send("FINDWATCH,1");
    }

    public void sendOpenCamera() {
        send("CAMERA,1");
    }

    public void sendCloseCramer() {
        send("CAMERA,0");
    }

    public void sendBpCorrection(int systolic, int diastolic, int flag) {
        send("BPCORRECTION," + systolic + "|" + diastolic + "|" + flag);
    }

    /**
     * "height|weight|sex|yyyy-MM-dd", sex 0 for a man and 1 for a woman, the birth date
     * 2000-01-01 when none is kept.
     */
    public void synUserInfo(Context context) {
        send("USERINFO," + SharedPreUtil.getHeight(context, 160) + "|" + SharedPreUtil.getWeight(context, 60)
                + "|" + (SharedPreUtil.getSex(context, true) ? 0 : 1) + "|" + SharedPreUtil.readPre(context, "USER", "BIRTH", "2000-01-01"));
    }

    public void syncEcg() {
        send("SYNC,ECG");
    }

    public void syncData() {
        send("SYNC,DATA");
    }

    /**
     * The step history from the given time (seconds) on.
     */
    public void syncStepHistory(long fromSeconds) {
        send("SYNC,STEP|" + fromSeconds);
    }

    public void sendCall(String number) {
        send("CALL," + number);
    }

    /**
     * "SETNEW,4,current,low|high|code,...": the current temperature and each day's weather.
     */
    public void sendWeather(int temp, int[] low, int[] high, int[] codes) {
        StringBuilder command = new StringBuilder("SETNEW,4,").append(temp);
        for (int i = 0; i < codes.length; i++) {
            command.append(',').append(low[i]).append('|').append(high[i]).append('|').append(codes[i]);
        }
        send(command.toString());
    }

    public void getDeviceInfo() {
        send("GETINFO,1");
    }

    public void unbind() {
        send("UNBIND,1");
    }
}

package com.pelrinor.weloopbtsmartdevice.util;

import android.content.Context;
import android.os.SystemClock;

import com.pelrinor.weloopbtsmartdevice.data.greendao.Ecg;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.EcgDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * A date format with Latin digits, whatever the phone's language.
     */
    public static SimpleDateFormat setSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /**
     * The value with the given number of decimals, e.g. setformat(1, 36.55) is "36.6".
     */
    public static String setformat(int decimals, double value) {
        return String.format(Locale.ENGLISH, "%." + decimals + "f", value);
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toint(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long tolong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return true when at least a second has passed since the last accepted click
     */
    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    /**
     * Distance in metres walked in the given steps: the stride is 41.5% of the height for men and
     * 41.3% for women. The last argument is the step type; callers pass 0 (walking).
     */
    public static double calcDistanceBySteps(boolean isMale, int heightCm, int weightKg, int steps, int type) {
        double strideCm = heightCm * (isMale ? 0.415 : 0.413);
        return steps * strideCm / 100.0;
    }

    /**
     * Energy in calories (1/1000 kcal) used to walk the given steps: 1.036 kcal per kg of weight
     * per km walked.
     */
    public static double calcConsumeBySteps(boolean isMale, int heightCm, int weightKg, int steps, int type) {
        double distanceKm = calcDistanceBySteps(isMale, heightCm, weightKg, steps, type) / 1000.0;
        return weightKg * distanceKm * 1.036 * 1000;
    }

    /**
     * The bound watch's ECG records of the day (yyyy-MM-dd), latest first.
     */
    public static List<Ecg> getEcgList(String day) {
        Context context = BTNotificationApplication.getInstance();
        return DBHelper.getInstance(context).getDaoSession().getEcgDao().queryBuilder()
                .where(EcgDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(context)),
                        EcgDao.Properties.Date.eq(day))
                .orderDesc(EcgDao.Properties.Time)
                .list();
    }

    /**
     * The week as a byte: bit i set when day i of the string is '1', e.g. "1111111" is 0x7F.
     */
    public static byte getFbyte(String weekBits) {
        int b = 0;
        for (int i = 0; i < weekBits.length() && i < 8; i++) {
            if (weekBits.charAt(i) == '1') {
                b |= 1 << i;
            }
        }
        return (byte) b;
    }

    /**
     * Hex digits, two per byte ("C01122334455" gives 6 bytes); empty when they are not hex pairs.
     */
    public static byte[] getBytesByChars(char[] chars) {
        if (chars.length % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[chars.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(chars[2 * i], 16);
            int lo = Character.digit(chars[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                return new byte[0];
            }
            bytes[i] = (byte) (hi << 4 | lo);
        }
        return bytes;
    }
}

package com.pelrinor.weloopbtsmartdevice.util;

/**
 * Weather codes: the weather server's (HeWeather) to the watch's phenomena.
 */
public class WeatherCodeDesc {
    public static final int SUNNY = 0;
    public static final int CLOUDY = 1;
    public static final int RAIN = 2;
    public static final int SNOW = 3;
    public static final int OVERCAST = 4;
    public static final int FOG = 5;

    /**
     * @param sixKinds whether the watch knows all six phenomena; else overcast and fog are shown
     *                 as cloudy
     */
    public static int toWatchCode4HeWeather(int code, boolean sixKinds) {
        int watchCode;
        if (code == 100 || code == 150 || code == 900) {
            watchCode = SUNNY;
        } else if (code >= 300 && code < 400) {
            watchCode = RAIN;
        } else if (code >= 400 && code < 500) {
            watchCode = SNOW;
        } else if (code == 104 || code == 154) {
            watchCode = OVERCAST;
        } else if (code >= 500 && code < 600) {
            watchCode = FOG;
        } else {
            watchCode = CLOUDY;
        }
        return !sixKinds && watchCode > SNOW ? CLOUDY : watchCode;
    }
}

// Stand-in for AMap's location client (not served here): the position is the fixed one in the
// setting "amap"/"position" ("latitude,longitude[,city[,altitude]]"); without it the fix is
// 0,0, which callers treat as no fix. Answers come on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL = 2000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, INTERVAL);
            }
            if (listener != null) {
                listener.onLocationChanged(read());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The argument is ignored in this stub, while AMap's client uses this call to turn background
     * location off.
     */
    public void disableBackgroundLocation(boolean disable) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation read() {
        AMapLocation location = new AMapLocation();
        String value = context.getSharedPreferences("amap", Context.MODE_PRIVATE).getString("position", "");
        String[] p = value.split(",");
        try {
            location.latitude = Double.parseDouble(p[0].trim());
            location.longitude = Double.parseDouble(p[1].trim());
            location.city = p.length > 2 ? p[2].trim() : null;
            location.altitude = p.length > 3 ? Double.parseDouble(p[3].trim()) : 0;
        } catch (RuntimeException e) {
            location.latitude = location.longitude = 0;
        }
        return location;
    }
}

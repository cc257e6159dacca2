// Stand-in for AMap's AMapLocationListener (not served here): receives the fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

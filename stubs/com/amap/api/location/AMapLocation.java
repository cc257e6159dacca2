// Stand-in for AMap's AMapLocation (not served here): one position fix.
package com.amap.api.location;

/**
 * Unlike AMap's class, there are no setters here, so only code in this package fills these fields.
 */
public class AMapLocation {
    double latitude;
    double longitude;
    double altitude;
    String city;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "AMapLocation{latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + ", city=" + city + "}";
    }
}

package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's AMapLocation (the AMap location SDK reads a device, not served): an Android
 * Location plus AMap's error code, 0 for a fix.
 */
public class AMapLocation extends Location {
    /** No location permission granted. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** Permission granted, but no enabled provider has a location. */
    public static final int ERROR_CODE_FAILURE_NO_LOCATION = 13;

    private int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationListener (the AMap location SDK, not served): receives each fix
 * or failure of an AMapLocationClient on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

/*
 * Process-wide holder for two latitude/longitude pairs, a main one and a secondary one, created
 * lazily through double-checked locking. The coordinates are plain fields that read 0.0 until
 * their setter has run.
 */
package cn.rentetix.lawyer.common;

/**
 * 位置信息缓存
 */
public class LocationCache {
    /**
     * volatile, so a thread that passes the unlocked null check in getInstance does not get a
     * partly built object.
     */
    private volatile static LocationCache instance = null;

    private double lat;
    private double lng;
    private double secondaryLat;
    private double secondaryLng;

    private LocationCache() {
    }

    public static LocationCache getInstance() {
        if (instance == null) {
            synchronized (LocationCache.class) {
                if (instance == null) {
                    instance = new LocationCache();
                }
            }
        }
        return instance;
    }

    public void setLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setSecondaryLatLng(double lat, double lng) {
        secondaryLat = lat;
        secondaryLng = lng;
    }

    public double getSecondaryLat() {
        return secondaryLat;
    }

    public double getSecondaryLng() {
        return secondaryLng;
    }
}

package com.amap.api.services.core;

/**
 * Stand-in for AMap's LatLonPoint (the AMap search service, an outside server, not served): a
 * latitude/longitude pair in degrees used by geocode and POI queries.
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

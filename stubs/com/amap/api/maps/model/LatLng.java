package com.amap.api.maps.model;

/**
 * Stand-in for AMap's LatLng (the AMap SDK is not served): a latitude/longitude pair in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

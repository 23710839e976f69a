package com.amap.api.maps.model;

/**
 * Stand-in for AMap's MyLocationStyle (the AMap map renderer, not served): how often the map's
 * my-location layer reads a fix, its display type and whether the dot is shown; chainable.
 */
public class MyLocationStyle {
    private long interval = 1000;
    private int myLocationType = 1;
    private boolean showMyLocation = true;

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}

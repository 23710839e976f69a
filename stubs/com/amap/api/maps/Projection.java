package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's Projection (the AMap map renderer, not served): a plain linear projection in
 * the map view's own pixels; the view centre is the camera target and one pixel spans
 * 360 / (256 * 2^zoom) degrees.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        double perPixel = degreesPerPixel(map.zoom);
        double lat = map.target.latitude - (point.y - map.view.getHeight() / 2.0) * perPixel;
        double lng = map.target.longitude + (point.x - map.view.getWidth() / 2.0) * perPixel;
        lat = Math.max(-85, Math.min(85, lat));
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(lat, lng);
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }
}

package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's AMap controller (the AMap map renderer, not served): keeps the camera
 * (target, zoom), markers, UI settings and my-location state. With my-location enabled it reads
 * fixes from the AMapLocationClient stand-in at the style's interval while its MapView is resumed
 * and attached, keeps the last one and hands each to OnMyLocationChangeListener.
 */
public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    final MapView view;
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapTouchListener mapTouchListener;
    private AMapLocationClient locationClient;
    private boolean paused;
    private boolean detached;
    private boolean destroyed;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style != null ? style : new MyLocationStyle();
        if (locationClient != null) {
            stopLocating();
            updateLocating();
        }
    }

    /**
     * This only starts or stops the fix reader. No location dot is drawn, unlike AMap, which shows
     * the user's position on the map when this is on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3, Math.min(20, update.zoom));
        }
    }

    /** Applies the change at once; there is no animation to run. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
    }

    /**
     * The options are only stored. Nothing is drawn, and nothing is returned, unlike AMap, whose
     * addMarker puts the marker on the map and returns a Marker for it.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** A drag pans the camera by the finger's movement; the listener sees every event afterwards. */
    void onTouch(MotionEvent event, float dx, float dy) {
        if (dx != 0 || dy != 0) {
            double perPixel = Projection.degreesPerPixel(zoom);
            double lat = Math.max(-85, Math.min(85, target.latitude + dy * perPixel));
            double lng = ((target.longitude - dx * perPixel + 180) % 360 + 360) % 360 - 180;
            target = new LatLng(lat, lng);
        }
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        updateLocating();
    }

    void setDetached(boolean detached) {
        this.detached = detached;
        updateLocating();
    }

    void destroy() {
        destroyed = true;
        updateLocating();
    }

    private void updateLocating() {
        boolean run = myLocationEnabled && !paused && !detached && !destroyed;
        if (!run) {
            stopLocating();
        } else if (locationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(false);
            option.setInterval(myLocationStyle.getInterval());
            locationClient = new AMapLocationClient(view.getContext());
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (location != null && location.getErrorCode() == 0) {
                        myLocation = location;
                        if (myLocationChangeListener != null) {
                            myLocationChangeListener.onMyLocationChange(location);
                        }
                    }
                }
            });
            locationClient.startLocation();
        }
    }

    private void stopLocating() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}

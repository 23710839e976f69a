/*
 * Draws no map, markers or my-location dot, unlike AMap's MapView, which renders the map itself;
 * the camera state changes, but nothing on screen follows it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's MapView (a map renderer, not served): an empty FrameLayout holding one AMap.
 * It passes the lifecycle calls to the map (my-location runs only while resumed and attached),
 * saves and restores the camera, pans the camera on a drag and forwards every touch event to
 * AMap's OnMapTouchListener.
 */
public class MapView extends FrameLayout {
    private static final String KEY_CAMERA = "amap.stand-in.camera";
    private AMap map;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(KEY_CAMERA) : null;
        if (camera != null && camera.length == 3) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onResume() {
        getMap().setPaused(false);
    }

    public void onPause() {
        getMap().setPaused(true);
    }

    public void onDestroy() {
        getMap().destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && map != null) {
            outState.putDoubleArray(KEY_CAMERA, new double[]{map.target.latitude, map.target.longitude, map.zoom});
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = 0;
        float dy = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            dx = event.getX() - lastX;
            dy = event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
        }
        getMap().onTouch(event, dx, dy);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (map != null) {
            map.setDetached(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (map != null) {
            map.setDetached(true);
        }
        super.onDetachedFromWindow();
    }
}

package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for AMap's AMapLocationClient (the AMap location SDK reads a device, not served): reads
 * Android's LocationManager. startLocation answers on the main thread with the newest last known
 * location of the enabled gps, network and passive providers (error 13 if none has one, error 12
 * without a location permission, after which it stops) and, unless once-location, reads again at
 * the option's interval until stopLocation.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        AMapLocation location = read();
        if (option.isOnce() || location.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
            started = false;
        } else {
            handler.postDelayed(tick, option.intervalMillis());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * Only the cached last known location of each provider is read, and no provider is asked for a
     * new fix. AMap's own client works out a fresh position itself, so a device with nothing
     * cached gets error 13 on every read here.
     */
    private AMapLocation read() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    if (!manager.isProviderEnabled(provider)) {
                        continue;
                    }
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (RuntimeException e) {
                    // unknown provider or permission revoked: try the next one
                }
            }
        }
        // The result carries only Android's Location fields and no address, whatever the option
        // asks for, while AMap's location can carry an address when one is requested.
        return best != null ? new AMapLocation(best) : new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_NO_LOCATION);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Part of the stand-in for AMap's search services (an outside server, not served): runs one
 * android.location.Geocoder lookup on a background thread (the listener form on API 33+, the
 * blocking form before) and hands the addresses to the main thread with AMap's code, 1000 on
 * success, 1900 when Geocoder is absent, fails or finds nothing. All lookups of one application
 * share one Geocoder, geocoder(context), so a Robolectric test can give it answers through its
 * shadow.
 */
public final class GeocoderTask {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAILURE = 1900;

    public interface Answer {
        void onAnswer(List<Address> addresses, int code);
    }

    private static Geocoder geocoder;
    private static Context geocoderContext;

    private GeocoderTask() {
    }

    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    /**
     * Every failure reaches the answer as code 1900 with a null list, whether Geocoder is absent,
     * the lookup throws or the list is empty; no finer error code is given.
     */
    public static void fromLocation(Context context, double lat, double lng, int max, Answer answer) {
        start(geocoder(context), null, lat, lng, max, answer);
    }

    public static void fromLocationName(Context context, String name, int max, Answer answer) {
        start(geocoder(context), name, 0, 0, max, answer);
    }

    private static void start(final Geocoder g, final String name, final double lat, final double lng,
                              final int max, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    if (Geocoder.isPresent()) {
                        found = lookup(g, name, lat, lng, max);
                    }
                } catch (Throwable e) {
                    found = null;
                }
                final List<Address> result = found != null && !found.isEmpty() ? found : null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result, result != null ? CODE_SUCCESS : CODE_FAILURE);
                    }
                });
            }
        }, "amap-search-stand-in").start();
    }

    @SuppressWarnings("deprecation")
    private static List<Address> lookup(Geocoder g, String name, double lat, double lng, int max) throws Exception {
        if (Build.VERSION.SDK_INT < 33) {
            return name != null ? g.getFromLocationName(name, max) : g.getFromLocation(lat, lng, max);
        }
        final AtomicReference<List<Address>> found = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.set(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                done.countDown();
            }
        };
        if (name != null) {
            g.getFromLocationName(name, max, listener);
        } else {
            g.getFromLocation(lat, lng, max, listener);
        }
        // If the listener has not answered within 20 seconds, found is still null, so the lookup
        // reports failure.
        done.await(20, TimeUnit.SECONDS);
        return found.get();
    }
}

package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.GeocoderTask;

import java.util.List;

/**
 * Stand-in for AMap's GeocodeSearch (the AMap search service, an outside server, not served): a
 * reverse geocode is handed to android.location.Geocoder (through GeocoderTask) on a background
 * thread; the listener set at answer time gets it on the main thread, code 1000 with the address
 * (province = admin area, city = locality or sub-admin area, district = sub-locality, format
 * address = address line 0) or another code with a null result.
 */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        GeocoderTask.fromLocation(context, query.point.getLatitude(), query.point.getLongitude(), 1,
                new GeocoderTask.Answer() {
                    @Override
                    public void onAnswer(List<Address> addresses, int code) {
                        RegeocodeResult result = null;
                        if (addresses != null) {
                            Address a = addresses.get(0);
                            String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                            result = new RegeocodeResult(new RegeocodeAddress(a.getAdminArea(), city,
                                    a.getSubLocality(), a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null));
                        }
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, code);
                        }
                    }
                });
    }
}

package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.GeocoderTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's PoiSearch (the AMap search service, an outside server, not served): the
 * keyword is handed to android.location.Geocoder's search by name (through GeocoderTask) on a
 * background thread, at most page-size results; type, city, page number and centre are kept only.
 * Each place takes its title from the feature name (else address line 0) and its snippet from the
 * street (else address line 0). The listener gets the places on the main thread with code 1000,
 * or a null result and another code.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum;
        LatLonPoint location;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        GeocoderTask.fromLocationName(context, query.keyword, Math.max(1, query.pageSize), new GeocoderTask.Answer() {
            @Override
            public void onAnswer(List<Address> addresses, int code) {
                PoiResult result = null;
                if (addresses != null) {
                    ArrayList<PoiItem> pois = new ArrayList<>();
                    for (Address a : addresses) {
                        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                        String street = a.getThoroughfare() == null ? line
                                : a.getThoroughfare() + (a.getSubThoroughfare() != null ? a.getSubThoroughfare() : "");
                        pois.add(new PoiItem(a.getFeatureName() != null ? a.getFeatureName() : line, a.getAdminArea(),
                                city, a.getSubLocality(), street, new LatLonPoint(a.getLatitude(), a.getLongitude())));
                    }
                    result = new PoiResult(query, pois);
                }
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }
}

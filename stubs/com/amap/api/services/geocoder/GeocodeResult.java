package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's GeocodeResult (the AMap search service, an outside server, not served): only
 * the type named by OnGeocodeSearchListener; forward geocoding is never requested.
 */
public class GeocodeResult {
    GeocodeResult() {
    }
}

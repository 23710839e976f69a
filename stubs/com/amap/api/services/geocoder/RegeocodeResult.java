package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's RegeocodeResult (the AMap search service, an outside server, not served): the
 * answer to one RegeocodeQuery.
 */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}

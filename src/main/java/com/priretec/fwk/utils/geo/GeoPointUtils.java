package com.priretec.fwk.utils.geo;

import com.google.android.maps.GeoPoint;

/**
 * Converts between map points (micro-degrees) and degrees.
 */
public final class GeoPointUtils {

    private GeoPointUtils() {
    }

    public static GeoPoint toGeoPoint(Double latitude, Double longitude) {
        return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
    }

    public static Double getLatitude(GeoPoint point) {
        return point.getLatitudeE6() / 1e6;
    }

    public static Double getLongitude(GeoPoint point) {
        return point.getLongitudeE6() / 1e6;
    }
}

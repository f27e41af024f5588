package com.priretec.fwk.utils.geo;

import android.location.Location;

/**
 * Distances on the earth.
 */
public final class DistanceUtils {

    private DistanceUtils() {
    }

    /** The distance in metres between two points given in degrees. */
    public static float distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }
}

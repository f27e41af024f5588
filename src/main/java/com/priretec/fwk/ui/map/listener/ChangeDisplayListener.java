package com.priretec.fwk.ui.map.listener;

/**
 * Hears a map's shown region after every pan or zoom, as its bounds in degrees.
 */
public interface ChangeDisplayListener {

    void onMapChanged(Float latitudeMin, Float latitudeMax, Float longitudeMin, Float longitudeMax);
}

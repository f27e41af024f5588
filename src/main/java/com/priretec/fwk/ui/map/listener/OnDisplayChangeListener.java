package com.priretec.fwk.ui.map.listener;

/**
 * Hears a map's shown region after every pan or zoom, as its centre and spans in degrees.
 */
public interface OnDisplayChangeListener {

    void onDisplayChanged(Float centerLatitude, Float centerLongitude, Float latitudeSpan, Float longitudeSpan);
}

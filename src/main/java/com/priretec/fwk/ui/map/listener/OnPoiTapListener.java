package com.priretec.fwk.ui.map.listener;

import com.priretec.fwk.ui.map.PoiItem;

/**
 * Hears taps on a {@link com.priretec.fwk.ui.map.PoiMapView}'s points of interest.
 */
public interface OnPoiTapListener {

    /**
     * @param which the index of the point among the map's points
     * @return true when the tap was handled
     */
    boolean onPoiTap(int which, PoiItem item);
}

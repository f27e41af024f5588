package com.priretec.fwk.ui.map;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A point of interest of a {@link PoiMapView}: its id, title, group (1 to 3) and marker.
 */
public class PoiItem extends OverlayItem {

    private final Long id;
    final int group;
    final Bitmap marker;

    PoiItem(GeoPoint point, Long id, String title, int group, Bitmap marker) {
        super(point, title, null);
        this.id = id;
        this.group = group;
        this.marker = marker;
    }

    public Long getId() {
        return id;
    }
}

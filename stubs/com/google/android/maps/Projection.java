// Stand-in for the Google Maps v1 add-on (com.google.android.maps, never on a registry): converts between points and the view's pixels (a flat projection
// around the map centre, 256 px per 360 degrees at zoom 0).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    public Point toPixels(GeoPoint in, Point out) {
        Point p = out == null ? new Point() : out;
        double perPx = view.degreesPerPixel();
        p.x = (int) Math.round(view.getWidth() / 2.0 + (in.getLongitudeE6() - view.getMapCenter().getLongitudeE6()) / 1e6 / perPx);
        p.y = (int) Math.round(view.getHeight() / 2.0 - (in.getLatitudeE6() - view.getMapCenter().getLatitudeE6()) / 1e6 / perPx);
        return p;
    }

    public GeoPoint fromPixels(int x, int y) {
        double perPx = view.degreesPerPixel();
        return new GeoPoint((int) Math.round(view.getMapCenter().getLatitudeE6() - (y - view.getHeight() / 2.0) * perPx * 1e6),
                (int) Math.round(view.getMapCenter().getLongitudeE6() + (x - view.getWidth() / 2.0) * perPx * 1e6));
    }
}

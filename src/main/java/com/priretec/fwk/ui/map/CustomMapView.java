/*
 * Draws the user's position on the map and reports the shown region to its listeners after each
 * pan, zoom or resize. The constructor adds an overlay that draws the marker at userPosition.
 * onLocationChanged keeps that position current and recentres the map when asked to. computeScroll
 * compares the map's centre, zoom and size with the last values it reported, and only when one
 * differs it tells the centre listener the centre and spans and the bounds listener the edges, all
 * in degrees.
 */
package com.priretec.fwk.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.priretec.fwk.ui.map.listener.ChangeDisplayListener;
import com.priretec.fwk.ui.map.listener.OnDisplayChangeListener;

/**
 * A map that shows the user's position and tells its listeners the shown region after every pan or zoom.
 */
public class CustomMapView extends MapView {

    private ChangeDisplayListener boundsListener;
    private OnDisplayChangeListener centerListener;
    private boolean showUserPosition = true;
    private boolean moveOnUserPosition;
    private int userDrawableRes;
    private GeoPoint userPosition;
    /**
     * The region last reported by computeScroll; shownCenter is null until the first report.
     */
    private GeoPoint shownCenter;
    private int shownZoom, shownWidth, shownHeight;

    public CustomMapView(Context context, String apiKey) {
        super(context, apiKey);
        getOverlays().add(new Overlay() {
            @Override
            public void draw(Canvas canvas, MapView mapView, boolean shadow) {
                // The marker is drawn only in the non-shadow pass, and only once a position is
                // known and a drawable was set; 0 counts as no drawable.
                if (!shadow && showUserPosition && userPosition != null && userDrawableRes != 0) {
                    Point p = getProjection().toPixels(userPosition, null);
                    Drawable marker = getResources().getDrawable(userDrawableRes);
                    // w is half the width, so the marker's bottom centre sits on the position: a
                    // 20x30 marker at pixel (100, 200) gets bounds (90, 170, 110, 200).
                    int w = marker.getIntrinsicWidth() / 2, h = marker.getIntrinsicHeight();
                    marker.setBounds(p.x - w, p.y - h, p.x + w, p.y);
                    marker.draw(canvas);
                }
            }
        });
    }

    /**
     * The two overloads differ only by listener type; each one replaces the listener it held
     * before.
     */
    public void setChangeDisplayListener(ChangeDisplayListener listener) {
        boundsListener = listener;
    }

    public void setChangeDisplayListener(OnDisplayChangeListener listener) {
        centerListener = listener;
    }

    public void setShowUserPosition(boolean show) {
        showUserPosition = show;
        // Redraws at once, so the marker appears or disappears without waiting for a move.
        invalidate();
    }

    /** When set, the map centres on each new user position. */
    public void setMoveOnUserPosition(boolean move) {
        moveOnUserPosition = move;
    }

    public void setUserDrawableResourceId(int drawableRes) {
        userDrawableRes = drawableRes;
    }

    public void onLocationChanged(Location location) {
        // A null location is ignored and the last known position stays drawn.
        if (location != null) {
            userPosition = toGeoPoint(location);
            if (moveOnUserPosition) {
                setCenter(userPosition, false);
            }
            invalidate();
        }
    }

    public void moveTo(Location location, boolean animate) {
        setCenter(toGeoPoint(location), animate);
    }

    public void setCenter(GeoPoint center, boolean animate) {
        if (animate) {
            // animateTo pans smoothly to the centre, while setCenter jumps there.
            getController().animateTo(center);
        } else {
            getController().setCenter(center);
        }
    }

    public void setCenterAndZoom(GeoPoint center, int zoomLevel) {
        // Sets the zoom first and then the centre, neither of them animated.
        getController().setZoom(zoomLevel);
        getController().setCenter(center);
    }

    private static GeoPoint toGeoPoint(Location location) {
        // GeoPoint holds whole microdegrees: a latitude of 48.8566 becomes 48856600 after
        // rounding.
        return new GeoPoint((int) Math.round(location.getLatitude() * 1e6), (int) Math.round(location.getLongitude() * 1e6));
    }

    /** Called after every move of the map: tells the listeners when the shown region changed. */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Nothing is reported while the view has no size yet or when nothing changed since the
        // last report. Because shownCenter starts null, the first laid-out call always reports.
        if (getWidth() == 0 || getHeight() == 0 || (getMapCenter().equals(shownCenter) && getZoomLevel() == shownZoom
                && getWidth() == shownWidth && getHeight() == shownHeight)) {
            return;
        }
        shownCenter = getMapCenter();
        shownZoom = getZoomLevel();
        shownWidth = getWidth();
        shownHeight = getHeight();
        // Converts microdegrees to degrees. The spans are the full height and width of the shown
        // region.
        float lat = shownCenter.getLatitudeE6() / 1e6f, lng = shownCenter.getLongitudeE6() / 1e6f;
        float latSpan = getLatitudeSpan() / 1e6f, lngSpan = getLongitudeSpan() / 1e6f;
        if (centerListener != null) {
            centerListener.onDisplayChanged(lat, lng, latSpan, lngSpan);
        }
        if (boundsListener != null) {
            // The edges are the centre plus or minus half the span, passed as south, north, west,
            // east: a centre latitude of 48.0 with a span of 0.2 gives 47.9 and 48.1.
            boundsListener.onMapChanged(lat - latSpan / 2, lat + latSpan / 2, lng - lngSpan / 2, lng + lngSpan / 2);
        }
    }
}

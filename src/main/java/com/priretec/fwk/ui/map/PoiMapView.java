/*
 * Keeps a list of points of interest in the order they were added, and draws them with one overlay
 * that also handles taps. markerBounds gives the marker rectangle for both drawing and hit
 * testing, so a tap hits exactly the marker that is drawn. A point with a bitmap of its own uses
 * that bitmap. Any other point uses the drawable set for its group. Adding or clearing points does
 * not redraw; the change shows on the map's next draw.
 */
package com.priretec.fwk.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.priretec.fwk.ui.map.listener.OnPoiTapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link CustomMapView} with points of interest in three groups, each point drawn with its own marker or its
 * group's drawable, its bottom centre on the point. A tap on a point shows its title (when the popup is on) and
 * goes to the {@link OnPoiTapListener}.
 */
public class PoiMapView extends CustomMapView {

    private final List<PoiItem> pois = new ArrayList<PoiItem>();
    /**
     * Indexed by group number, 1 to 3, so index 0 is never used; a group whose drawable was never
     * set keeps 0.
     */
    private final int[] groupDrawableRes = new int[4];
    private boolean tapPopup;
    private boolean drawWithShadow;
    private OnPoiTapListener poiTapListener;

    public PoiMapView(Context context, String apiKey) {
        super(context, apiKey);
        getOverlays().add(new Overlay() {
            @Override
            public void draw(Canvas canvas, MapView mapView, boolean shadow) {
                // The map calls draw with shadow both true and false; the shadow pass is skipped
                // unless shadows were turned on.
                if (shadow && !drawWithShadow) {
                    return;
                }
                Paint paint = new Paint();
                if (shadow) {
                    // SRC_IN with a translucent black filter keeps each marker pixel's alpha but
                    // paints it black, which gives a faint silhouette.
                    paint.setColorFilter(new PorterDuffColorFilter(0x60000000, PorterDuff.Mode.SRC_IN));
                }
                for (PoiItem poi : pois) {
                    Rect bounds = markerBounds(poi);
                    if (shadow) {
                        // The shadow is shifted right by a quarter of the width and down by an
                        // eighth of the height: a 40x48 marker moves by (10, 6).
                        bounds.offset(bounds.width() / 4, bounds.height() / 8);
                    }
                    if (poi.marker != null) {
                        canvas.drawBitmap(poi.marker, null, bounds, paint);
                    } else if (!shadow) {
                        Drawable marker = getResources().getDrawable(groupDrawableRes[poi.group]);
                        marker.setBounds(bounds);
                        marker.draw(canvas);
                    }
                }
            }

            @Override
            public boolean onTap(GeoPoint point, MapView mapView) {
                Point tap = getProjection().toPixels(point, null);
                // Searches from the last point, which is drawn on top, so where markers overlap
                // the visible one wins.
                for (int i = pois.size() - 1; i >= 0; i--) {
                    if (markerBounds(pois.get(i)).contains(tap.x, tap.y)) {
                        if (tapPopup) {
                            Toast.makeText(getContext(), pois.get(i).getTitle(), Toast.LENGTH_LONG).show();
                        }
                        // The index is the point's position in the list. With no listener the tap
                        // is not consumed, although the title still shows.
                        return poiTapListener != null && poiTapListener.onPoiTap(i, pois.get(i));
                    }
                }
                // Returning false leaves the tap to the map's other overlays.
                return false;
            }
        });
    }

    private Rect markerBounds(PoiItem poi) {
        int w, h;
        if (poi.marker != null) {
            w = poi.marker.getWidth();
            h = poi.marker.getHeight();
        } else {
            Drawable marker = getResources().getDrawable(groupDrawableRes[poi.group]);
            w = marker.getIntrinsicWidth();
            h = marker.getIntrinsicHeight();
        }
        Point p = getProjection().toPixels(poi.getPoint(), null);
        // The right edge is x + w - w/2, which keeps the width exactly w when w is odd: w = 31 at
        // x = 100 spans 85 to 116. The bottom edge lies on the point.
        return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
    }

    public void setPoiDrawableResourceId(int drawableRes) {
        // The group 1 drawable, used for first-group points added without a bitmap.
        groupDrawableRes[1] = drawableRes;
    }

    public void setPoiSecondDrawableResourceId(int drawableRes) {
        groupDrawableRes[2] = drawableRes;
    }

    public void setPoiThirdDrawableResourceId(int drawableRes) {
        groupDrawableRes[3] = drawableRes;
    }

    public void setPoiOnTapPopup(boolean popup) {
        tapPopup = popup;
    }

    public void setPoiDrawWithShadow(boolean shadow) {
        drawWithShadow = shadow;
    }

    public void setOnPoiTapListener(OnPoiTapListener listener) {
        poiTapListener = listener;
    }

    public void clearPois() {
        // Does not redraw; the removed markers stay visible until the next draw.
        pois.clear();
    }

    /**
     * Adds a point of the first group.
     * @param marker its marker, or null for the group's drawable
     * @param data unused by the map
     */
    public void addPoi(Float latitude, Float longitude, Long id, String title, Bitmap marker, Object data) {
        // The data argument is not stored.
        add(latitude, longitude, id, title, 1, marker);
    }

    public void addSecondPoi(Float latitude, Float longitude, Long id, String title, Bitmap marker, Object data) {
        add(latitude, longitude, id, title, 2, marker);
    }

    public void addThirdPoi(Float latitude, Float longitude, Long id, String title, Bitmap marker, Object data) {
        add(latitude, longitude, id, title, 3, marker);
    }

    private void add(Float latitude, Float longitude, Long id, String title, int group, Bitmap marker) {
        // Rounds degrees to microdegrees like CustomMapView. A null latitude or longitude throws
        // NullPointerException when it is unboxed.
        pois.add(new PoiItem(new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6)), id, title, group, marker));
    }
}

// Stand-in for the Google Maps v1 add-on (com.google.android.maps, never on a registry): keeps centre, zoom and overlays, draws the overlays,
// pans on drag and hands taps to the overlays. The tiles (a dead web service) are not drawn. Every move ends with
// computeScroll(), as the real view's animation frames do.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final int TOUCH_SLOP = 10;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 10;
    private LinearLayout zoomControls;
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    /** apiKey served the tiles, which the stand-in does not draw. */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * Both spans scale linearly with degrees per pixel at every latitude, unlike the Mercator map
     * of the real view, where the latitude span shrinks toward the poles.
     */
    public int getLatitudeSpan() {
        return (int) Math.round(getHeight() * degreesPerPixel() * 1e6);
    }

    public int getLongitudeSpan() {
        return (int) Math.round(getWidth() * degreesPerPixel() * 1e6);
    }

    public void setSatellite(boolean on) {
        // No tiles are drawn: the background tells the two modes apart.
        setBackgroundColor(on ? 0xFF33691E : 0xFFE0E0E0);
    }

    /** Shows "+" and "-" buttons that zoom the map. */
    public void setBuiltInZoomControls(boolean on) {
        // These are plain buttons that stay shown while on, unlike the real zoom controls, which
        // fade out after a short time.
        if (zoomControls == null) {
            zoomControls = new LinearLayout(getContext());
            for (final String label : new String[]{"+", "-"}) {
                Button button = new Button(getContext());
                button.setText(label);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("+".equals(label)) {
                            controller.zoomIn();
                        } else {
                            controller.zoomOut();
                        }
                    }
                });
                zoomControls.addView(button);
            }
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        }
        zoomControls.setVisibility(on ? VISIBLE : GONE);
    }

    double degreesPerPixel() {
        return 360.0 / (256.0 * (1L << zoom));
    }

    void moveTo(GeoPoint point, int zoomLevel) {
        center = point;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        computeScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.abs(event.getX() - downX) > TOUCH_SLOP || Math.abs(event.getY() - downY) > TOUCH_SLOP;
                if (dragged) {
                    GeoPoint c = projection.fromPixels((int) (getWidth() / 2 - (event.getX() - lastX)), (int) (getHeight() / 2 - (event.getY() - lastY)));
                    lastX = event.getX();
                    lastY = event.getY();
                    moveTo(c, zoom);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(tapped, this)) {
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}

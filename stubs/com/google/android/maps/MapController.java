// Stand-in for the Google Maps v1 add-on (com.google.android.maps, never on a registry): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint point) {
        view.moveTo(point, view.getZoomLevel());
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        view.moveTo(view.getMapCenter(), zoomLevel);
        return view.getZoomLevel();
    }

    public boolean zoomIn() {
        int before = view.getZoomLevel();
        return setZoom(before + 1) != before;
    }

    public boolean zoomOut() {
        int before = view.getZoomLevel();
        return setZoom(before - 1) != before;
    }
}

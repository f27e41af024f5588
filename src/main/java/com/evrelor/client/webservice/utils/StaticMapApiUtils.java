/*
 * Builds Google Static Maps request URLs by string concatenation. The int and Float overloads
 * funnel into the Double version. That version either places a custom marker icon at the point or
 * only centres the map there. It then appends zoom, size, map type and sensor, using a default for
 * each null argument.
 */
package com.evrelor.client.webservice.utils;

import android.text.TextUtils;

public class StaticMapApiUtils {

	/* static parameters */
	private static String PARAM_SERVER_URL_STATIC_GOOGLE_MAPS     = "http://maps.googleapis.com/maps/api/staticmap?";
	private static String PARAM_SERVER_URL_STATIC_GOOGLE_MAPS_MARKER_NEED = "http://static.example/app/img/ic_map_need.png";
	private static String PARAM_SERVER_URL_STATIC_GOOGLE_MAPS_MARKER_PURPOSE = "http://static.example/app/img/ic_map_purpose.png";
	
	/* default google maps parameter values */
	private static Integer DEFAULT_MAP_ZOOM_LEVEL = 10;
	private static Integer DEFAULT_MAP_IMAGE_WIDTH = 300;
	private static Integer DEFAULT_MAP_IMAGE_HEIGHT = 300;
	private static String  DEFAULT_MAP_TYPE_VALUE = "roadmap";
	private static String  DEFAULT_MAP_SENSOR_VALUE = "true";
	private static Float   DEFAULT_MAP_CENTER_LATITUDE = 0f;
	private static Float   DEFAULT_MAP_CENTER_LONGITUDE = 0f;

	private static Boolean DEFAULT_MAP_WITH_MARKER = false;
	
	/**
	 * markerType 0 and 1 choose a marker icon. Any other value leaves the icon URL empty, so the
	 * map is only centred, with no marker.
	 */
	public static String generateStaticMapUrl(int markerType, Float latitude, Float longitude, Integer mapWidth, Integer mapHeight, Integer mapZoomLevel) {
		String markerUrl = "";
		switch(markerType) {
			case 0: // need marker
				markerUrl = PARAM_SERVER_URL_STATIC_GOOGLE_MAPS_MARKER_NEED;
				break;
			case 1: // purpose marker
				markerUrl = PARAM_SERVER_URL_STATIC_GOOGLE_MAPS_MARKER_PURPOSE;
				break;
		}
		return generateStaticMapUrl(markerUrl, latitude, longitude, mapWidth, mapHeight, mapZoomLevel);
	}

    public static String generateStaticMapUrl(String pictoUrl, Float latitude, Float longitude, Integer mapWidth, Integer mapHeight, Integer mapZoomLevel) {
        // Each Float is unboxed and widened here, so a null latitude or longitude throws a
        // NullPointerException before the defaults below can apply.
        return generateStaticMapUrl(pictoUrl, Double.valueOf(latitude), Double.valueOf(longitude), mapWidth, mapHeight, mapZoomLevel);
    }

	public static String generateStaticMapUrl(String pictoUrl, Double latitude, Double longitude, Integer mapWidth, Integer mapHeight, Integer mapZoomLevel) {
		String staticMapApiUrl = "";
		staticMapApiUrl += PARAM_SERVER_URL_STATIC_GOOGLE_MAPS;
		
		// markers
		if (!TextUtils.isEmpty(pictoUrl)) {
			staticMapApiUrl += "markers=icon:";
			staticMapApiUrl += pictoUrl;
			// %7C is the percent-encoded "|" that separates the marker style from its location, so
			// the coordinates that follow give the marker's position.
			staticMapApiUrl += "%7C";
		} else {
			staticMapApiUrl += "center=";
		}
		
		// center
		if (latitude != null) {
			// Coordinates use Double's toString, e.g. 48.85 gives "48.85". A missing value falls
			// back to the Float default, written as "0.0".
			staticMapApiUrl += latitude + ",";
		} else {
			staticMapApiUrl += DEFAULT_MAP_CENTER_LATITUDE+ ",";
		}
		if (longitude != null) {
			staticMapApiUrl += longitude;
		} else {
			staticMapApiUrl += DEFAULT_MAP_CENTER_LONGITUDE;
		}

		// zoom
		if (mapZoomLevel != null) {
			staticMapApiUrl += "&zoom=" + mapZoomLevel;
		} else {
			staticMapApiUrl += "&zoom=" + DEFAULT_MAP_ZOOM_LEVEL;
		}
		
		// size
		if (mapWidth != null) {
			// Size is written as widthxheight, e.g. the defaults give size=300x300.
			staticMapApiUrl += "&size=" + mapWidth;
		} else {
			staticMapApiUrl += "&size=" + DEFAULT_MAP_IMAGE_WIDTH;
		}
		if (mapHeight != null) {
			staticMapApiUrl += "x" + mapHeight;
		} else {
			staticMapApiUrl += "x" + DEFAULT_MAP_IMAGE_HEIGHT;
		}
		
		// other parameters
		staticMapApiUrl += "&maptype=" + DEFAULT_MAP_TYPE_VALUE;
		staticMapApiUrl += "&sensor=" + DEFAULT_MAP_SENSOR_VALUE;
		
		// With an empty pictoUrl, latitude 1.5, longitude 2.0 and every other argument null, the
		// URL ends in "center=1.5,2.0&zoom=10&size=300x300&maptype=roadmap&sensor=true".
		return staticMapApiUrl;
	}
}

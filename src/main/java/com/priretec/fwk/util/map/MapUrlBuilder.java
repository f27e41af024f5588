package com.priretec.fwk.util.map;

import com.evrelor.client.webservice.utils.StaticMapApiUtils;

/**
 * Static map image URLs, built by the app's {@link StaticMapApiUtils}.
 */
public final class MapUrlBuilder {

    private MapUrlBuilder() {
    }

    /**
     * The URL of a map image centred on the point, with a marker on it when withMarker; null without a point.
     */
    public static String buildStaticMapUrl(boolean withMarker, Double latitude, Double longitude, int width, int height, int zoom) {
        if (latitude == null || longitude == null) {
            return null;
        }
        return StaticMapApiUtils.generateStaticMapUrl(withMarker ? 0 : -1, latitude.floatValue(), longitude.floatValue(), width, height, zoom);
    }
}

// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps.model;

/** The corners of the part of the map the camera shows. */
public final class VisibleRegion {
	public final LatLng nearLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.farRight = farRight;
	}
}

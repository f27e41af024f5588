// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps.model;

/** A marker image: a drawable resource. */
public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

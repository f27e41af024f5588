// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps.model;

public final class Marker {
	private final String mId;
	private final MarkerOptions mOptions;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		mOptions = options;
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}
}

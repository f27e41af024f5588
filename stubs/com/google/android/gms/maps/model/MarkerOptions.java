// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private boolean mFlat;
	private String mTitle;
	private String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/**
	 * Kept without a getter, unlike the real getIcon(); flat likewise lacks isFlat().
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		mFlat = flat;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}

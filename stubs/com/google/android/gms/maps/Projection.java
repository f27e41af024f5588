// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator: at zoom z the world is 256 * 2^z dp wide. */
public final class Projection {
	private final CameraPosition mCamera;
	private final double mWidthDp;
	private final double mHeightDp;

	Projection(CameraPosition camera, double widthDp, double heightDp) {
		mCamera = camera;
		mWidthDp = widthDp;
		mHeightDp = heightDp;
	}

	public VisibleRegion getVisibleRegion() {
		double worldDp = 256 * Math.pow(2, mCamera.zoom);
		double halfLon = Math.min(180, mWidthDp / 2 * 360 / worldDp);
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(mCamera.target.latitude) / 2));
		double halfY = mHeightDp / 2 * 2 * Math.PI / worldDp;
		double south = Math.toDegrees(Math.atan(Math.sinh(y - halfY)));
		double north = Math.toDegrees(Math.atan(Math.sinh(y + halfY)));
		return new VisibleRegion(new LatLng(south, mCamera.target.longitude - halfLon),
				new LatLng(north, mCamera.target.longitude + halfLon));
	}
}

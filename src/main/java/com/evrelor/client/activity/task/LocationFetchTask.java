/*
 * Reverse-geocodes TaskNewActivity.location on this thread and asks for at most one address. It
 * then moves to the UI thread to write the joined address lines, the country code and the field
 * text into TaskNewActivity's shared state, and draws the map preview. A geocoder failure or an
 * empty result leaves those fields as they were, but the preview is still drawn.
 */
package com.evrelor.client.activity.task;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;

import java.util.List;

/**
 * Turns the current location into an address: fills the address field and country, then shows the
 * location's map.
 */
public class LocationFetchTask extends Thread {

	private TaskNewActivity activity;

	public LocationFetchTask(TaskNewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Converts degrees to the microdegrees that GeoPoint stores, truncating toward zero: 48.8566
	 * becomes 48856600.
	 */
	static GeoPoint toGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	@Override
	public void run() {
		// Read once into a final local so that the UI-thread runnable previews the same point that
		// was looked up.
		final GeoPoint location = TaskNewActivity.location;
		List<Address> found = null;
		try {
			found = new Geocoder(activity).getFromLocation(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6, 1);
		} catch (Exception e) {
			found = null;
		}
		final Address address = found == null || found.isEmpty() ? null : found.get(0);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (address != null) {
					StringBuilder text = new StringBuilder();
					// Indexes run from 0 to getMaxAddressLineIndex inclusive and are joined with
					// ", ", so the lines "1 Main St" and "Paris" give "1 Main St, Paris".
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
					}
					TaskNewActivity.addressText = text.toString();
					TaskNewActivity.countryCode = address.getCountryCode();
					TaskNewActivity.addressEdit.setText(TaskNewActivity.addressText);
				}
				activity.showMapPreview(location);
			}
		});
	}
}

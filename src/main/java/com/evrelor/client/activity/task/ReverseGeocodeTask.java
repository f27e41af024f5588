package com.evrelor.client.activity.task;

import android.location.Address;
import android.location.Geocoder;


import java.util.List;

/**
 * Looks up the typed address: sets the task's location, address text and country, then shows its
 * map. An address that is not found leaves no location.
 */
public class ReverseGeocodeTask extends Thread {

	private TaskNewActivity activity;
	private String text;

	public ReverseGeocodeTask(TaskNewActivity activity) {
		this.activity = activity;
		this.text = TaskNewActivity.addressEdit.getText().toString().trim();
	}

	@Override
	public void run() {
		List<Address> found = null;
		try {
			found = new Geocoder(activity).getFromLocationName(text, 1);
		} catch (Exception e) {
			found = null;
		}
		final Address address = found == null || found.isEmpty() ? null : found.get(0);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TaskNewActivity.location = address == null ? null : LocationFetchTask.toGeoPoint(address.getLatitude(), address.getLongitude());
				TaskNewActivity.addressText = address == null ? null : text;
				TaskNewActivity.countryCode = address == null ? null : address.getCountryCode();
				activity.showMapPreview(TaskNewActivity.location);
			}
		});
	}
}

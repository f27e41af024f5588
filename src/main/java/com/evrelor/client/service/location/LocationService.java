package com.evrelor.client.service.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.evrelor.client.android.preferences.Preferences;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The user's position for the older screens: the app's location service records it
 * (Preferences.recordUserLocalization), this reads it back.
 */
public class LocationService {

	private static Context appContext;

	/**
	 * Starts the app's location service, which records a fresh position.
	 */
	public static void start(Context context) {
		appContext = context.getApplicationContext();
		appContext.startService(new Intent(appContext, com.evrelor.client.android.service.LocationService.class));
	}

	/**
	 * @return whether a position of the user is known
	 */
	public static boolean isAvailable() {
		return appContext != null && Preferences.getUserLocalization(appContext) != null;
	}

	/**
	 * @return the last recorded position, null if none
	 */
	public static Location getLastKnownLocation(Context context) {
		double[] latLng = Preferences.getUserLocalization(context);
		if (latLng == null) {
			return null;
		}
		Location location = new Location("evrelor");
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		return location;
	}

	public static GeoPoint getLastPosition(Context context) {
		Location location = getLastKnownLocation(context);
		return location == null ? null
				: new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	/**
	 * @return the user's position, else the place of the device's country, else null
	 */
	public static Location getDefaultLocation(Context context) {
		Location location = getLastKnownLocation(context);
		if (location == null) {
			try {
				List<Address> addresses = new Geocoder(context)
						.getFromLocationName(Locale.getDefault().getDisplayCountry(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					location = new Location("geocoder");
					location.setLatitude(addresses.get(0).getLatitude());
					location.setLongitude(addresses.get(0).getLongitude());
				}
			} catch (IOException e) {
				return null;
			}
		}
		return location;
	}
}

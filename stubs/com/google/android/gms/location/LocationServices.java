// Stand-in for Google Play services' fused location (a host program of the device that these
// machines lack): hands on the platform LocationManager's locations. The last known one (which a
// run sets) is given at once, then the platform's updates, within the request's limits.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
	public static final Object API = "LocationServices.API";

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {
		private boolean mMockMode;

		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = client.getLocationManager();
			Location last = null;
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				// Takes the newest fix by time across every provider, enabled or not, rather than
				// a fused estimate.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			return last;
		}

		public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
				final LocationListener listener) {
			final LocationManager manager = client.getLocationManager();
			final android.location.LocationListener forward = new android.location.LocationListener() {
				private int mCount;

				@Override
				public void onLocationChanged(Location location) {
					if (mCount < request.getNumUpdates()) {
						mCount++;
						listener.onLocationChanged(location);
					}
					if (mCount >= request.getNumUpdates()) {
						manager.removeUpdates(this);
					}
				}
			};
			client.addLocationListener(forward);
			// Mock mode is read only here and is shared by all clients, so requests made before
			// setMockMode(true) keep platform updates.
			if (!mMockMode) {
				for (String provider : manager.getProviders(true)) {
					manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
							forward, Looper.getMainLooper());
				}
			}
			final Location last = getLastLocation(client);
			if (last != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						forward.onLocationChanged(last);
					}
				});
			}
		}

		public void setMockMode(GoogleApiClient client, boolean mockMode) {
			mMockMode = mockMode;
		}

		public void setMockLocation(GoogleApiClient client, Location location) {
			for (android.location.LocationListener listener : client.getLocationListeners()) {
				listener.onLocationChanged(location);
			}
		}
	}
}

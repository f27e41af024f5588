// Stand-in for Google Play services' API client (a host program of the device that these machines
// lack): connects at once on the main thread; its location listeners are removed on disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<LocationListener> mLocationListeners = new ArrayList<LocationListener>();

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionCallbacks callbacks : mCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		for (LocationListener listener : mLocationListeners) {
			getLocationManager().removeUpdates(listener);
		}
		mLocationListeners.clear();
	}

	/** The platform location service the fused location of this client reads. */
	public LocationManager getLocationManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Keeps a listener given to the platform, to remove it on disconnect. */
	public void addLocationListener(LocationListener listener) {
		mLocationListeners.add(listener);
	}

	public List<LocationListener> getLocationListeners() {
		return mLocationListeners;
	}

	public static class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}

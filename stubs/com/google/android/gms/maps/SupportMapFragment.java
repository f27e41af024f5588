// Stand-in for Google Maps Android API v2 of Google Play services (not served outside AndroidX here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(getActivity());
		mMapView.onCreate(savedInstanceState);
		return mMapView;
	}

	/** The map of the view; null while the fragment has no view. */
	public final GoogleMap getMap() {
		return mMapView != null ? mMapView.getMap() : null;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		mMapView.getMapAsync(callback);
	}
}

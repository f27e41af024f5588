/*
 * Runs the geocoder lookup in its own thread on the trimmed text of
 * EvrelorMapActivity.searchEditText, keeping only the first match. Any exception or an empty
 * result leaves the location null. The outcome is posted to the UI thread, which either moves the
 * static mapView or shows a not-found toast.
 */
package com.evrelor.client.activity.map;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.Toast;

import com.evrelor.client.R;

import java.util.List;

/**
 * Looks up the typed place and moves the map there; the move starts a new task search.
 */
public class SearchThread extends Thread {

   private EvrelorMapActivity activity;

   public SearchThread(EvrelorMapActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      Location found = null;
      try {
         // At most one address is requested.
         List<Address> addresses = new Geocoder(activity).getFromLocationName(EvrelorMapActivity.searchEditText.getText().toString().trim(), 1);
         if (addresses != null && !addresses.isEmpty()) {
            found = new Location("geocoder");
            found.setLatitude(addresses.get(0).getLatitude());
            found.setLongitude(addresses.get(0).getLongitude());
         }
      } catch (Exception e) {
         found = null;
      }
      // Copied into a final local so the UI-thread Runnable can capture it.
      final Location location = found;
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (location != null) {
               EvrelorMapActivity.mapView.moveTo(location, true);
            } else {
               Toast.makeText(activity, R.string.map_search_not_found_label, Toast.LENGTH_SHORT).show();
            }
         }
      });
   }
}

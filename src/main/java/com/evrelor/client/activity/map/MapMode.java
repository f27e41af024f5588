package com.evrelor.client.activity.map;

/**
 * The map opened from the tour (no account) or by a signed-in user.
 */
public enum MapMode {
   TAKE_A_TOUR, CONNECTED
}

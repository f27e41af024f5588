package com.evrelor.client.util.filter;

/**
 * How far the task list reaches; the name is sent to the server as nearbyMode.
 */
public enum NearbyMode {
	AROUND, COUNTRY, WORLD
}

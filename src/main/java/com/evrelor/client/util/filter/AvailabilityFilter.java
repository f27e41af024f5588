/*
 * Task list availability choice, saved by constant name in filter preferences.
 */
package com.evrelor.client.util.filter;

public enum AvailabilityFilter {
	AVAI, ALL
}

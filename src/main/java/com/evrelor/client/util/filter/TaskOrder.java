/*
 * Task list sort choice, saved by constant name in filter preferences.
 */
package com.evrelor.client.util.filter;

public enum TaskOrder {
	BY_TIME, BY_DIST
}

package com.evrelor.client.util;

/**
 * JSON maps give numbers as Integer or Long (or text); ids and dates are read as Long.
 */
public class LongConverter {

	public static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.valueOf(value.toString().trim());
	}
}

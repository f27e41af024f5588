/*
 * Joins trimmed first and last names, adding the space only when both parts are non-empty; a null
 * or blank part is left out.
 */
package com.evrelor.client.util;

/**
 * "First Last", leaving out a missing part.
 */
public class NameFormatter {

	public static String format(String firstName, String lastName) {
		StringBuilder name = new StringBuilder();
		if (firstName != null) {
			name.append(firstName.trim());
		}
		if (lastName != null && lastName.trim().length() > 0) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(lastName.trim());
		}
		return name.toString();
	}
}

package com.evrelor.client.util;

import android.content.Context;

import com.evrelor.client.R;

import java.util.Locale;

/**
 * Country names from the ISO codes of R.array.country_iso_codes and the labels beside them.
 */
public class CountryFormatter {

	public static String getDefaultCountryName(Context context) {
		return getCountryName(context, Locale.getDefault().getCountry());
	}

	/**
	 * @return the label of the code, else the name Java knows for it
	 */
	public static String getCountryName(Context context, String countryCode) {
		int index = getCountryIndex(context, countryCode);
		if (index < 0) {
			return new Locale("", countryCode == null ? "" : countryCode).getDisplayCountry();
		}
		return context.getResources().getStringArray(R.array.country_labels)[index];
	}

	/**
	 * @return the index of the code in R.array.country_iso_codes, -1 if absent
	 */
	public static int getCountryIndex(Context context, String countryCode) {
		String[] codes = context.getResources().getStringArray(R.array.country_iso_codes);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equalsIgnoreCase(countryCode)) {
				return i;
			}
		}
		return -1;
	}
}

/*
 * Formats a distance in meters for display. It uses feet or miles when the default locale's
 * country is in a resource list, and meters or kilometers otherwise.
 */
package com.evrelor.client.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.evrelor.client.R;

import java.util.Locale;

public abstract class DistanceUtils {

	private static String[] countryCodesUsingMiles;

	public static String getDistanceFormated(Context context, float distance) {
		return isUsingMilesUnit(context) ? getDistanceMilesUnitString(distance, context.getResources()) : getDistanceString(distance, context.getResources());
	}

	public static boolean isUsingMilesUnit(Context context) {
		// The country list is loaded once and kept statically, but the locale is read again on
		// every call.
		if (countryCodesUsingMiles == null) {
			countryCodesUsingMiles = context.getResources().getStringArray(R.array.country_codes_using_miles);
		}
		for (String s : countryCodesUsingMiles) {
			if (s.equalsIgnoreCase(Locale.getDefault().getCountry())) {
				return true;
			}
		}
		return false;
	}

	public static String getDistanceMilesUnitString(Float distance, Resources resources) {
		String distStr;
		if (distance != null) {
			float feet = distance * 3.28084f;
			// 528 feet is a tenth of a mile, so shorter distances are shown in whole feet; 100 m
			// becomes 328 ft.
			if (feet < 528.0f) {
				int value = Math.round(feet);
				distStr = "" + value + " " + resources.getString(R.string.common_label_distance_feet_unit);
			} else {
				// 1000 m is 3280.84 ft, which gives 0.62 miles, shown as "0.6".
				float miles = feet / 5280.0f;
				// String.format uses the default locale, so the decimal separator follows it.
				distStr = String.format("%1$.1f", miles) + " " + resources.getString(R.string.common_label_distance_miles_unit);
			}
		} else {
			distStr = "0 " + resources.getString(R.string.common_label_distance_feet_unit);
		}
		return distStr;
	}

	public static String getDistanceString(Float distance, Resources resources) {
		String distStr;
		if (distance != null) {
			Integer dist = Math.round(distance);
			// Only rounded values above 1000 switch to kilometers; 1534.6 rounds to 1535 and shows
			// as "1.5", while exactly 1000 stays in meters.
			if (dist > 1000) {
				distStr = String.format("%1$.1f", (float) dist / 1000f) + resources.getString(R.string.common_label_distance_unite_mille);
			} else if (dist < 0) {
				distStr = "-- " + resources.getString(R.string.common_label_distance_unite);
			} else {
				distStr = "" + dist + resources.getString(R.string.common_label_distance_unite);
			}
		} else {
			// A null distance is shown as zero.
			distStr = "0" + resources.getString(R.string.common_label_distance_unite);
		}
		return distStr;
	}

}

/*
 * Static helpers that turn user, date, price, task and address data into display strings. Most
 * return an empty string or null on missing input rather than throwing, and getPriceLabel and
 * getTaskShareText catch failures internally. getTaskShareText does a Geocoder lookup and uses the
 * app name when no locality is found.
 */
package com.evrelor.client.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.V2EvrelorTask;

import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormatUtils {

	private static final String LOG_TAG = FormatUtils.class.getSimpleName();

	/**
	 * Returns the first name plus the uppercase initial of the last name, e.g. "Ada" and
	 * "lovelace" give "Ada L.". An empty last name gives only the first name, and a null for
	 * either part gives "".
	 */
	public static String userShortName(String firstname, String lastname) {
		String result = "";

		if (firstname != null && lastname != null) {
			result += firstname;
			if (lastname.length() > 0) {
				result += " " + lastname.toUpperCase(Locale.getDefault()).charAt(0) + ".";
			}
		}

		return result;
	}

	/**
	 * The result is relative to the current time at minute resolution; a null context or date
	 * gives "".
	 */
	public static String dateAgo(Context context, Date date) {
		String result = "";

		if (context != null && date != null) {
			result = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS).toString();
		}

		return result;
	}

	/**
	 * The amount is truncated, and the symbol comes from Currency for the default locale. Example:
	 * 12.7 with "EUR" gives "12" followed by that symbol, and a null price gives "0" plus the
	 * symbol. A null or unknown currency code makes Currency throw, which is caught, so "" is
	 * returned.
	 */
	public static String getPriceLabel(Float price, String currencyCode) {
		String result = "";

		try {
			
			result = ((price != null ? price.intValue() : 0) + Currency.getInstance(currencyCode).getSymbol());
			
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when getting price format", e);
		}

		return result;
	}

	public static String getTaskShareText(Context context, V2EvrelorTask task) {
		// Get task location text
		Geocoder geocoder = new Geocoder(context);
		String localityString = "";
		try {
			// Geocoder lookups run synchronously on the calling thread; any failure is ignored and
			// leaves the locality empty.
			List<Address> addresses = geocoder.getFromLocation(task.getLocLatitude(), task.getLocLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				localityString = address.getLocality();
			}
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(localityString)) {
			// The fallback covers both a failed lookup and an address with no locality.
			localityString = context.getString(R.string.application_name);
		}

		return context.getString(R.string.task_share_content_label, task.getOwnerShortName(), localityString,
				task.getTitle(), task.getDescription());
	}

	/**
	 * Uses only the first address. Example: line "1 Main St", locality "Springfield", admin area
	 * "IL", postal code "62701" gives "1 Main St, Springfield, IL 62701". A missing admin area
	 * drops it but keeps the postal code, and a null or empty list gives "".
	 */
	public static String getAddressFormated(Context context, List<Address> addresses) {
		StringBuilder addressBuilder = new StringBuilder("");
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			// add the first address line if it differs from the city
			if (!TextUtils.isEmpty(address.getAddressLine(0)) && !address.getAddressLine(0).equals(address.getLocality())) {
				addressBuilder.append(address.getAddressLine(0) + ", ");
			}
			// add city
			addressBuilder.append(TextUtils.isEmpty(address.getLocality()) ? "" : address.getLocality());
			// add admin area and postal code
			if (!TextUtils.isEmpty(address.getAdminArea()) && !TextUtils.isEmpty(address.getPostalCode())) {
				addressBuilder.append(", " + address.getAdminArea() + " " + address.getPostalCode());
			} else if (!TextUtils.isEmpty(address.getPostalCode())) {
				addressBuilder.append(", " + address.getPostalCode());
			}
		}
		return addressBuilder.toString();
	}

	public static String getAddressZipCode(List<Address> addresses) {
		// Only the first address is checked; a null or empty list, a null address or an empty
		// postal code all give null.
		if (addresses == null || addresses.size() == 0) {
			return null;
		}
		Address address = addresses.get(0);
		if (address != null && !TextUtils.isEmpty(address.getPostalCode())) {
			return address.getPostalCode();
		} else {
			return null;
		}
	}

	public static Spanned getTaskUserNameAndMessage(String userShortName, String message) {
		// user values are escaped so they are shown as plain text
		return Html.fromHtml(String.format("<b>%s:</b> %s", TextUtils.htmlEncode(String.valueOf(userShortName)),
				TextUtils.isEmpty(message) ? "" : TextUtils.htmlEncode(message)));
	}

}

/*
 * Turns a socialauth Profile into a serializable record of account id, email, names and picture
 * URL, tagged with the connect type. The static factory applies rules for each provider. Twitter
 * builds the id from the display name and sets no last name, while the other types build it from
 * the email. Picture URLs are rewritten for Facebook and Twitter.
 */
package com.evrelor.client.connect.external;

import android.text.TextUtils;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectType;

import java.io.Serializable;
import java.util.Locale;

import org.brickred.socialauth.Profile;

/**
 * Result object contains data corresponding to external Social service
 * connection performed. Obtained from {@link Profile}.
 */
public class ConnectAuthDataResult implements Serializable {
	private static final long serialVersionUID = 6377194215528677692L;
	private static final String LOG_TAG = ConnectAuthDataResult.class.getSimpleName();

	public String accountUid;
	public String email;
	public String firstname;
	public String lastname;
	public String picture;
	public ConnectType type;

	@Override
	public String toString() {
		// The connect type is left out of this text.
		return "[" + accountUid + ";" + email + ";" + firstname + ";"
				+ lastname + ";" + picture + "]";
	}

	/**
	 * Obtain a result object from a {@link Profile}.
	 */
	public static ConnectAuthDataResult obtainFromProfile(ConnectType type,
			Profile profile) {
		Log.d(LOG_TAG, "Obtain from profile : " + profile);
		ConnectAuthDataResult result = new ConnectAuthDataResult();
		result.type = type;
		// A null profile gives a result holding only the type, with every other field null.
		if (profile != null) {
			if (type == ConnectType.Twitter) {
				// Explicitly set accountUid for twitter.
				result.accountUid = type.name().toLowerCase(Locale.ENGLISH)
						+ "."
						+ profile.getDisplayName();
			} else {
				result.accountUid = type.name().toLowerCase(Locale.ENGLISH)
						+ "."
						+ profile.getEmail();
			}
			result.email = profile.getEmail();
			// Explicitly set firstname if only displayname for twitter.
			if (type == ConnectType.Twitter) {
				// Twitter prefers the full name and falls back to the display name when it is null
				// or empty.
				result.firstname = !TextUtils.isEmpty(profile.getFullName()) ?
						profile.getFullName() : profile.getDisplayName();
			} else {
				result.firstname = !TextUtils.isEmpty(profile.getFirstName()) ?
					profile.getFirstName() : profile.getDisplayName();
				result.lastname = profile.getLastName();
			}
			
			String pictureUrl = profile.getProfileImageURL();
			if (type == ConnectType.Facebook) {
				pictureUrl = pictureUrl
						.replace("http://", "https://")
						.replace("/picture",
								"/picture?type=large");
			} else if (type == ConnectType.Twitter) {
				if (pictureUrl.contains("_normal")) {
					// Strips the _normal marker, so name_normal.jpg becomes name.jpg.
					pictureUrl = pictureUrl.replace("_normal", "");
				}
			}
			result.picture = pictureUrl;
		}
		return result;
	}
}

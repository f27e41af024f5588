// Stand-in for the socialauth-android OAuth sign-in service (Facebook, Twitter, Google+), which
// needs the providers' servers: authorize answers from the profile a run sets for the provider
// (setProfile), else as cancelled by the user. Grants are kept in SharedPreferences. As the
// sign-in dialog would, it answers later, on the main thread.
package com.evrelor.client.connect.socialauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evrelor.client.connect.external.ConnectProvider;

import org.brickred.socialauth.Profile;

import java.util.HashMap;
import java.util.Map;

public class SocialAuthAdapter {
	private static final String PREFS_NAME = "socialauth.grants";
	private static final Map<String, Profile> sProfiles = new HashMap<String, Profile>();

	private final DialogListener mListener;
	private final Map<String, String> mConsumerKeys = new HashMap<String, String>();
	private Profile mProfile;
	private String mProviderName;

	/** The account a run signs in with for this provider; null signs nobody in. */
	public static void setProfile(ConnectProvider provider, Profile profile) {
		sProfiles.put(provider.toString(), profile);
	}

	public SocialAuthAdapter(DialogListener listener) {
		mListener = listener;
	}

	public void setTitleVisible(boolean visible) {
	}

	public void addConfig(ConnectProvider provider, String consumerKey, String consumerSecret, String permissions)
			throws Exception {
		if (consumerKey == null || consumerSecret == null) {
			throw new Exception("Missing consumer key or secret for " + provider);
		}
		mConsumerKeys.put(provider.toString(), consumerKey);
	}

	/** Opens the sign-in of the provider. */
	public void authorize(final Context context, final ConnectProvider provider) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				signIn(context, provider);
			}
		});
	}

	private void signIn(Context context, ConnectProvider provider) {
		Util.getDisplayDpi(context);
		Profile profile = sProfiles.get(provider.toString());
		if (profile == null || !mConsumerKeys.containsKey(provider.toString())) {
			mListener.onCancel();
			return;
		}
		grants(context).edit().putBoolean(provider.toString(), true).apply();
		complete(provider, profile);
	}

	/** With showDialog false, only reconnects a grant given before. */
	public void authorize(final Context context, final ConnectProvider provider, boolean showDialog) {
		if (showDialog) {
			authorize(context, provider);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				reconnect(context, provider);
			}
		});
	}

	private void reconnect(Context context, ConnectProvider provider) {
		Profile profile = sProfiles.get(provider.toString());
		if (profile != null && grants(context).getBoolean(provider.toString(), false)) {
			complete(provider, profile);
		} else {
			mListener.onNotConnected();
		}
	}

	public boolean signOut(Context context, String providerName) {
		mProfile = null;
		return grants(context).edit().remove(providerName).commit();
	}

	public void updateStory(String message, String link, String linkName, String caption, String description,
			String picture, SocialAuthListener<Integer> listener) throws Exception {
		if (mProfile == null) {
			throw new Exception("No provider connected");
		}
		listener.onExecute(mProviderName, 200);
	}

	public Profile getUserProfile() {
		return mProfile;
	}

	private void complete(ConnectProvider provider, Profile profile) {
		mProfile = profile;
		mProviderName = provider.toString();
		Bundle values = new Bundle();
		values.putString("provider", mProviderName);
		mListener.onComplete(values);
	}

	private static SharedPreferences grants(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

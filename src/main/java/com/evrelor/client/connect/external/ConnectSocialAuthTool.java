/*
 * Wraps one SocialAuthAdapter for a single connect type. The constructor maps the type to a
 * ConnectProvider and registers that provider's keys, read from string resources. The public
 * methods then authorize, sign out, publish stories and fetch profiles for that provider. The
 * adapter gets this object as its DialogListener, so dialog outcomes arrive in the overrides at
 * the bottom. Those overrides pass each outcome on to the current IConnectAuthorizeListener as a
 * Result value. getProfileData turns the adapter's profile into a ConnectAuthDataResult and keeps
 * retrying while none is available.
 */
package com.evrelor.client.connect.external;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evrelor.client.R;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.socialauth.DialogListener;
import com.evrelor.client.connect.socialauth.SocialAuthAdapter;
import com.evrelor.client.connect.socialauth.SocialAuthError;
import com.evrelor.client.connect.socialauth.SocialAuthListener;

import org.brickred.socialauth.Profile;

/**
 * Adapter facilitating the use of Socialauth Api.
 *
 */

public class ConnectSocialAuthTool implements DialogListener {

	private static final String LOG_TAG = ConnectSocialAuthTool.class
			.getSimpleName();

	/**
	 * Only the constructor switch sets this. It stays null for any type other than Facebook,
	 * Twitter or Google.
	 */
	private ConnectProvider mProvider;

	/**
	 * Not final, because setConnectCallback can replace it. While it is null, every dialog outcome
	 * is dropped.
	 */
	private IConnectAuthorizeListener mConnectCallback;
	private final Context mContext;
	private final SocialAuthAdapter mSocialAuthAdapter;
	private final ConnectType mConnectType;

	// =============================== Public Static =====================================================================

	/**
	 * Obtain an instance of the tool.
	 *
	 * @param connectType the connect type
	 */
	public static ConnectSocialAuthTool obtain(Context context,
			ConnectType connectType, IConnectAuthorizeListener callback) {
		return new ConnectSocialAuthTool(context, connectType, callback);
	}

	// =============================== Private =====================================================================

	private ConnectSocialAuthTool(Context context, ConnectType connectType,
			IConnectAuthorizeListener callback){
		mContext = context;
		mConnectType = connectType;
		mConnectCallback = callback;
		// The adapter reports dialog results back through this object's DialogListener methods.
		this.mSocialAuthAdapter = new SocialAuthAdapter(this);

		// Will show title on the top of the Dialog
		this.mSocialAuthAdapter.setTitleVisible(true);

		try {
			switch (connectType) {
				// Facebook.
			case Facebook:
				mProvider = ConnectProvider.HDZ_FACEBOOK;
				this.mSocialAuthAdapter.addConfig(mProvider,
						mContext.getString(R.string.graph_facebook_com_consumer_key),
						mContext.getString(R.string.graph_facebook_com_consumer_secret),
						mContext.getString(R.string.graph_facebook_com_custom_permission)
				);
				break;
				// Twitter 
			case Twitter:
				mProvider = ConnectProvider.HDZ_TWITTER;
				// Unlike Facebook, Twitter passes no permission string.
				this.mSocialAuthAdapter.addConfig(mProvider,
						mContext.getString(R.string.twitter_com_consumer_key),
						mContext.getString(R.string.twitter_com_consumer_secret),
						null);
				break;
				// Google plus
			case Google:
				mProvider = ConnectProvider.HDZ_GOOGLEPLUS;
				this.mSocialAuthAdapter.addConfig(mProvider,
						mContext.getString(R.string.googleapis_com_consumer_key),
						mContext.getString(R.string.googleapis_com_consumer_secret),
						null);
				break;
			// Other types register nothing and leave mProvider null.
			default:
				// ignore
				break;
			}
		} catch (Exception e) {
			// Errors while registering are only logged, so obtain still returns a tool, perhaps
			// without a working config.
			Log.w(LOG_TAG, "Error when adding config : ", e);
		}
	}

	// =============================== Getter/Setter =====================================================================

	public ConnectType getType() {
		return mConnectType;
	}

	public ConnectProvider getProvider() {
		return mProvider;
	}
	
	public void setConnectCallback(IConnectAuthorizeListener connectCallback) {
		this.mConnectCallback = connectCallback;
	}
	
	// =============================== Public ======================================================================

	/**
	 * Check if a user is already connected and authorized.
	 */
	public void isConnected(){
		Log.i(LOG_TAG, "isConnected");
		// Passing false as the extra adapter argument is the only difference from authorize().
		this.mSocialAuthAdapter.authorize(mContext, mProvider, false);
	}

	/**
	 * Ask authorizations to user.
	 */
	public void authorize() {
		Log.i(LOG_TAG, "authorize");
		this.mSocialAuthAdapter.authorize(mContext, mProvider);
	}

	/**
	 * Signout an authorized user.
	 */
	public void signout(){
		Log.i(LOG_TAG, "signout");
		// The provider is named by its toString, which is facebook for HDZ_FACEBOOK.
		this.mSocialAuthAdapter.signOut(mContext, mProvider.toString());
	}

	/**
	 * Publish user story (status).
	 */
	public void updateStory(String message, String link, String linkName, String caption,
			String description, String picture, SocialAuthListener<Integer> publishCallback){
		Log.i(LOG_TAG, "updateStory");
		try {
			this.mSocialAuthAdapter.updateStory(message, link, linkName, caption,
					description, picture, publishCallback);
		} catch (Exception e) {
			// Errors thrown by the call are only logged, so this method never throws them.
			Log.w(LOG_TAG, "Error when updating story.", e);
		}
	}

	/**
	 * Ask socialauth api to obtain profile data of connected account.
	 */
	public ConnectAuthDataResult getProfileData(){
		Log.i(LOG_TAG, "getProfileData");
		Profile profile = this.mSocialAuthAdapter.getUserProfile();
		// Polls up to five more times and waits i times two seconds before each try: 2, 4, 6, 8
		// and 10 seconds. The calling thread can therefore block for about 30 seconds in all.
		int i = 1;
		while (profile == null && i <= 5) {
			try {
				// wait requires holding this object's monitor, hence the synchronized block.
				synchronized (this) {
					wait(i * (2 * 1000));
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops polling. The profile is still null at this
				// point, so the method returns null.
				Thread.currentThread().interrupt();
				break;
			}
			profile = this.mSocialAuthAdapter.getUserProfile();
			i++;
		}
		// Null when no profile came back within the retries.
		return profile != null ?
			ConnectAuthDataResult.obtainFromProfile(mConnectType, profile) :
				null;
	}

	// =============================== Overrides ===========================================================================


	@Override
	public void onBack() {
		// Each override passes on the adapter with a Result tag. Only onComplete passes the bundle
		// and only onError the error; the other slots are null.
		if (mConnectCallback != null) {
			mConnectCallback.onResult(
					IConnectAuthorizeListener.Result.Back,
					mSocialAuthAdapter,
					null,
					null);
		}
	}

	@Override
	public void onCancel() {
		if (mConnectCallback != null) {
			mConnectCallback.onResult(
					IConnectAuthorizeListener.Result.Cancel,
					mSocialAuthAdapter,
					null,
					null);
		}
	}

	@Override
	public void onComplete(Bundle bundle) {
		if (mConnectCallback != null) {
			mConnectCallback.onResult(
					IConnectAuthorizeListener.Result.Complete,
					mSocialAuthAdapter,
					bundle,
					null);
		}
	}

	@Override
	public void onError(SocialAuthError socialAuthError) {
		if (mConnectCallback != null) {
			mConnectCallback.onResult(
					IConnectAuthorizeListener.Result.Error,
					mSocialAuthAdapter,
					null,
					socialAuthError);
		}
	}

	@Override
	public void onNotConnected() {
		if (mConnectCallback != null) {
			// NotConnected reaches the listener the same way, with neither bundle nor error.
			mConnectCallback.onResult(
					IConnectAuthorizeListener.Result.NotConnected,
					mSocialAuthAdapter,
					null,
					null);
		}
	}
}

/*
 * Android service that creates one Authenticator when the service starts and returns that
 * Authenticator's binder to each client that binds to it.
 */
package com.evrelor.client.connect.account.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrelor.client.android.utils.logger.Log;

/**
 * Authentication service for user Evrelor account.
 * 
 */

public class AuthenticationService extends Service {

	private static final String LOG_TAG = "authentication."
			+ AuthenticationService.class.getSimpleName();
	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		Log.v(LOG_TAG, "AuthenticationService onCreate");
		// Android runs onCreate before any onBind, so onBind never sees this field null.
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "AuthenticationService onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(LOG_TAG, "onBind() " + intent);
		return mAuthenticator.getIBinder();
	}
}

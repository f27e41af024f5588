// Stand-in for the Facebook SDK 4 (a sign-in and share service these machines lack): keeps the
// application context that the share dialog uses.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context sApplicationContext;

	public static synchronized void sdkInitialize(Context applicationContext) {
		sApplicationContext = applicationContext.getApplicationContext();
	}

	public static synchronized boolean isInitialized() {
		return sApplicationContext != null;
	}
}

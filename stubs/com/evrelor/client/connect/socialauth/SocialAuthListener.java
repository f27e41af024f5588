// Stand-in for socialauth-android's result listener of the sign-in service (see SocialAuthAdapter).
package com.evrelor.client.connect.socialauth;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}

// Stand-in for socialauth-android's error of the sign-in service (see SocialAuthAdapter).
package com.evrelor.client.connect.socialauth;

public class SocialAuthError extends Exception {
	private final Exception mInnerException;

	public SocialAuthError(String message, Exception innerException) {
		super(message, innerException);
		mInnerException = innerException;
	}

	public Exception getInnerException() {
		return mInnerException;
	}
}

// Stand-in for Facebook SDK 3's com.facebook.android.FacebookError (the old SDK is a sign-in/share service not served here).
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}

// Stand-in for Facebook SDK 3's com.facebook.android.DialogError (the old SDK is a sign-in/share service not served here).
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}

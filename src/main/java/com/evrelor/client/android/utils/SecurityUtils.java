/*
 * Derives MD5-based credential keys: a security key from a login and password, and a first token
 * that changes each minute. The password is hashed alone first. Then the lowercased login, a fixed
 * salt and that hash are hashed together, so a caller already holding the password hash can enter
 * at the second step. For the security key, NoSuchAlgorithmException is logged and yields an empty
 * string. The token method lets it propagate.
 */
package com.evrelor.client.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.logger.Log;

import java.security.NoSuchAlgorithmException;

public abstract class SecurityUtils {

    // ############################################################
    // Logger

    private static final String LOG_TAG = SecurityUtils.class.getSimpleName();

    // ############################################################
    // Public functions

    public static String obtainHashSecurityKey(String login, String plainPassword) {
        // A null or empty login or password is rejected with IllegalArgumentException before any
        // hashing.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(plainPassword)) {
            throw new IllegalArgumentException();
        }
        String result = "";
        try {
            result = obtainHashSecurityKeyFromHashPassword(login, hashPassword(plainPassword));
        } catch (NoSuchAlgorithmException e) {
            Log.w(LOG_TAG, "Error in obtain security key : ", e);
        }
        return result;
    }

    public static String obtainHashSecurityKeyFromHashPassword(String login, String hashPassword) {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(hashPassword)) {
            throw new IllegalArgumentException();
        }
        String result = "";
        try {
            result = obtainHashSecurityKey(login, hashPassword, "YOUR_SECURITY_KEY_SALT");
        } catch (NoSuchAlgorithmException e) {
            Log.w(LOG_TAG, "Error in obtain security key : ", e);
        }
        return result;
    }

    // #######################################################
    // Private functions

    private static String hashPassword(String plainPassword) throws NoSuchAlgorithmException {
        return Md5Utils.md5(plainPassword);
    }

    private static String obtainHashSecurityKey(String login, String hashPassword, String salt) throws NoSuchAlgorithmException {
        // Lowercasing makes the login part case-insensitive, so "Bob" and "bob" give the same key
        // for the same password hash.
        return Md5Utils.md5(login.toLowerCase() + salt + hashPassword);
    }

    public static String obtainHashFirstToken(Context context, String pivot) throws NoSuchAlgorithmException{
        // The value hashed is salt, then the minute count, then pivot. Adding the stored server
        // delta before dividing by 60000 makes the device count the same minute as the server. For
        // example, 125000 ms gives 2, so the token changes only when the minute boundary is
        // crossed.
        String salt = "YOUR_FIRST_TOKEN_SALT";
        // Server-adjusted time truncated to whole minutes
        return Md5Utils.md5(salt + (System.currentTimeMillis()+ Preferences.getAppServerDeltaTimeMs(context)) / (1000 * 60) + pivot);
    }
}

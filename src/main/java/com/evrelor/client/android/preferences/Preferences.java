/*
 * Gives the app one static entry point for persisted settings and forwards each call to one of two
 * stores. DatabasePreferences holds the launch time, location, helper status, GCM registration id
 * and device info id. MySharedPreferences holds the tutorial flags, the server clock delta,
 * stacked alert messages, blocked user ids and the Flurry switch. Callers never choose a store
 * themselves, so moving a setting means changing only its pair of methods here. Two private
 * helpers save a string set either natively or as one joined string, depending on the platform
 * level.
 */
package com.evrelor.client.android.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.evrelor.client.android.preferences.db.DatabasePreferences;
import com.evrelor.client.android.preferences.shared.MySharedPreferences;
import com.evrelor.client.android.utils.DeviceUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Declared abstract and holding only static members, so it is never instantiated.
 */
public abstract class Preferences {

    //////////
    // Static members
    //////////

    private final static String LOG_TAG = Preferences.class.getSimpleName();

    //////////
    // Public methods
    //////////

    public static Long getAppLastLaunchTimeMs(Context context) {
        // The return type is a boxed Long, unlike getAppServerDeltaTimeMs, so a caller that
        // unboxes it must handle null.
        return DatabasePreferences.getAppLastLaunchTimeMs(context);
    }

    public static void setAppLastLaunchTimeMs(Context context, long lastLaunchTimeMs) {
        DatabasePreferences.setAppLastLaunchTimeMs(context, lastLaunchTimeMs);
    }

    public static void recordUserLocalization(Context context, Location location) {
        DatabasePreferences.recordUserLocalization(context, location);
    }

    public static double[] getUserLocalization(Context context) {
        // The location comes back as a raw double array whose layout is decided by
        // DatabasePreferences.
        return DatabasePreferences.getUserLocalization(context);
    }

    public static void setUserHelperActive(Context context, boolean isHelperActive) {
        DatabasePreferences.setUserHelperActive(context, isHelperActive);
    }

    public static boolean isUserHelperActive(Context context) {
        return DatabasePreferences.isUserHelperActive(context);
    }

    public static void storeGcmRegistrationId(Context context, String registrationId) {
        DatabasePreferences.storeGcmRegistrationId(context, registrationId);
    }

    public static String getGcmRegistrationId(Context context) {
        return DatabasePreferences.getGcmRegistrationId(context);
    }

    public static void storeDeviceInfoId(Context context, Long deviceInfoId) {
        DatabasePreferences.storeDeviceInfoId(context, deviceInfoId);
    }

    public static Long getDeviceInfoId(Context context) {
        return DatabasePreferences.getDeviceInfoId(context);
    }

    public static void recordAppHasAlreadyCheckV1UserData(Context context) {
        MySharedPreferences.recordAppHasAlreadyCheckV1UserData(context);
    }

    public static boolean isAppHasAlreadyCheckV1UserData(Context context) {
        return MySharedPreferences.isAppHasAlreadyCheckV1UserData(context);
    }

    public static long getAppServerDeltaTimeMs(Context context) {
        // This one is kept in shared preferences, not in the database, and returns a primitive
        // long.
        return MySharedPreferences.getAppServerDeltaTimeMs(context);
    }

    public static void recordAppServerDelatTimeMs(Context context, long deltaMs) {
        MySharedPreferences.recordAppServerDelatTimeMs(context, deltaMs);
    }

    public static void recordTutoLaunchHasAlreadyBeSeen(Context context) {
        MySharedPreferences.recordTutoLaunchHasAlreadyBeSeen(context);
    }

    public static boolean isTutoLaunchHasAlreadyBeSeen(Context context) {
        return MySharedPreferences.isTutoLaunchHasAlreadyBeSeen(context);
    }

    public static void recordTutoMenuHasAlreadyBeSeen(Context context) {
        MySharedPreferences.recordTutoMenuHasAlreadyBeSeen(context);
    }

    public static boolean isTutoMenuHasAlreadyBeSeen(Context context) {
        return MySharedPreferences.isTutoMenuHasAlreadyBeSeen(context);
    }

    public static void recordTutoChatHasBeUnderstood(Context context) {
        MySharedPreferences.recordTutoChatHasBeUnderstood(context);
    }

    public static boolean isTutoChatHasAlreadyBeUnderstood(Context context) {
        return MySharedPreferences.isTutoChatHasAlreadyBeUnderstood(context);
    }

    public static void recordTutoChatContactingHelperHasBeUnderstood(Context context) {
        MySharedPreferences.recordTutoChatContactingHelperHasBeUnderstood(context);
    }

    public static boolean isTutoChatContactingHelperHasAlreadyBeUnderstood(Context context) {
        return MySharedPreferences.isTutoChatContactingHelperHasAlreadyBeUnderstood(context);
    }

    public static void addAlertStackedMessage(Context context, String message) {
        MySharedPreferences.addAlertStackedMessage(context, message);
    }

    public static Set<String> getAlertStackedMessages(Context context) {
        // The result is a Set<String>, so the same message text cannot appear twice in it;
        // flushAlertStackedMessage clears the stack.
        return MySharedPreferences.getAlertStackedMessages(context);
    }

    public static void flushAlertStackedMessage(Context context) {
        MySharedPreferences.flushAlertStackedMessage(context);
    }

    public static Set<String> getBlockUserIds(Context context) {
        return MySharedPreferences.getBlockUserIds(context);
    }

    public static void setBlockUserIds(Context context, Set<String> userIds) {
        MySharedPreferences.setBlockUserIds(context, userIds);
    }

    public static Boolean getFlurryEnabled(Context context) {
        // The return type is a boxed Boolean, so unboxing it needs a null check on the caller
        // side.
        return MySharedPreferences.getFlurryEnabled(context);
    }

    public static void setFlurryEnabled(Context context, boolean flurryEnabled) {
        MySharedPreferences.setFlurryEnabled(context, flurryEnabled);
    }

    public static SharedPreferences getSharedPreferences(Context context, String preferencesKey) {
        // Defaults to Context.MODE_PRIVATE, which makes the file accessible only to this app.
        return getSharedPreferences(context, preferencesKey, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(
            Context context, String preferencesKey, int preferencesMode) {
        // The same preferencesKey always opens the same file, so both overloads read and write
        // shared state.
        return context.getSharedPreferences(preferencesKey, preferencesMode);
    }

    @SuppressLint("NewApi")
    private static Set<String> getStringSet(
            SharedPreferences sharedPreferences, String key, Set<String> defaultValue) {
        Set<String> result;
        // Native string sets exist from API level 11 (Honeycomb) on; older devices take the
        // joined-string branch below.
        if (DeviceUtils.hasHoneyComb()) {
            result = sharedPreferences.getStringSet(key, defaultValue);
        } else {
            // Example: the stored string "a:@:b" splits into the set {a, b}, while an empty or
            // absent string yields defaultValue rather than an empty set.
            String rawValue = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(rawValue)) {
                // On this branch the set is a new HashSet built from the split parts.
                result = new HashSet<String>(Arrays.asList(rawValue.split(":@:")));
            } else {
                // Default value
                result = defaultValue;
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static SharedPreferences.Editor putStringSet(
            SharedPreferences.Editor editor, String key, Set<String> values) {
        SharedPreferences.Editor result;
        if (DeviceUtils.hasHoneyComb()) {
            result = editor.putStringSet(key, values);
        } else {
            // Example: {a, b} becomes "a:@:b", in the set's iteration order, which the reader
            // ignores. An empty set becomes "", so it reads back as the default, not as an empty
            // set.
            StringBuilder rawValue = new StringBuilder();
            for (String value : values) {
                if (rawValue.length() > 0) {
                    rawValue.append(":@:");
                }
                rawValue.append(value);
            }
            // Only the editor is returned; the caller still has to commit or apply it for the
            // write to happen.
            result = editor.putString(key, rawValue.toString());
        }
        return result;
    }
}

package com.evrelor.client.android.preferences.shared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.logger.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Allow to read and save stuff in shared preferences.
 */
public abstract class MySharedPreferences {

    private static final String LOG_TAG = MySharedPreferences.class.getSimpleName();

    /**
     * Shared preferences name for app.
     */
    private static final String PREFS_APP_NAME = "com.evrelor.client.prefs.app";
    /**
     * Store true once the v1 user data has been checked.
     */
    private static final String PREFS_APP_HAS_ALREADY_CHECK_V1_USER_DATA_KEY = "com.evrelor.client.prefs.app.has.already.check.v1.user.data";
    /**
     * Store the delta time (in ms) between the server and the device.
     */
    private static final String PREFS_APP_SERVER_DELTA_TIME_MS_KEY = "com.evrelor.client.prefs.app.server.delta.time.ms";

    /**
     * Shared preferences name for alerts.
     */
    private static final String PREFS_ALERT_NAME = "com.evrelor.client.prefs.alert";
    /**
     * Store stacked alert messages.
     */
    private static final String PREFS_ALERT_STACKED_MESSAGES = "com.evrelor.client.prefs.alert.stacked.messages";

    /**
     * Shared preferences name for tutorial.
     */
    private static final String PREFS_TUTO_NAME = "com.evrelor.client.prefs.tuto";
    /**
     * Store true if tuto menu as already been seen by user.
     */
    private static final String PREFS_TUTO_MENU_HAS_BE_SEEN_KEY = "com.evrelor.client.prefs.tuto.menu.seen";
    /**
     * Store true if tuto launch as already been seen by user.
     */
    private static final String PREFS_TUTO_LAUNCH_HAS_BE_SEEN_KEY = "com.evrelor.client.prefs.tuto.launch.seen";
    /**
     * Store true if tuto chat as already been understood by user.
     */
    private static final String PREFS_TUTO_CHAT_IS_UNDERSTOOD_KEY = "com.evrelor.client.prefs.tuto.chat.understood";
    /**
     * Store true if tuto chat contacting helper as already been understood by user.
     */
    private static final String PREFS_TUTO_CHAT_CONTACTING_HELPER_IS_UNDERSTOOD_KEY = "com.evrelor.client.prefs.tuto.chat.contacting.helper.understood";

    /**
     * Shared preferences name for blocked users.
     */
    private static final String PREFS_BLOCK_NAME = "com.evrelor.client.prefs.block";
    /**
     * List user id to block.
     */
    private static final String PREFS_BLOCK_USER_IDS = "com.evrelor.client.prefs.block.user.ids";
    
    /**
     * Shared preferences name for flurry config.
     */
    private static final String PREFS_FLURRY_CONFIG_NAME = "com.evrelor.client.prefs.flurry";
    /**
     * Store flurry enabled config.
     */
    private static final String PREFS_FLURRY_CONFIG_ENABLED_KEY = "com.evrelor.client.prefs.flurry.enabled";

    /**
     * Record the flag that indicates that the v1 user data has been checked.
     * 
     * @param context
     *            The context (application or activity).
     */
    public static void recordAppHasAlreadyCheckV1UserData(Context context) {
        // This flag lives in the file that DatabasePreferences.recoveryClearAll empties, which
        // resets it to false.
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_APP_NAME).edit();
            sharedPreferencesEditor.putBoolean(
                    PREFS_APP_HAS_ALREADY_CHECK_V1_USER_DATA_KEY, true);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while record app check v1 user data.", e);
        }
    }

    /**
     * @param context
     *            The context.
     * @return true if the app has already check v1 user data.
     */
    public static boolean isAppHasAlreadyCheckV1UserData(Context context) {

        // A failed read also gives false, so it looks the same as a check that has not run yet.
        boolean hasAlreadyCheck;
        try {
            hasAlreadyCheck = getSharedPreferences(context, PREFS_APP_NAME)
                    .getBoolean(PREFS_APP_HAS_ALREADY_CHECK_V1_USER_DATA_KEY,
                            false);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting app check v1 user data.", e);
            hasAlreadyCheck = false;
        }

        return hasAlreadyCheck;
    }

    /**
     * Get the delta time (in ms) between the server and the device.
     * 
     * @param context
     *            The context.
     * @return Return 0 on error.
     */
    public static long getAppServerDeltaTimeMs(Context context) {

        long serverDeltaTimeMs;
        try {
            // 0 both when nothing was recorded and on error, so callers cannot tell either case
            // from a device in step with the server.
            serverDeltaTimeMs = getSharedPreferences(context, PREFS_APP_NAME)
                    .getLong(PREFS_APP_SERVER_DELTA_TIME_MS_KEY, 0);
        } catch (Exception e) {
            Log.w(LOG_TAG,
                    "Error while getting app server delta time ms, return O.", e);
            serverDeltaTimeMs = 0;
        }

        return serverDeltaTimeMs;
    }

    /**
     * Record the delta time (in ms) between the server and the device.
     * 
     * @param context
     *            The context (application or activity).
     * @param deltaTimeMs
     *            The time in ms to record.
     */
    public static void recordAppServerDelatTimeMs(Context context,
            long deltaTimeMs) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_APP_NAME).edit();
            sharedPreferencesEditor.putLong(PREFS_APP_SERVER_DELTA_TIME_MS_KEY,
                    deltaTimeMs);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while setting server delta time ms.", e);
        }
    }

    /**
     * Keep track of the launch tuto as already witness by user.
     * 
     * @param context
     */
    public static void recordTutoLaunchHasAlreadyBeSeen(Context context) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_TUTO_NAME).edit();
            sharedPreferencesEditor.putBoolean(
                    PREFS_TUTO_LAUNCH_HAS_BE_SEEN_KEY, true);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while record tuto launch.", e);
        }
    }

    /**
     * Indicate if the launch tuto has already be seen by user.
     * 
     * @param context
     *            Current activity or application context.
     * @return True if already has been seen.
     */
    public static boolean isTutoLaunchHasAlreadyBeSeen(Context context) {
        boolean hasBeSeen;
        try {
            // A failed read gives false, so the launch tutorial counts as not seen.
            hasBeSeen = getSharedPreferences(context, PREFS_TUTO_NAME)
                    .getBoolean(PREFS_TUTO_LAUNCH_HAS_BE_SEEN_KEY, false);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting tuto launch, return null.", e);
            hasBeSeen = false;
        }

        return hasBeSeen;
    }

    /**
     * Keep track of the Menu tuto as already witness by user.
     * 
     * @param context
     */
    public static void recordTutoMenuHasAlreadyBeSeen(Context context) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_TUTO_NAME).edit();
            sharedPreferencesEditor.putBoolean(PREFS_TUTO_MENU_HAS_BE_SEEN_KEY,
                    true);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while record tuto menu.", e);
        }
    }

    /**
     * Indicate if the Menu tuto has already be seen by user.
     * 
     * @param context
     *            Current activity or application context.
     * @return True if already has been seen.
     */
    public static boolean isTutoMenuHasAlreadyBeSeen(Context context) {
        boolean hasBeSeen;
        try {
            // A failed read gives false, so the menu tutorial counts as not seen.
            hasBeSeen = getSharedPreferences(context, PREFS_TUTO_NAME)
                    .getBoolean(PREFS_TUTO_MENU_HAS_BE_SEEN_KEY, false);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting tuto menu, return null.", e);
            hasBeSeen = false;
        }

        return hasBeSeen;
    }

    /**
     * Keep track of the chat tuto as already understood by user.
     * 
     * @param context
     */
    public static void recordTutoChatHasBeUnderstood(Context context) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_TUTO_NAME).edit();
            sharedPreferencesEditor.putBoolean(PREFS_TUTO_CHAT_IS_UNDERSTOOD_KEY,
                    true);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while record tuto chat.", e);
        }
    }

    /**
     * Indicate if the chat tuto has already be understood by user.
     * 
     * @param context
     *            Current activity or application context.
     * @return True if already has been understood.
     */
    public static boolean isTutoChatHasAlreadyBeUnderstood(Context context) {
        boolean hasBeUnderstood;
        try {
            // Unlike the seen flags, a failed read gives true, so the chat tutorial counts as
            // understood.
            hasBeUnderstood = getSharedPreferences(context, PREFS_TUTO_NAME)
                    .getBoolean(PREFS_TUTO_CHAT_IS_UNDERSTOOD_KEY, false);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting tuto chat, return true.", e);
            hasBeUnderstood = true;
        }

        return hasBeUnderstood;
    }

    /**
     * Keep track of the chat contacting helper tuto as already understood by
     * user.
     * 
     * @param context
     */
    public static void recordTutoChatContactingHelperHasBeUnderstood(Context context) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_TUTO_NAME).edit();
            sharedPreferencesEditor.putBoolean(
                    PREFS_TUTO_CHAT_CONTACTING_HELPER_IS_UNDERSTOOD_KEY, true);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while record tuto chat contacting helper.", e);
        }
    }

    /**
     * Indicate if the chat tuto contacting helper has already be understood by
     * user.
     * 
     * @param context
     *            Current activity or application context.
     * @return True if already has been understood.
     */
    public static boolean isTutoChatContactingHelperHasAlreadyBeUnderstood(
            Context context) {
        boolean hasBeUnderstood;
        try {
            // A failed read gives true, so this tutorial counts as understood.
            hasBeUnderstood = getSharedPreferences(context, PREFS_TUTO_NAME)
                    .getBoolean(PREFS_TUTO_CHAT_CONTACTING_HELPER_IS_UNDERSTOOD_KEY,
                            false);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting tuto chat contactin helper, return true.", e);
            hasBeUnderstood = true;
        }

        return hasBeUnderstood;
    }

    /**
     * Keep track of the alert messages thrown to be display when a activity is
     * called.
     * 
     * @param context
     * @param alertMessage
     */
    public static void addAlertStackedMessage(Context context, String alertMessage) {
        try {
            // getAlertStackedMessages never returns null; copy it since the
            // set returned by the preferences must not be modified
            Set<String> alertStackedMessages = new HashSet<>(getAlertStackedMessages(context));
            // Set semantics: adding a message that is already stacked still leaves a single copy.
            alertStackedMessages.add(alertMessage);

            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_ALERT_NAME).edit();

			// The whole set is written back on each add.
			putStringSet(sharedPreferencesEditor, PREFS_ALERT_STACKED_MESSAGES, alertStackedMessages);
			
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while adding alert stacked message.", e);
        }
    }

    /**
     * @param context
     *            Current activity or application context.
     * @return Set of stacked messages to display to user, empty if no message
     *         exist.
     */
    public static Set<String> getAlertStackedMessages(Context context) {
        Set<String> alertStackedMessages;
        try {
			SharedPreferences prefs = getSharedPreferences(context, PREFS_ALERT_NAME);
			// The empty default keeps the never-null result that addAlertStackedMessage relies on.
			Set<String> defaultSet = new HashSet<>();
			
			// From Honeycomb on, the returned set may be the instance SharedPreferences holds,
			// which must not be modified; callers copy it first.
			alertStackedMessages = getStringSet(prefs, PREFS_ALERT_STACKED_MESSAGES, defaultSet);
            
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting alert stacked messages, return null.", e);
            alertStackedMessages = new HashSet<>();
        }

        return alertStackedMessages;
    }

    /**
     * Flush all stacked messages.
     * 
     * @param context
     *            Current activity or application context.
     */
    public static void flushAlertStackedMessage(Context context) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_ALERT_NAME).edit();
            // clear() drops every key in the alert file, not only the stacked messages key; this
            // class writes no other key there.
            sharedPreferencesEditor.clear();
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while adding alert stacked message.", e);
        }
    }

    /**
     * List user id to block.
     * 
     * @param context
     *            Current activity or application context.
     * @return Return UserIds or null
     */
    public static Set<String> getBlockUserIds(Context context) {

        Set<String> blockIds;
        try {
            SharedPreferences prefs = getSharedPreferences(context, PREFS_BLOCK_NAME);
            Set<String> emptySet = new HashSet<>();
            
            // Empty set when nothing is stored, null only on error. From Honeycomb on, the
            // returned set must not be modified in place.
            blockIds = getStringSet(prefs, PREFS_BLOCK_USER_IDS, emptySet);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting block user ids, return null.", e);
            blockIds = null;
        }

        return blockIds;
    }

    /**
     * User id to block.
     * 
     * @param context
     *            Current activity or application context.
     * @param blockUserIds
     *            User ids to block.
     */
    public static void setBlockUserIds(Context context, Set<String> blockUserIds) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context,
                    PREFS_BLOCK_NAME).edit();
            
            // Replaces the whole stored set rather than merging with it.
            putStringSet(sharedPreferencesEditor, PREFS_BLOCK_USER_IDS, blockUserIds);
            
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while setting block user ids.", e);
        }
    }
    
    /**
     * Allow to get flurry config.
     * 
     * @param context
     *            Current activity or application context.
     * @return Return flurryConfig or null.
     */
    public static Boolean getFlurryEnabled(Context context) {

        Boolean flurryEnabled;
        try {
            // A missing key means enabled; null is returned only on error.
            flurryEnabled = getSharedPreferences(context, PREFS_FLURRY_CONFIG_NAME).getBoolean(PREFS_FLURRY_CONFIG_ENABLED_KEY, true);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting flurry enabled config, return true.", e);
            flurryEnabled = null;
        }

        return flurryEnabled;
    }

    /**
     * Allow to save flurry config.
     * 
     * @param context
     *            Current activity or application context.
     * @param enabled
     *            true to enable flurry.
     */
    public static void setFlurryEnabled(Context context, boolean enabled) {

        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context, PREFS_FLURRY_CONFIG_NAME).edit();
            sharedPreferencesEditor.putBoolean(PREFS_FLURRY_CONFIG_ENABLED_KEY, enabled);
            sharedPreferencesEditor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while setting flurry enabled config.", e);
        }
    }

	public static SharedPreferences getSharedPreferences(Context context, String name) {
		// MODE_PRIVATE: the file is accessible only to this app.
		return getSharedPreferences(context, name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}

	// Before Honeycomb string sets are stored as a single ":@:" separated string.
	@SuppressLint("NewApi")
	private static Set<String> getStringSet(SharedPreferences mPrefs, String key, Set<String> set){
		// Before Honeycomb, the set is read from the single joined string that putStringSet
		// writes.
		if (DeviceUtils.hasHoneyComb()) {
			return mPrefs.getStringSet(key, set);
		} else {
			String value = mPrefs.getString(key,"");
			if(TextUtils.isEmpty(value)) {
				return set;
			} else {
				// "a:@:b" reads back as {"a", "b"}. An element that itself contains ":@:" comes
				// back as several elements, and split drops trailing empty strings.
				return new HashSet<String>(Arrays.asList(value.split(":@:")));
			}
		}
	}
	
	@SuppressLint("NewApi")
	private static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor,String key,Set<String> value){
		if (DeviceUtils.hasHoneyComb()){
			return editor.putStringSet(key, value);
		}
		else{
			StringBuilder valueList = new StringBuilder();
			for(String val : value){
				// The separator goes only between elements: {"a", "b"} is written as "a:@:b", in
				// the set's iteration order. An empty set writes "", which reads back as the
				// caller's default.
				if(valueList.length()>0)valueList.append(":@:");
				valueList.append(val);
			}
			return editor.putString(key, valueList.toString());
		}
	} 
}

package com.evrelor.client.service.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User ids kept under a key in the shared preferences "v1_user_ids".
 */
public class UserIdStorage {

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("v1_user_ids", Context.MODE_PRIVATE);
	}

	public static void saveUserId(Context context, Long userId, String key) {
		store(context).edit().putLong(key, userId).commit();
	}

	/**
	 * @return the id, -1 when none is stored
	 */
	public static Long loadUserId(Context context, String key) {
		return store(context).getLong(key, -1L);
	}

	public static void removeUserId(Context context, String key) {
		store(context).edit().remove(key).commit();
	}
}

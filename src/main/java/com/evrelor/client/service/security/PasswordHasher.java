package com.evrelor.client.service.security;

import android.content.Context;

/**
 * The password hash that the v1 API takes as security key and the session keeps: MD5 of the
 * plain password, as the older version stored it (see SecurityUtils, which upgrades it).
 */
public class PasswordHasher {

	public static String hash(Context context, String plainPassword) {
		return HashManager.md5Hex(plainPassword);
	}
}

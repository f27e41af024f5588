package com.evrelor.client.service.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the MD5 digest that PasswordHasher uses.
 */
public class HashManager {

	private static MessageDigest md5;

	public static synchronized void init() {
		if (md5 == null) {
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * @return the lower-case hex MD5 of the text
	 */
	static synchronized String md5Hex(String text) {
		init();
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest(text.getBytes())) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

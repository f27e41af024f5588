package com.evrelor.client.reslet.url;

/**
 * URLs of the v1 REST API, built from the system property evrelor.server.url.
 * Each reslet.controller interface is one resource, named after the interface without its "I".
 */
public class UrlBuilder {

	private static final String DEFAULT_SERVER_URL = "https://api-beta.example";

	private static String base() {
		return System.getProperty("evrelor.server.url", DEFAULT_SERVER_URL) + "/ws/v1/";
	}

	/**
	 * @param resource a reslet.controller interface, e.g. IEvrelorTask.class
	 */
	public static String build(Class<?> resource) {
		return base() + resource.getSimpleName().substring(1);
	}

	/**
	 * For a call that acts for one user without naming it in its body (the history removal,
	 * the notification pull), the user is named in the URL.
	 */
	public static String build(Class<?> resource, Long userId) {
		return build(resource) + "?userId=" + userId;
	}

	/**
	 * Plain GET answering "true" or "false" on its first line.
	 */
	public static String buildNotificationCheckUrl(Long userId) {
		return base() + "NotificationCheck?userId=" + userId;
	}
}

package com.evrelor.client.android.broadcast;

/**
 * Simple helper class sharing broadcast constants.
 * 
 */
public abstract class Broadcast {

	/**
	 * Generic action for refreshing anything that might be needed in the Home page.
	 */
	public static final String ACTION_HOME_REFRESH = "com.evrelor.client.android.broadcast.ACTION_HOME_REFRESH";

	/**
	 * Action for refreshing user profile display.
	 */
	public static final String ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH = "com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH";
	/**
	 * Senders and receivers match these actions on the exact string, so changing a value
	 * disconnects every component still using the old one. The fragments shown send them through
	 * LocalBroadcastManager, which delivers only inside the sending process, so those broadcasts
	 * never reach components running in another process of the app.
	 */
	public static final String ACTION_USER_PROFILE_HELPER_STATUS_UPDATED = "com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED";

	/**
	 * Action for refreshing map.
	 */
	public static final String ACTION_MAP_REFRESH = "com.evrelor.client.android.broadcast.ACTION_MAP_REFRESH";

	/**
	 * Action for refreshing messages list.
	 */
	public static final String ACTION_MESSAGE_REFRESH = "com.evrelor.client.android.broadcast.ACTION_MESSAGE_REFRESH";

	/**
	 * Action for informing a message has been received.
	 */
	public static final String ACTION_MESSAGE_RECEIVED = "com.evrelor.client.android.broadcast.ACTION_MESSAGE_RECEIVED";

	/**
	 * Action for informing a message has been opened.
	 */
	public static final String ACTION_MESSAGE_OPENED = "com.evrelor.client.android.broadcast.ACTION_MESSAGE_OPENED";

	/**
	 * Action to refresh tasks list of the profile page.
	 */
	public static final String ACTION_TASK_OWNER_REFRESH = "com.evrelor.client.android.broadcast.ACTION_TASK_OWNER_REFRESH";

	/**
	 * Action to refresh contact section of a task.
	 */
	public static final String ACTION_TASK_CONTACT_REFRESH = "com.evrelor.client.android.broadcast.ACTION_TASK_CONTACT_REFRESH";

	/**
	 * Action to refresh task chat display.
	 */
	public static final String ACTION_TASK_CHAT_DISPLAY_NEED_REFRESH = "com.evrelor.client.android.broadcast.ACTION_TASK_CHAT_DISPLAY_NEED_REFRESH";

	/**
	 * Action representing a task creation.
	 */
	public static final String ACTION_TASK_CREATED = "com.evrelor.client.android.broadcast.ACTION_TASK_CREATED";

	/**
	 * Action to refresh task display.
	 */
	public static final String ACTION_TASK_DISPLAY_NEED_REFRESH = "com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH";

	/**
	 * Action for User logging out.
	 */
	public static final String ACTION_LOG_OUT = "com.evrelor.client.android.broadcast.ACTION_LOG_OUT";

	/**
	 * Action for propagating notification deletion.
	 */
	public static final String ACTION_NOTIFICATION_DELETE = "com.evrelor.client.android.broadcast.ACTION_NOTIFICATION_DELETE";

	/**
	 * Action for informing that sign up succeeded.
	 */
	public static final String ACTION_SIGNUP_SUCCEED = "com.evrelor.client.android.broadcast.ACTION_SIGNUP_SUCCEED";

	/**
	 * Action for informing that login has succeeded.
	 */
	public static final String ACTION_LOGIN_SUCCEED = "com.evrelor.client.android.broadcast.ACTION_LOGIN_SUCCEED";

	/**
	 * Action dispatched on sign up or login failure.
	 */
	public static final String ACTION_LOGIN_SIGNUP_FAILED = "com.evrelor.client.android.broadcast.ACTION_LOGIN_SIGNUP_FAILED";

}

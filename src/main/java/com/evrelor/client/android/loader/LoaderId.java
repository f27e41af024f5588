/*
 * Loader identifiers; each constant names one loaded data set.
 */
package com.evrelor.client.android.loader;

public enum LoaderId {
    HOME_TASK_LIST, USER_ALERT_LIST, TASK_DETAILS, USER_PROFILE_DETAILS, USER_EDIT_GET_DATA, TASK_CHAT_MESSAGE_LIST, TASK_CONVERSATION_LIST, TASK_OWNER_LIST
}

package com.evrelor.client.activity.profile;

/**
 * Profile form creating a new profile or editing the current one.
 */
public enum ProfileEditMode {
	CREATE, EDIT
}

package com.evrelor.client.activity.profile;

/**
 * The signed-in user's own profile, or someone else's.
 */
public enum ProfileMode {
    MY_PROFILE, OTHER_PROFILE
}

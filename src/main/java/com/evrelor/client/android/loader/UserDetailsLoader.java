/*
 * Fetches a user's profile, helper configuration and feedback list from the server and returns
 * them together as one UserProfileData. The constructor reads the user id and an own-profile flag
 * from the activity's intent. loadInBackground uses that flag to choose the secure or plain server
 * call, shows the progress view around the request, and reports the outcome through
 * isLoadFromServer.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.model.UserProfileResult;
import com.evrelor.client.webservice.model.V2UserFeedback;
import com.evrelor.client.webservice.model.V2UserHelperConfig;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.List;

import retrofit.RetrofitError;

public class UserDetailsLoader extends ContentProgressLoader<UserDetailsLoader.UserProfileData> {

    //////////
    // Static members
    //////////

    private final static String LOG_TAG = UserDetailsLoader.class.getSimpleName();
    /**
     * Shared by every instance; it holds the single profile-refresh action and is handed to the
     * superclass constructor.
     */
    private static final IntentFilter sIntentFilter;

    static {
        sIntentFilter = new IntentFilter();
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH");
    }

    //////////
    // Public classes
    //////////

    public static class UserProfileData {
        /**
         * These stay null when the request fails, and also when the intent carried no id; in that
         * second case isLoadFromServer is still true.
         */
        public EvrelorUser user;
        public V2UserHelperConfig helperConfig;
        public List<V2UserFeedback> feedbacks;

        /**
         * Set to true only after the try block finishes without a RetrofitError, so callers can
         * tell a failed load from a successful one.
         */
        public boolean isLoadFromServer = false;
    }

    //////////
    // Private members
    //////////

    private final long mUserId;
    private final boolean mUserOwnProfile;

    //////////
    // Public methods
    //////////

    public UserDetailsLoader(Context context, UserDetailsActivity activity) {
        // findViewById returns null if the activity's layout lacks R.id.activity_progress or is
        // not set yet, and that null is what the superclass then receives.
        super(context, sIntentFilter, activity.findViewById(R.id.activity_progress));

        // Retrieve params
        mUserId = activity.getIntent().getLongExtra("UserDetailsActivity.user.id", -1);
        // Missing extras fall back to -1 for the id and false for the flag.
        mUserOwnProfile = activity.getIntent().getBooleanExtra("UserDetailsActivity.user.own.profile", false);
    }

    @Override
    public UserProfileData loadInBackground() {
        showProgressView();

        // Load from server
        UserProfileData data;
        try {
            data = new UserProfileData();
            // With the -1 default no request is made, but the result is still marked as loaded
            // from the server.
            if (mUserId != -1) {
                UserProfileResult result;
                if (mUserOwnProfile) {
                    // The own profile goes through the secure server and sends no id, so here
                    // mUserId only has to differ from -1.
                    result = EvrelorGae.build(getContext()).getSecureServer().userProfileRead();
                } else {
                    result = EvrelorGae.build(getContext()).getServer().userProfileRead(mUserId);
                }
                data.user = result.getUser();
                data.helperConfig = result.getHelperConfig();
                data.feedbacks = result.getFeedbacks();
            }
            data.isLoadFromServer = true;
            hideProgressView();
        } catch (RetrofitError ex) {
            Log.w(LOG_TAG, ex);
            // hideProgressView runs on both paths, so an error does not leave the indicator
            // showing.
            hideProgressView();
            data = new UserProfileData();
        }
        return data;
    }

}

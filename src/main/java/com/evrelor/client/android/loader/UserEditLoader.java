/*
 * Reads the account data for the user of the secure server session and returns it as an
 * EvrelorUser. The progress view is shown for the duration of the request, and the method returns
 * null when the request fails with a RetrofitError.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.service.EvrelorGae;

import retrofit.RetrofitError;

public class UserEditLoader extends ContentProgressLoader<EvrelorUser> {

    //////////
    // Static members
    //////////

    private final static String LOG_TAG = UserEditLoader.class.getSimpleName();
    private static final IntentFilter sIntentFilter;

    static {
        sIntentFilter = new IntentFilter();
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH");
    }

    //////////
    // Private members
    //////////

    private final long mUserId;

    //////////
    // Public methods
    //////////

    public UserEditLoader(Context context, UserDetailsActivity activity) {
        // This uses the same refresh filter and progress-view lookup as the profile loader;
        // findViewById yields null if the layout lacks R.id.activity_progress.
        super(context, sIntentFilter, activity.findViewById(R.id.activity_progress));

        // Retrieve params
        mUserId = activity.getIntent().getLongExtra("UserDetailsActivity.user.id", -1);
    }

    @Override
    public EvrelorUser loadInBackground() {
        showProgressView();

        // Load from server
        EvrelorUser user;
        try {
            // No id is sent, because the secure userDataRead call takes no arguments.
            user = EvrelorGae.build(getContext()).getSecureServer().userDataRead();
            hideProgressView();
        } catch (RetrofitError ex) {
            Log.w(LOG_TAG, ex);
            hideProgressView();
            // Null is the only failure signal the caller gets, since the error itself is just
            // logged.
            user = null;
        }
        return user;
    }

}

/*
 * Fetches the user whose id was given at construction from the user service. It stores the result
 * in ProfileActivity's static user before calling showUserInfo, so the field is set when the
 * screen is filled.
 */
package com.evrelor.client.activity.profile;

import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the shown user's profile, then fills the screen.
 */
public class LoadProfileTask extends BackgroundTask<EvrelorUser> {

    private ProfileActivity activity;
    /**
     * The id is passed in rather than read from the activity, so the task keeps the id it was
     * started with.
     */
    private Long userId;

    public LoadProfileTask(ProfileActivity owner, ProfileActivity host, int spinnerRes, Long userId) {
        super(owner, spinnerRes);
        activity = owner;
        this.userId = userId;
    }

    @Override
    protected EvrelorUser doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class).getById(userId);
    }

    @Override
    protected void onSuccess(EvrelorUser result) {
        ProfileActivity.user = result;
        activity.showUserInfo();
    }

}

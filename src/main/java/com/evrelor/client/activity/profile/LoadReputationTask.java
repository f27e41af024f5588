/*
 * Fetches the status record for the id given at construction from the user status service. It
 * stores the result in ProfileActivity's static userStatus before calling showBadges, so the field
 * is set when the badges are drawn.
 */
package com.evrelor.client.activity.profile;

import com.evrelor.client.reslet.controller.evrelor.userStatus.IEvrelorUserStatus;
import com.evrelor.client.reslet.object.EvrelorUserStatus;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the shown user's level and badges, then shows them.
 */
public class LoadReputationTask extends BackgroundTask<EvrelorUserStatus> {

    private ProfileActivity activity;
    private Long userId;

    public LoadReputationTask(ProfileActivity owner, ProfileActivity host, int spinnerRes, Long userId) {
        super(owner, spinnerRes);
        activity = owner;
        this.userId = userId;
    }

    @Override
    protected EvrelorUserStatus doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorUserStatus.class)).wrap(IEvrelorUserStatus.class).getById(userId);
    }

    @Override
    protected void onSuccess(EvrelorUserStatus result) {
        // This writes a different static field from LoadProfileTask's user, so the two loads do
        // not overwrite each other's results.
        ProfileActivity.userStatus = result;
        activity.showBadges();
    }

}

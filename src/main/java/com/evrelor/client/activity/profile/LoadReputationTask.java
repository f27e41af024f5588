package com.evrelor.client.activity.profile;

import com.evrelor.client.reslet.controller.evrelor.userStatus.IEvrelorUserStatus;
import com.evrelor.client.reslet.object.EvrelorUserStatus;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.task.BaseTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the shown user's level and badges, then shows them.
 */
public class LoadReputationTask extends BaseTask {

    private ProfileActivity activity;
    private Long userId;

    public LoadReputationTask(ProfileActivity owner, ProfileActivity host, int spinnerRes, Long userId) {
        super(owner, host, spinnerRes);
        activity = owner;
        this.userId = userId;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorUserStatus.class)).wrap(IEvrelorUserStatus.class).getById(userId);
    }

    @Override
    protected void onSuccess(Object result) {
        ProfileActivity.userStatus = (EvrelorUserStatus) result;
        activity.unlockClicks();
        activity.showBadges();
    }

    @Override
    protected void onFailure(Exception e) {
        activity.unlockClicks();
        super.onFailure(e);
    }
}

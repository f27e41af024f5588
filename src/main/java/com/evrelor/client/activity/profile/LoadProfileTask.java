package com.evrelor.client.activity.profile;

import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.task.BaseTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the shown user's profile, then fills the screen.
 */
public class LoadProfileTask extends BaseTask {

    private ProfileActivity activity;
    private Long userId;

    public LoadProfileTask(ProfileActivity owner, ProfileActivity host, int spinnerRes, Long userId) {
        super(owner, host, spinnerRes);
        activity = owner;
        this.userId = userId;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class).getById(userId);
    }

    @Override
    protected void onSuccess(Object result) {
        ProfileActivity.user = (EvrelorUser) result;
        activity.unlockClicks();
        activity.showUserInfo();
    }

    @Override
    protected void onFailure(Exception e) {
        activity.unlockClicks();
        super.onFailure(e);
    }
}

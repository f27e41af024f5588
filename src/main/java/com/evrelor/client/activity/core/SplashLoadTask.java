package com.evrelor.client.activity.core;

import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.task.BaseTask;

/**
 * Loads the stored session, then lets the main screen check it.
 */
public class SplashLoadTask extends BaseTask {

    private MainActivity activity;

    public SplashLoadTask(MainActivity owner, MainActivity host, int spinnerRes) {
        super(owner, host, spinnerRes);
        activity = owner;
    }

    @Override
    protected Object doInBackground() throws Exception {
        SessionManager.getInstance(activity.getApplicationContext()).refreshSession();
        return null;
    }

    @Override
    protected void onSuccess(Object result) {
        MainActivity.splashDone = true;
        activity.onSessionReady();
    }
}

/*
 * Reloads the stored session through SessionManager, then sets MainActivity.splashDone and calls
 * onSessionReady. The flag is set first, so code reached from onSessionReady already sees the
 * splash as done.
 */
package com.evrelor.client.activity.core;

import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.app.task.BackgroundTask;

/**
 * Loads the stored session, then lets the main screen check it.
 */
public class SplashLoadTask extends BackgroundTask<Void> {

    private MainActivity activity;

    public SplashLoadTask(MainActivity owner, MainActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        activity = owner;
    }

    @Override
    protected Void doInBackground() throws Exception {
        SessionManager.getInstance(activity.getApplicationContext()).refreshSession();
        return null;
    }

    @Override
    protected void onSuccess(Void result) {
        MainActivity.splashDone = true;
        activity.onSessionReady();
    }
}

package com.evrelor.client.activity.core;

import com.evrelor.client.service.provider.CurrentUserProvider;

/**
 * Fetches the signed-in user into its cache, so that screens can read it at once later.
 */
public class SyncThread extends Thread {

    private MainActivity activity;

    public SyncThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            CurrentUserProvider.getInstance(activity.getApplicationContext()).getCurrentUser();
        } catch (RuntimeException e) {
            // not loaded now: the cache loads on its first use
        }
    }
}

package com.evrelor.client.activity.core;

import com.evrelor.client.service.provider.CategoryProvider;

/**
 * Loads the category list into its cache, so that screens can read it at once later.
 */
public class WarmupThread extends Thread {

    private MainActivity activity;

    public WarmupThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            CategoryProvider.getInstance(activity.getApplicationContext()).getCategories();
        } catch (RuntimeException e) {
            // not loaded now: the cache loads on its first use
        }
    }
}

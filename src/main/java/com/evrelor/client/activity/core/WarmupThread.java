package com.evrelor.client.activity.core;

import android.app.Activity;

import com.evrelor.client.service.provider.CategoryProvider;

/**
 * Loads the category list into its cache, so that screens (and the tour's map) can read it at once later.
 */
public class WarmupThread extends Thread {

    private Activity activity;

    public WarmupThread(Activity activity) {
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

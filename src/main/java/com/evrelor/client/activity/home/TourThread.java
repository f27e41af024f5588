package com.evrelor.client.activity.home;

import com.evrelor.client.service.provider.CategoryProvider;

/**
 * Loads the category list into its cache, which the tour's map button hands to the map.
 */
public class TourThread extends Thread {

    private HomeTourActivity activity;

    public TourThread(HomeTourActivity activity) {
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

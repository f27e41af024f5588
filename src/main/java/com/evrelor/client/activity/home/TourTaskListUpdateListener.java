package com.evrelor.client.activity.home;

import com.priretec.fwk.ui.list.InfiniteList;

/**
 * When a load of the list ends, a reload asked for meanwhile starts.
 */
public class TourTaskListUpdateListener implements InfiniteList.UpdateListener {

    private HomeTourActivity activity;

    public TourTaskListUpdateListener(HomeTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onListUpdated() {
        HomeTourActivity.listLoading = false;
        if (HomeTourActivity.refreshPending) {
            HomeTourActivity.refreshPending = false;
            activity.reloadTasks();
        }
    }
}

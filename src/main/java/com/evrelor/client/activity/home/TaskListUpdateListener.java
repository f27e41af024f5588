package com.evrelor.client.activity.home;

import com.priretec.fwk.ui.list.InfiniteList;

/**
 * When a load of the list ends, a reload asked for meanwhile starts.
 */
public class TaskListUpdateListener implements InfiniteList.UpdateListener {

    private HomeActivity activity;

    public TaskListUpdateListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onListUpdated() {
        HomeActivity.listLoading = false;
        if (HomeActivity.refreshPending) {
            HomeActivity.refreshPending = false;
            activity.reloadTasks();
        }
    }
}

package com.evrelor.client.activity.home;

import android.widget.CompoundButton;

import com.evrelor.client.util.filter.AvailabilityFilter;

/**
 * "Available only": checked shows only available tasks, unchecked all of them. Each change reloads
 * the list.
 */
public class TourAvailabilityCheckListener implements CompoundButton.OnCheckedChangeListener {

    private HomeTourActivity activity;

    public TourAvailabilityCheckListener(HomeTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        HomeTourActivity.filterState.setAvailability(checked ? AvailabilityFilter.AVAI : AvailabilityFilter.ALL);
        activity.reloadTasks();
    }
}

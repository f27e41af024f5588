package com.evrelor.client.activity.home;

import android.view.View;

import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;

/**
 * Pages of the tour's list; without an account a row only offers to connect.
 */
public class TourTaskListProvider extends TaskListProvider {

    public TourTaskListProvider(HomeTourActivity activity) {
        super((android.app.Activity) activity);
    }

    @Override
    protected EvrelorTaskFilterDTO buildFilter(int limit, int offset) {
        return HomeTourActivity.buildFilter(limit, offset);
    }

    @Override
    public void onClick(View row) {
        ((HomeTourActivity) activity).showConnectionWarning();
    }
}

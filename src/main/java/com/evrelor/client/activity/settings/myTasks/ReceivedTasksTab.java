package com.evrelor.client.activity.settings.myTasks;

import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;

/**
 * The tasks the user owns (asked for).
 */
public class ReceivedTasksTab extends TaskListTab {

    @Override
    protected void filterOn(EvrelorTaskFilterDTO filter, Long userId) {
        filter.setUserOwnerId(userId);
    }
}

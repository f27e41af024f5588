package com.evrelor.client.activity.settings.myTasks;

import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;

/**
 * The tasks the user handled (helped with).
 */
public class GivenTasksTab extends TaskListTab {

    @Override
    protected void filterOn(EvrelorTaskFilterDTO filter, Long userId) {
        filter.setUserHandlerId(userId);
    }
}

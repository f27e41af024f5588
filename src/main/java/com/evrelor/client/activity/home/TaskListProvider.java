/*
 * Supplies the home list's pages. loadItems asks the task search service for limit rows starting
 * at offset, using the filter from buildFilter, and turns each raw map in the reply into a display
 * task. Each row is a new TaskItemView with this provider as its click listener, and a click opens
 * that task's details. The protected constructor and the overridable buildFilter let
 * TourTaskListProvider reuse the paging and rows with its own filter and click.
 */
package com.evrelor.client.activity.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrelor.client.R;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.adapter.item.TaskItemView;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskSearch;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.ui.list.InfiniteList;

import org.restlet.resource.ClientResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pages of the home list: the tasks matching the screen's filter, each row opening the task.
 */
public class TaskListProvider implements InfiniteList.Provider<EvrelorTask>, View.OnClickListener {

    protected final Activity activity;
    /**
     * Built once from the string resource pattern and shared by every row.
     */
    private final SimpleDateFormat dateFormat;

    public TaskListProvider(HomeActivity activity) {
        this((Activity) activity);
    }

    protected TaskListProvider(Activity activity) {
        this.activity = activity;
        dateFormat = new SimpleDateFormat(activity.getString(R.string.evrelor_date_pattern_my_tasks));
    }

    protected EvrelorTaskFilterDTO buildFilter(int limit, int offset) {
        // Delegates to HomeActivity's static buildFilter, passing this page's limit and offset.
        return HomeActivity.buildFilter(limit, offset);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<EvrelorTask> loadItems(int limit, int offset) throws Exception {
        List<EvrelorTask> tasks = new ArrayList<EvrelorTask>();
        for (Object item : new ClientResource(UrlBuilder.build(IEvrelorTaskSearch.class)).wrap(IEvrelorTaskSearch.class)
                .getSearchResult(buildFilter(limit, offset)).getList()) {
            // The reply's list holds untyped maps, hence the unchecked cast before conversion.
            tasks.add(EvrelorTask.getEvrelorTaskForListDisplay((LinkedHashMap<String, Object>) item));
        }
        return tasks;
    }

    @Override
    public View getItemView(EvrelorTask task, View convertView, ViewGroup parent) {
        // convertView is not reused; each call builds a fresh row.
        TaskItemView row = new TaskItemView(activity, task, dateFormat);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View row) {
        TaskDetailsActivity.start4(activity, ((TaskItemView) row).getTaskId());
    }
}

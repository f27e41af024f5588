/*
 * Subclasses only choose the filter. onCreateView builds a scrolling vertical list and runs the
 * first load. reload takes and clears the shared selectedTaskId, then in the background removes
 * that task from the user's history if one was set and searches the user's tasks with history. On
 * success it replaces the rows, and each row gets this fragment as its tap and long-press
 * listener. Removing a task therefore depends on the activity setting selectedTaskId before
 * calling reload.
 */
package com.evrelor.client.activity.settings.myTasks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrelor.client.R;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.adapter.item.TaskItemView;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskSearch;
import com.evrelor.client.reslet.controller.evrelor.taskHistory.IEvrelorTaskHistory;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A tab of the user's tasks with their history: tap opens a task, a long press offers to remove it
 * from the history. reload() first removes the task the user chose to remove.
 */
public abstract class TaskListTab extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Row container created in onCreateView; reload must not run before it exists.
     */
    private LinearLayout list;

    /** Sets which of the user's tasks the tab lists. */
    protected abstract void filterOn(EvrelorTaskFilterDTO filter, Long userId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // The first load starts as soon as the view is built, with the list already in place.
        reload();
        return scroll;
    }

    public void reload() {
        // The id is taken and cleared on the UI thread before the task starts, so a later reload
        // cannot remove it again. It stays cleared even if the removal fails.
        final Long removedTaskId = MyTasksActivity.selectedTaskId;
        MyTasksActivity.selectedTaskId = null;
        new BackgroundTask<List<EvrelorTask>>(getActivity(), R.drawable.ic_spinner_evrelor) {
            @SuppressWarnings("unchecked")
            @Override
            protected List<EvrelorTask> doInBackground() throws Exception {
                // Removal and search run in one background step, so the search sees the removal.
                // If the removal throws, the search is skipped and the old rows stay.
                if (removedTaskId != null) {
                    new ClientResource(UrlBuilder.build(IEvrelorTaskHistory.class, MyTasksActivity.currentUser.getId())).wrap(IEvrelorTaskHistory.class).remove(removedTaskId);
                }
                EvrelorTaskFilterDTO filter = new EvrelorTaskFilterDTO();
                filter.setShowHistory(true);
                // The search asks for at most 100 tasks.
                filter.setLimit(100);
                // The subclass sets the owner or handler id on the filter here.
                filterOn(filter, MyTasksActivity.currentUser.getId());
                List<EvrelorTask> tasks = new ArrayList<EvrelorTask>();
                // The search result's items arrive as raw maps, hence the unchecked cast; each one
                // is turned into a list-display task.
                for (Object item : new ClientResource(UrlBuilder.build(IEvrelorTaskSearch.class)).wrap(IEvrelorTaskSearch.class)
                        .getSearchResult(filter).getList()) {
                    tasks.add(EvrelorTask.getEvrelorTaskForListDisplay((LinkedHashMap<String, Object>) item));
                }
                return tasks;
            }

            @Override
            protected void onSuccess(List<EvrelorTask> tasks) {
                // Old rows are removed first, so a reload replaces the list instead of appending
                // to it.
                list.removeAllViews();
                for (EvrelorTask task : tasks) {
                    // The tab's class name is passed along with each task, which lets the activity
                    // tell the tabs apart.
                    TaskItemView item = ((MyTasksActivity) activity).createTaskItem(task, TaskListTab.this.getClass().getName());
                    item.setOnClickListener(TaskListTab.this);
                    item.setOnLongClickListener(TaskListTab.this);
                    list.addView(item);
                }
            }
        }.launch();
    }

    @Override
    public void onClick(View view) {
        // Each row carries its task id, which opens the details screen.
        TaskDetailsActivity.start4(getActivity(), ((TaskItemView) view).getTaskId());
    }

    @Override
    public boolean onLongClick(View view) {
        ((MyTasksActivity) getActivity()).askDeleteTask((TaskItemView) view);
        // Returning true consumes the long press, so it does not also fire as a tap.
        return true;
    }
}

/*
 * Lists the tasks the current user owns. onCreate starts the loader under the TASK_OWNER_LIST id.
 * onCreateView inflates the list layout, sets the action bar title and fills in the empty-list
 * text and image. onResume wires the row tap and the pull-to-refresh, whose listener is given a
 * broadcast action string. Each onLoadFinished copies the loaded tasks into mTaskList, which the
 * adapter reads, and swaps the progress layout for the list. Tapping a row opens that task's
 * details and logs an analytics event.
 */
package com.evrelor.client.android.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.adapter.TaskMyListAdapter;
import com.evrelor.client.android.listener.RefreshBroadcastListener;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.loader.TaskOwnerListLoader;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.webservice.model.V2EvrelorTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of my tasks.
 */
public class TaskOwnerFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<V2EvrelorTask>> {

    private static final String LOG_TAG = TaskOwnerFragment.class.getSimpleName();

    private View mProgressLayout;
    private View mTaskListLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Owned by the fragment and handed to the adapter once. It is refilled in place, so the
     * adapter keeps the same reference and notifyDataSetChanged is enough to show new data.
     */
    private final List<V2EvrelorTask> mTaskList = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load data
        getLoaderManager().initLoader(LoaderId.TASK_OWNER_LIST.ordinal(), null, TaskOwnerFragment.this);

        // Initialize the action bar
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View fragmentView = inflater.inflate(R.layout.fragment_task_list, container, false);

        // Update actionBar title (here, so that it is set again when the page comes back)
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The action bar can be null. When it is present, its custom view is expected to contain
        // both the logo and the title views.
        if (actionBar != null) {
            actionBar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
            actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview))
                    .setText(R.string.sliding_menu_my_tasks);
        }

        // Set separate views items
        mTaskListLayout = fragmentView.findViewById(R.id.task_list_layout);
        mProgressLayout = fragmentView.findViewById(R.id.progress_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);

        // Set specific empty list view
        ((TextView) fragmentView.findViewById(R.id.list_empty_textview)).setText(R.string.my_task_empty_label);
        ((ImageView) fragmentView.findViewById(R.id.list_empty_image_view)).setImageResource(R.drawable.img_empty_my_tasks);

        // Return inflated view
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set listener
        getListView().setOnItemClickListener(mOnItemClickListener);

        //Set refresh Listener
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        // Clears any refresh spinner still showing when the page comes back.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swag_orange));
        // A pull gesture goes to RefreshBroadcastListener with the task-owner refresh action; the
        // spinner is turned off again in onLoadFinished.
        mSwipeRefreshLayout.setOnRefreshListener(
                new RefreshBroadcastListener(getActivity(),
                        "com.evrelor.client.android.broadcast.ACTION_TASK_OWNER_REFRESH"));
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Hides the map, search and clear-alerts items only when the menu already has visible
        // items, which the host activity supplies.
        if (menu.hasVisibleItems()) {
            menu.findItem(R.id.action_open_map).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_clear_alerts).setVisible(false);
        }
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Opens details for the adapter item at the tapped position and logs it 1-based, so the
        // first row (position 0) is reported as 1.
        @Override
        public void onItemClick(final AdapterView<?> avPortion, final View viewClic, final int iPosition,
                                final long id) {
            // Start details activity
            TaskDetailsActivity.startActivity(getActivity(), (V2EvrelorTask) getListAdapter().getItem(iPosition));

            // Send flurry event "Open My tasks detail screen"
            FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Open,
                    FlurryUtils.ScreenKey.MyTask, iPosition + 1);
        }
    };

    // *****************************************************************************************************************
    // LOADER CALLBACKS
    // *****************************************************************************************************************

    @Override
    public Loader<List<V2EvrelorTask>> onCreateLoader(final int id, final Bundle args) {
        // The loader can outlive the activity across configuration changes, so it gets the
        // application context rather than the activity.
        return new TaskOwnerListLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(final Loader<List<V2EvrelorTask>> loader, final List<V2EvrelorTask> newList) {

        // Check fragment is not detached
        if (isAdded()) {

            // Manage refresh layout
            mSwipeRefreshLayout.setRefreshing(false);
            // Loading is over, so the progress layout is swapped for the list, even when the list
            // comes back empty.
            mProgressLayout.setVisibility(View.GONE);
            mTaskListLayout.setVisibility(View.VISIBLE);

            // Update task list with new data
            mTaskList.clear();
            // A null result is treated as an empty list, since the list was cleared just above.
            if (newList != null) {
                mTaskList.addAll(newList);
            }

            // The adapter is created on the first load only; later loads only notify it, because
            // it already holds mTaskList.
            if (getListAdapter() == null) {
                setListAdapter(new TaskMyListAdapter(getActivity(), mTaskList));
            } else {
                ((TaskMyListAdapter) getListAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<List<V2EvrelorTask>> loader) {
        // Do nothing
    }
}

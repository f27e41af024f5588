/*
 * Home list of tasks, fed by a loader. onCreate starts the HOME_TASK_LIST loader, and each result
 * reaches onLoadFinished, which refills mTaskList, swaps the progress layout for the list and
 * creates the adapter once or notifies it. A pull to refresh is handed to RefreshBroadcastListener
 * with a broadcast action. Tapping a row opens TaskDetailsActivity and logs its position, and the
 * floating button asks MainActivity to load its PRE_HOME page. The host must be a MainActivity for
 * the create button and the map menu item.
 */
package com.evrelor.client.android.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.adapter.HomeTaskListAdapter;
import com.evrelor.client.android.listener.RefreshBroadcastListener;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.loader.MainHomeTaskListLoader;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.V2EvrelorTask;

import java.util.ArrayList;
import java.util.List;

public class HomeTaskListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<V2EvrelorTask>> {

    private static final String LOG_TAG = HomeTaskListFragment.class.getSimpleName();

    private View mProgressLayout;
    private View mTaskListLayout;
    private HomeTaskListAdapter mHomeTaskListAdapter;
    /**
     * The list is refilled in place rather than replaced, and this same instance is handed to the
     * adapter when it is created.
     */
    private final List<V2EvrelorTask> mTaskList = new ArrayList<>();
    private FloatingActionButton mFloatingButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The task is read back from the list adapter at the clicked position.
            TaskDetailsActivity.startActivity(HomeTaskListFragment.this.getActivity(), (V2EvrelorTask) HomeTaskListFragment.this.getListAdapter().getItem(position));
            // position is zero-based and the logged rank adds one, so the first row is logged as
            // 1.
            FlurryUtils.logEvent(HomeTaskListFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.Task_Open, FlurryUtils.ScreenKey.Home, (position + 1));
        }
    };

    /**
     * Creating a task switches MainActivity to its PRE_HOME page instead of opening a screen here,
     * then logs the event from the home screen.
     */
    private final View.OnClickListener mCreateButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) HomeTaskListFragment.this.getActivity()).loadPage(MainActivity.MainFragmentPage.PRE_HOME);

            // Analytics
            FlurryUtils.logEvent(HomeTaskListFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.Task_New, FlurryUtils.ScreenKey.Home);
        }
    };

    public HomeTaskListFragment() {
    }

    public static HomeTaskListFragment newInstance() {
        return new HomeTaskListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader id is the ordinal of LoaderId.HOME_TASK_LIST, so reordering that enum changes
        // it; initLoader reuses an existing loader with that id and its last data.
        getLoaderManager().initLoader(LoaderId.HOME_TASK_LIST.ordinal(), null, this);

        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_task_list, container, false);

        ((ActionBarActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.VISIBLE);
        ((ActionBarActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.GONE);

        mTaskListLayout = v.findViewById(R.id.home_task_list_layout);
        mProgressLayout = v.findViewById(R.id.home_progress_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        // The indicator starts off, and onLoadFinished clears it again each time data arrives.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swag_orange));
        // A pull starts no reload in this fragment; RefreshBroadcastListener receives the activity
        // and the home refresh action, and the indicator is only cleared in onLoadFinished.
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshBroadcastListener(getActivity(), "com.evrelor.client.android.broadcast.ACTION_HOME_REFRESH"));

        mFloatingButton = (FloatingActionButton) v.findViewById(R.id.home_task_list_floating_button);
        mFloatingButton.setOnClickListener(mCreateButtonOnClickListener);

        // A page view is counted only when analytics is enabled for the application context.
        if (FlurryUtils.isEnabled(this.getActivity().getApplicationContext())) {
            FlurryAgent.onPageView();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getListView() needs the created view, so the item listener is set here, again on every
        // resume.
        getListView().setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            if (menu.hasVisibleItems()) {
                // The map item follows MainActivity's map access flag; a failed cast or a missing
                // item throws, and any exception is only logged.
                menu.findItem(R.id.action_open_map).setVisible(((MainActivity) getActivity()).isMapAccessEnable());
                menu.findItem(R.id.action_search).setVisible(false);
                menu.findItem(R.id.action_clear_alerts).setVisible(false);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error onPrepareOptionsMenu", e);
        }
    }

    @Override
    public Loader<List<V2EvrelorTask>> onCreateLoader(int id, Bundle args) {
        return new MainHomeTaskListLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<List<V2EvrelorTask>> loader, List<V2EvrelorTask> data) {
        // A result that arrives after the fragment is detached is ignored, and the views are not
        // touched.
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressLayout.setVisibility(View.GONE);
            mTaskListLayout.setVisibility(View.VISIBLE);
            mTaskList.clear();
            // A null result leaves the list empty rather than failing, so the list layout shows
            // with no rows.
            if (data != null) {
                mTaskList.addAll(data);
            }
            // The adapter is built and set on the first load; later loads find both set and only
            // notify it that mTaskList changed.
            if (getListAdapter() != null && mHomeTaskListAdapter != null) {
                mHomeTaskListAdapter.notifyDataSetChanged();
            } else {
                mHomeTaskListAdapter = new HomeTaskListAdapter(getActivity(), mTaskList);
                setListAdapter(mHomeTaskListAdapter);
            }
        }
    }

    /**
     * Nothing is released on reset, so mTaskList keeps the last loaded tasks.
     */
    @Override
    public void onLoaderReset(Loader<List<V2EvrelorTask>> loader) {
    }
}

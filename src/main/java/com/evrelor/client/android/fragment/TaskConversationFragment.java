/*
 * Lists the user's conversation tasks loaded by TaskContactListLoader, showing a progress layout
 * until the first result arrives. The loader is started in onCreate. Each result is copied into
 * mTaskList, the list the TaskMyListAdapter shares, so later loads only need a data-changed
 * notification. Pull-to-refresh hands the gesture to a RefreshBroadcastListener with the
 * contact-refresh action, and tapping a row opens that task's details and logs its one-based
 * position.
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
import com.evrelor.client.android.loader.TaskContactListLoader;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.webservice.model.V2EvrelorTask;

import java.util.ArrayList;
import java.util.List;

public class TaskConversationFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<V2EvrelorTask>> {

  private static final String LOG_TAG = TaskConversationFragment.class.getSimpleName();

  private View mTaskListLayout;

  private View mProgressLayout;

  private SwipeRefreshLayout mSwipeRefreshLayout;

  /**
   * The adapter is given this same instance, so the list is cleared and refilled in place and
   * never replaced.
   */
  private final List<V2EvrelorTask> mTaskList = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Loader.
    getLoaderManager().initLoader(LoaderId.TASK_CONVERSATION_LIST.ordinal(), null, this);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_task_list, container, false);

    mTaskListLayout = rootView.findViewById(R.id.task_list_layout);
    mProgressLayout = rootView.findViewById(R.id.progress_layout);

    // Update action bar.
    final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
    actionBar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
    actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
    ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.sliding_menu_my_contacts);

    // Update content empty
    ((TextView) rootView.findViewById(R.id.list_empty_textview)).setText(R.string.my_contact_empty_label);
    ((ImageView) rootView.findViewById(R.id.list_empty_image_view)).setImageResource(R.drawable.img_empty_my_contacts);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // List item on-click listener.
    getListView().setOnItemClickListener(mOnItemClickListener);

    // Pull to Refresh
    mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
    // Reset on every resume so that no refresh indicator is showing when the screen comes back.
    mSwipeRefreshLayout.setRefreshing(false);
    mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swag_orange));
    // What a refresh does is left to RefreshBroadcastListener with this action string; the
    // indicator is turned off again in onLoadFinished.
    mSwipeRefreshLayout.setOnRefreshListener(new RefreshBroadcastListener(getActivity(),
        "com.evrelor.client.android.broadcast.ACTION_TASK_CONTACT_REFRESH"));
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // All three items are hidden here, whereas the pre-home screen may show the map item.
    if (menu.hasVisibleItems()) {
      // Hide map, search and clear alerts menu items.
      menu.findItem(R.id.action_open_map).setVisible(false);
      menu.findItem(R.id.action_search).setVisible(false);
      menu.findItem(R.id.action_clear_alerts).setVisible(false);
    }
  }

  @Override
  public Loader<List<V2EvrelorTask>> onCreateLoader(int i, Bundle bundle) {
    // Neither the id nor the bundle argument is used to build the loader.
    return new TaskContactListLoader(getActivity().getApplicationContext());
  }

  @Override
  public void onLoadFinished(Loader<List<V2EvrelorTask>> loader, List<V2EvrelorTask> taskList) {
    // This field is assigned only in onResume, so it can still be null if a result arrives before
    // the first resume.
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
    mProgressLayout.setVisibility(View.GONE);
    mTaskListLayout.setVisibility(View.VISIBLE);

    // Update list.
    mTaskList.clear();
    // A null result is treated as an empty list, which leaves the list empty.
    if (taskList != null) {
      mTaskList.addAll(taskList);
    }
    // The adapter is created on the first result only; later results reuse it and just notify it
    // of the change.
    if (getListAdapter() == null) {
      setListAdapter(new TaskMyListAdapter(getActivity(), mTaskList));
    } else {
      ((TaskMyListAdapter) getListAdapter()).notifyDataSetChanged();
    }
  }

  /**
   * Nothing needs releasing, because mTaskList holds its own copy of the results.
   */
  @Override
  public void onLoaderReset(Loader<List<V2EvrelorTask>> loader) {}

  /** List item on-click listener. */
  private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

    // The item from getItem is cast to V2EvrelorTask, matching the list the adapter holds. The
    // logged position is one-based, so the first row logs 1.
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      // Start TaskDetailsActivity
      TaskDetailsActivity.startActivity(getActivity(), (V2EvrelorTask) getListAdapter().getItem(position));

      // Flurry event.
      FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Open,
          FlurryUtils.ScreenKey.MyConversation, position + 1);
    }

  };

}

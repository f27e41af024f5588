package com.evrelor.client.android.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.adapter.AlertMessageListAdapter;
import com.evrelor.client.android.broadcast.Broadcast;
import com.evrelor.client.android.listener.RefreshBroadcastListener;
import com.evrelor.client.android.loader.AlertMessageListLoader;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.webservice.model.V2AlertMessage;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment manages alert message list and handles messages reading status. Uses AlertMessageListLoader in order to fetch user alerts.
 */
public class AlertMessageListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<V2AlertMessage>> {

	/**
	 * Link data is either "none" or a colon-separated reference: "profile:<userId>",
	 * "task:<taskId>" or "task_chat:<taskId>:<chatId>".
	 */
	protected static final String LINK_DATA_NONE = "none";
	protected static final String LINK_DATA_TASK = "task";
	protected static final String LINK_DATA_TASK_CHAT = "task_chat";
	protected static final String LINK_DATA_PROFILE = "profile";

	// Displayed messages
	private final List<V2AlertMessage> mMessageList = new ArrayList<>();

	// Layout to be displayed in thi fragment :
	private View mProgressLayout;
	private View mMessageListLayout;

	// Swipe refresh layout handler
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private static final String LOG_TAG = AlertMessageListFragment.class.getSimpleName();

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Hide unread marker
			view.findViewById(R.id.list_item_message_unread_marker).setVisibility(View.INVISIBLE);
			// Update message state to read
			V2AlertMessage message = (V2AlertMessage) getListAdapter().getItem(position);
			// Marking as read runs in the background and is not awaited; navigation below proceeds
			// whatever its outcome.
			new MarkMessageAsRead().execute(message.getId());
			// Check if the message is attached to a profile, a task or a task chat.
			if (!LINK_DATA_NONE.equals(message.getLinkData())) {
				// Example: "task_chat:12:34" splits into three parts and opens task 12 at chat 34,
				// while "task:12" splits into two. A known prefix with the wrong number of parts
				// matches no branch, and nothing opens.
				String[] linkInfo = message.getLinkData().split(":");
				if (linkInfo.length == 2 && LINK_DATA_PROFILE.equals(linkInfo[0])) {
					// We have link data to a user profile, go to the user details.
					long userId = Long.parseLong(linkInfo[1]);
					// Get current connected account and compare id's with provided userId, if it matches then pass the account user name.
					EvrelorAccount account = EvrelorAccountManager.get(getActivity()).getAccount();
					// The account user name is passed only when the linked profile belongs to the
					// signed-in user; any other profile gets an empty name.
					if (account != null && account.userId == userId) {
						UserDetailsActivity.startActivity(getActivity(), userId, account.userName);
					} else {
						UserDetailsActivity.startActivity(getActivity(), userId, "");
					}
				} else if (linkInfo.length == 2 && LINK_DATA_TASK.equals(linkInfo[0])) {
					// We have link data to a task detail, go to the specific task detail.
					long taskId = Long.parseLong(linkInfo[1]);
					TaskDetailsActivity.startActivity(getActivity(), taskId);
					FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Open, FlurryUtils.ScreenKey.AlertList);
				} else if (linkInfo.length == 3 && LINK_DATA_TASK_CHAT.equals(linkInfo[0])) {
					// We have link data to a task chat, go to the specific task detail.
					long taskId = Long.parseLong(linkInfo[1]);
					long chatId = Long.parseLong(linkInfo[2]);
					TaskDetailsActivity.startActivity(getActivity(), taskId, chatId);
					FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Open, FlurryUtils.ScreenKey.AlertList);
				}

			}

		}
	};

	// =============================================================================================================
	// Lifecycle Methods
	// =============================================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retrieve messages.
		getLoaderManager().initLoader(LoaderId.USER_ALERT_LIST.ordinal(), null, this);
		// Associate option menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_alert_message_list, container, false);
		mMessageListLayout = view.findViewById(R.id.message_list_layout);
		mProgressLayout = view.findViewById(R.id.progress_layout);

		// Set action bar title
		ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
		bar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
		((TextView) bar.getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.sliding_menu_alert_list);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are bound here rather than in onCreateView. onLoadFinished skips
		// mSwipeRefreshLayout until it has been set at this point.
		getListView().setOnItemClickListener(mOnItemClickListener);

		// Set swipe refresh layout event handler.
		mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setRefreshing(false);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swag_orange));
		// Pulling to refresh only sends ACTION_MESSAGE_REFRESH. The reload depends on whatever
		// receives that broadcast.
		mSwipeRefreshLayout.setOnRefreshListener(new RefreshBroadcastListener(getActivity(), Broadcast.ACTION_MESSAGE_REFRESH));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu.hasVisibleItems()) { // Has visible items means page has been instantiated.
			// Don't display map and search actions in this page.
			menu.findItem(R.id.action_open_map).setVisible(false);
			menu.findItem(R.id.action_search).setVisible(false);
			// Display the clear action if the menu drawer is closed.
			menu.findItem(R.id.action_clear_alerts).setVisible(getActivity() != null && !((MainActivity) getActivity()).isMenuDrawerOpen());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case R.id.action_clear_alerts:
			flushAlertMessages();
			break;
		default:
			// Items other than clear alerts go to the superclass, and its result decides whether
			// the event counts as consumed.
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	// =============================================================================================================
	// Loader Callbacks
	// =============================================================================================================

	@Override
	public Loader<List<V2AlertMessage>> onCreateLoader(int id, Bundle args) {
		// The application context is passed because the loader can outlive the activity across
		// configuration changes.
		return new AlertMessageListLoader(getActivity().getApplicationContext());
	}

	@Override
	public void onLoadFinished(Loader<List<V2AlertMessage>> loader, List<V2AlertMessage> data) {
		// Hide swipe refresh
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		// Get loaded data
		mProgressLayout.setVisibility(View.GONE);
		mMessageListLayout.setVisibility(View.VISIBLE);
		// The adapter is built over mMessageList itself, so the list is cleared and refilled in
		// place instead of being replaced. A null result leaves the list empty.
		mMessageList.clear();
		if (data != null) {
			mMessageList.addAll(data);
		}

		// Bind the List adapter if needed.
		if (getListAdapter() == null) {
			// Only the first load creates the adapter; later loads just notify it.
			setListAdapter(new AlertMessageListAdapter(getActivity(), mMessageList));
		} else { // If a list adapter is already provided, notify it of the data modifications.
			((AlertMessageListAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<V2AlertMessage>> loader) {
		// No op.
	}

	// =============================================================================================================
	// Inner methods
	// =============================================================================================================

	private void flushAlertMessages() {
		// Remove stacked inbox messages (if any).
		Preferences.flushAlertStackedMessage(getActivity());
		// Remove notification icon on device if needed.
		final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes only a notification posted under id 1 with no tag. Local stacked messages
		// and the notification are cleared before the server flush, so they stay cleared even if
		// that flush fails.
		manager.cancel(1);
		// Flush messages.
		new FlushMessages().execute();
	}

	// =============================================================================================================
	// Inner tasks and classes
	// =============================================================================================================

	/**
	 * 
	 * AsyncTask marking the given messages as read on the server.
	 * 
	 */
	private class MarkMessageAsRead extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			boolean result = false;
			try {
				for (Long id : params) {
					// Ids are marked one at a time. The first exception stops the loop and the
					// whole task reports false, even if earlier ids were already marked.
					EvrelorGae.build(getActivity()).getSecureServer().alertMessageMarkAsRead(id);
				}
				result = true;

			} catch (Exception e) {
				Log.w(LOG_TAG, "Error while marking message as read.", e);
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// ACTION_MESSAGE_OPENED goes out only when every id was marked.
			if (result) {
				// Signal that a message has been opened.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Broadcast.ACTION_MESSAGE_OPENED));
			}
		}
	}

	/**
	 * 
	 * AsyncTask flushing the user alert messages on the server.
	 * 
	 */
	private class FlushMessages extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = null;
			try {
				result = EvrelorGae.build(getActivity()).getSecureServer().alertMessageFlush();
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error while flushing messages.", e);
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The list is refreshed only when the server reports the flush succeeded.
			if (result) {
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Broadcast.ACTION_MESSAGE_REFRESH));
			}
		}
	}
}

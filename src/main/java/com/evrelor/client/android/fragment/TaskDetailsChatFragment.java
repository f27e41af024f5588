/*
 * Runs the chat screen of one task: it shows the messages from a loader and lets the owner accept
 * or cancel an offer or leave feedback, and lets the other user propose a price, ask for feedback,
 * send messages or block the other user. Its mode, the chat id and the helper live only in the
 * arguments bundle, which the static factories fill and the getters and action tasks read back.
 * Loader results go through onLoadFinished into the shared message list and then updateDisplay,
 * which picks the visible buttons from the flags in mTaskChatData. Each user action runs a server
 * call in an AsyncTask subclass, whose onPostExecute stores a newly created chat id and asks for
 * refreshes by local broadcast. ChatHandler, on the main looper, repeats those refresh broadcasts
 * every 45 seconds between onResume and onPause and shows or hides the bottom layout when the soft
 * keyboard opens or closes.
 */
package com.evrelor.client.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.adapter.TaskChatMessageListAdapter;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.listener.RefreshBroadcastListener;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.loader.TaskDetailsChatLoader;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.ColorUtils;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.KeyboardUtil;
import com.evrelor.client.android.utils.ModerationUtils;
import com.evrelor.client.android.utils.StringUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.android.utils.resources.TaskPriceResHelper;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.data.category.model.Category;
import com.evrelor.client.webservice.model.HelperDisplayResult;
import com.evrelor.client.webservice.model.V2EvrelorTaskChatMess;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class TaskDetailsChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<TaskDetailsChatLoader.TaskChatData>
{
	private static final String LOG_TAG = TaskDetailsChatFragment.class.getSimpleName();


	/**
	 * Argument keys. The getters below fall back to -1 or false when a key is absent, so a
	 * fragment built by one factory reads every flag set by another factory as false.
	 */
	private static final String ARG_TASK_CATEGORY = "category";
	private static final String ARG_CHAT_ID_KEY = "chatId";
	private static final String ARG_IS_OPEN_CONTACTING_OWNER_KEY = "isOpenContactingOwner";
	private static final String ARG_IS_OPEN_CONTACTING_HELPER_FROM_MATCH_LIST_KEY = "isOpenContactingHelperFromMatchList";
	private static final String ARG_HELPER_KEY = "helper";
	private static final String ARG_IS_OPENING_CHAT_KEY = "isOpeningChat";
	private static final String ARG_IS_TASK_PREMIUM_KEY = "isTaskPremium";


	// ----------------
	// EXTRA
	// ----------------

	public static TaskDetailsChatFragment newInstanceContactingOwner(Category category)
	{
		// A chat id of -1 means no chat exists yet; SendMessageTask then opens a new chat, and
		// AbstractActionTask.onPostExecute stores the id it returns. Contacting the owner is
		// always flagged as not premium.
		TaskDetailsChatFragment fragment = new TaskDetailsChatFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_TASK_CATEGORY, category);
		args.putLong(ARG_CHAT_ID_KEY, -1);
		args.putBoolean(ARG_IS_OPEN_CONTACTING_OWNER_KEY, true);

		args.putBoolean(ARG_IS_TASK_PREMIUM_KEY, false);

		fragment.setArguments(args);
		return fragment;
	}


	public static TaskDetailsChatFragment newInstanceContactingHelperFromMatchList(Category category, HelperDisplayResult helper, boolean isTaskPremium)
	{
		// The helper is stored so that SendMessageTask can take its user id when the owner sends
		// the first message of a new chat.
		TaskDetailsChatFragment fragment = new TaskDetailsChatFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_CHAT_ID_KEY, -1);
		args.putSerializable(ARG_TASK_CATEGORY, category);
		args.putSerializable(ARG_HELPER_KEY, helper);
		args.putBoolean(ARG_IS_OPEN_CONTACTING_HELPER_FROM_MATCH_LIST_KEY, true);

		args.putBoolean(ARG_IS_TASK_PREMIUM_KEY, isTaskPremium);

		fragment.setArguments(args);
		return fragment;
	}

	public static TaskDetailsChatFragment newInstanceOpeningChat(Category category, long chatId, boolean isTaskPremium)
	{
		// Opens an existing chat, so the tasks call the server with this chat id instead of
		// creating a chat.
		TaskDetailsChatFragment fragment = new TaskDetailsChatFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_TASK_CATEGORY, category);
		args.putLong(ARG_CHAT_ID_KEY, chatId);
		args.putBoolean(ARG_IS_OPENING_CHAT_KEY, true);

		args.putBoolean(ARG_IS_TASK_PREMIUM_KEY, isTaskPremium);

		fragment.setArguments(args);
		return fragment;
	}

	// ----------------
	// VIEW
	// ----------------

	private ChatHandler mHandler;
	/**
	 * Views from onCreateView. They are dereferenced without null checks in onLoadFinished,
	 * updateDisplay and the listeners, so those paths assume the view exists.
	 */
	private ListView mMessageListView;
	private Button mOfferAcceptButton;
	private Button mOfferCancelButton;
	private Button mLeaveFeedbackButton;
	private Button mAskForFeedbackButton;
	private View mBottomButtonLayout;
	private View mBottomPurposeLayout;

	/**
	 * The footer is built in onCreate and holds the send box and the block button. The header is
	 * null unless a tutorial has to be shown and goes back to null once its got-it button is
	 * pressed.
	 */
	private View mListHeaderView;
	private View mListFooterView;

	private EditText mSendMessageEditText;
	private Button mBlockUserButton;
	private SeekBar mPurposeInputSeekBar;
	private EditText mPurposeInputEditText;
	private View mBackgroundLayout;
	private View mChatBottomLayout;

	// ----------------
	// DATA
	// ----------------

	protected final List<V2EvrelorTaskChatMess> mMessageList = new ArrayList<V2EvrelorTaskChatMess>();
	/**
	 * Built on the first non-null load and then only notified, because it wraps mMessageList
	 * itself.
	 */
	private TaskChatMessageListAdapter mListAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Null until the first non-null load result arrives. The click handlers read it without a null
	 * check.
	 */
	protected TaskDetailsChatLoader.TaskChatData mTaskChatData;
	/**
	 * Makes sure the event for a refused contact detail is logged at most once for each fragment
	 * instance.
	 */
	private boolean mChatNotAuthorizedFlurrySend;

	// ----------------
	// OVERRIDE -- Fragment mechanism
	// ----------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The handler is created before the loader starts, because onResume and the action tasks
		// post to it.
		mHandler = new ChatHandler(this);
		mChatNotAuthorizedFlurrySend = false;

		//---
		// Inflate the Message ListView Footer
		// And Bind "send message" button behaviour
		//---

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated here and not in onCreateView, so the send box, the block button
		// and any typed text outlive a recreation of the view.
		mListFooterView = inflater.inflate(R.layout.list_footer_task_chat_message, null, false);
		mBlockUserButton = (Button) mListFooterView.findViewById(R.id.task_chat_block_user_button);
		mBlockUserButton.setOnClickListener(mButtonOnClickListener);
		mListFooterView.findViewById(R.id.task_chat_send_message_button).setOnClickListener(mButtonOnClickListener);
		mSendMessageEditText = (EditText) mListFooterView.findViewById(R.id.task_chat_send_message_edittext);
		// Watches layout passes to detect the soft keyboard; onDestroy removes this listener
		// again.
		mSendMessageEditText.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		// The header is prepared before the loader starts, so the first updateDisplay for an owner
		// can attach it.
		inflateMessageListHeader(inflater);

		// -- Force Loader to call/start
		getLoaderManager().initLoader(LoaderId.TASK_CHAT_MESSAGE_LIST.ordinal(), null, this);

	}

	public long getChatId()
	{
		// Returns -1 while no chat exists.
		return getArguments().getLong(ARG_CHAT_ID_KEY, -1);
	}

	public void setChatId(long chatId)
	{
		// Writes into the arguments bundle itself, so every task built later reads the new id
		// through getChatId.
		getArguments().putLong(ARG_CHAT_ID_KEY, chatId);
	}

	public boolean isOpenContactingOwner()
	{
		return getArguments().getBoolean(ARG_IS_OPEN_CONTACTING_OWNER_KEY, false);
	}


	public boolean isOpenContactingHelperFromMatchList()
	{
		return getArguments().getBoolean(ARG_IS_OPEN_CONTACTING_HELPER_FROM_MATCH_LIST_KEY, false);
	}


	public boolean isTaskPremium()
	{
		return getArguments().getBoolean(ARG_IS_TASK_PREMIUM_KEY, false);
	}

	public HelperDisplayResult getHelperDisplayResult()
	{
		return (HelperDisplayResult) getArguments().getSerializable(ARG_HELPER_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Each listener below is the shared mButtonOnClickListener, which dispatches on the view
		// id.
		View view = inflater.inflate(R.layout.fragment_task_details_chat, container, false);

		//----
		// Bind "make offer" button behaviour
		//----

		view.findViewById(R.id.task_chat_offer_make_button).setOnClickListener(mButtonOnClickListener);

		//---
		// This fragment use the main background color provided by the Task Category field
		//---
		mBackgroundLayout = view.findViewById(R.id.task_details_chat_background_layout);
		// Uses a lighter shade of the category colour; getTaskCategory falls back to the first
		// stored category when no argument was given.
		mBackgroundLayout.setBackgroundColor(ColorUtils.getLighterColor(getTaskCategory().getColor()));

		//---
		// Init Chat Behaviour buttons
		//---

		mBottomButtonLayout = view.findViewById(R.id.task_chat_bottom_button_layout);
		// Holds the price input shown only to the non-owner before an offer has been accepted.
		mBottomPurposeLayout = view.findViewById(R.id.task_chat_bottom_purpose_layout);


		mOfferAcceptButton = (Button) view.findViewById(R.id.task_chat_offer_accept_button);
		mOfferAcceptButton.setOnClickListener(mButtonOnClickListener);

		mOfferCancelButton = (Button) view.findViewById(R.id.task_chat_offer_cancel_button);
		mOfferCancelButton.setOnClickListener(mButtonOnClickListener);

		mLeaveFeedbackButton = (Button) view.findViewById(R.id.task_chat_leave_feedback_button);
		mLeaveFeedbackButton.setOnClickListener(mButtonOnClickListener);

		mAskForFeedbackButton = (Button) view.findViewById(R.id.task_chat_ask_for_feedback_button);
		mAskForFeedbackButton.setOnClickListener(mButtonOnClickListener);

		// Shown and hidden by ChatHandler as the keyboard closes and opens.
		mChatBottomLayout = view.findViewById(R.id.task_chat_bottom_layout);


		//---
		// Find the Message ListView
		//---

		mMessageListView = (ListView) view.findViewById(R.id.task_chat_message_listview);

		//---	
		// Init Purpose input field
		//---

		mPurposeInputEditText = (EditText) view.findViewById(R.id.task_chat_bottom_purpose_buget_edit_text);
		// The seek bar and the text field edit the same price: the seek bar position is an index
		// into the TaskPriceResHelper price table, and the text field holds the amount.
		mPurposeInputSeekBar = (SeekBar) view.findViewById(R.id.task_chat_bottom_purpose_buget_seekbar);
		mPurposeInputEditText.addTextChangedListener(mPurposeValueTextChangeListener);
		mPurposeInputEditText.setOnEditorActionListener(mPurposeValueOnEditorActionListener);

		// Progress runs from 0 to count - 1, so each position is a valid table index; with 20
		// prices the maximum is 19.
		mPurposeInputSeekBar.setMax(TaskPriceResHelper.with(getActivity()).count() - 1);
		mPurposeInputSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		return view;
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// The swipe layout is looked up here, so mSwipeRefreshLayout stays null until the first
		// resume with a view, and onLoadFinished checks for that.
		if (getView() != null)
		{
			mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
			// Stop the default "refresh feeling" animation.
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swag_orange));
			// Pulling down sends the same chat refresh broadcast that ChatHandler sends on its
			// timer.
			mSwipeRefreshLayout.setOnRefreshListener(new RefreshBroadcastListener(getActivity(), "com.evrelor.client.android.broadcast.ACTION_TASK_CHAT_DISPLAY_NEED_REFRESH"));
		}

		// arg1 = 1 starts the repeating loop: one broadcast now, then one every
		// REFRESH_LOOP_TIME_MS until onPause removes the pending message.
		mHandler.sendMessage(mHandler.obtainMessage(ChatHandler.HANDLER_BROADCAST_REFRESH, 1, 0));

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Removes only the refresh messages, which stops the loop while paused. Show and hide
		// messages for the bottom layout may still run.
		mHandler.removeMessages(ChatHandler.HANDLER_BROADCAST_REFRESH);

	}


	@Override
	public void onDestroy()
	{
		// Clears every pending message, so no delayed message reaches the fragment once it is
		// destroyed. The listener is then removed from both view trees.
		mHandler.removeCallbacksAndMessages(null);
		mSendMessageEditText.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		super.onDestroy();
	}


	@Override
	public Loader<TaskDetailsChatLoader.TaskChatData> onCreateLoader(int id, Bundle args)
	{
		// The cast requires the host activity to be a TaskDetailsActivity.
		return new TaskDetailsChatLoader((TaskDetailsActivity) getActivity(), this);
	}

	@Override
	public void onLoaderReset(Loader<TaskDetailsChatLoader.TaskChatData> loader)
	{
		// NO-OP
	}


	@Override
	public void onLoadFinished(Loader<TaskDetailsChatLoader.TaskChatData> loader, TaskDetailsChatLoader.TaskChatData data)
	{
		// Results that arrive after the fragment was detached are dropped before any view is
		// touched.
		if (!isAdded()) return;
		if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
		// Only these four buttons are reset; updateDisplay turns back on the ones the new state
		// allows.
		mOfferAcceptButton.setVisibility(View.GONE);
		mOfferCancelButton.setVisibility(View.GONE);
		mLeaveFeedbackButton.setVisibility(View.GONE);
		mAskForFeedbackButton.setVisibility(View.GONE);


		// With no data, the previous mTaskChatData is kept and the display is recomputed from it.
		if (data == null)
		{
			updateDisplay();
			return;
		}


		// Computed before the list is replaced. With 5 messages shown and 6 loaded the list
		// scrolls down; with 6 and 6 the user's scroll position is kept.
		boolean shouldScrollToBottom = data.messages != null && this.mMessageList.size() < data.messages.size();

		this.mTaskChatData = data;

		Log.v(LOG_TAG, "onLoadFinished - data : " + data);

		// -- Add all the message in the list
		this.mMessageList.clear();
		// The optimistic message added by SendMessageTask is discarded here and replaced by the
		// server's list.
		this.mMessageList.addAll(data.messages);

		// The footer is added once per ListView; a recreated view gets it again on its first
		// result.
		if (mMessageListView.getFooterViewsCount() == 0)
		{
			mMessageListView.addFooterView(mListFooterView);
		}

		if (mMessageListView.getAdapter() != null && mListAdapter != null)
		{
			mListAdapter.notifyDataSetChanged();
		}
		else
		{
			// The adapter needs the owner id and the currency code from the first result. This
			// first display also asks the parent task screen to refresh.
			mListAdapter = new TaskChatMessageListAdapter(getActivity(), getTaskCategory(), this.mMessageList,
					data.task.getOwnerUserId(), data.task.getCurrencyCode());
			mMessageListView.setAdapter(mListAdapter);

			// --- First Time Display We tell this to our parents
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
			bManager.sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));
		}

		// -----------
		// Compute display
		// -----------
		if (data.isUserConnected && mMessageList.size() > 1)
		{
			mBlockUserButton.setVisibility(View.VISIBLE);
		}

		if (shouldScrollToBottom)
		{
			scrollListViewToBottom(mMessageListView);
		}

		updateDisplay();
	}

	private Category getTaskCategory()
	{
		// Without a category argument, the first entry of the category store is used.
		return getArguments() != null && getArguments().containsKey(ARG_TASK_CATEGORY) ? (Category) getArguments().getSerializable(ARG_TASK_CATEGORY) :
				(Category) CategoryDatastore.with(getActivity().getApplicationContext()).getAll().get(0);
	}

	/**
	 * Chooses the controls from the state flags. For the owner: after acceptance and before
	 * feedback, the leave-feedback and cancel buttons; before acceptance, the accept button under
	 * conditions. For the other user: after acceptance, the ask-for-feedback button until feedback
	 * is done; before acceptance, the price input and its hint.
	 */
	private void updateDisplay()
	{
		if (mTaskChatData != null)
		{
			if (mTaskChatData.isUserOwner)
			{
				if (mTaskChatData.isChatPurposeIsAccepted)
				{
					if (mTaskChatData.isFeedbackOnHelperIsDone)
					{
						// No button here
					}
					else
					{
						mLeaveFeedbackButton.setVisibility(View.VISIBLE);
						mLeaveFeedbackButton.setText(getString(R.string.task_chat_offer_leave_feedback_button_label, mTaskChatData.chat.getContacterUserShortName()));


						mOfferCancelButton.setVisibility(View.VISIBLE);
						mOfferCancelButton.setText(getString(R.string.task_chat_offer_cancel_button_label, mTaskChatData.task.getSelectedShortName()));


						mBottomButtonLayout.setVisibility(View.VISIBLE);

					}
				}
				else
				{
					// --- Accept button is only for task not premium && where a chat has been open with the helper

					if (mTaskChatData.chat != null && (mTaskChatData.task.getPremium() == null || !mTaskChatData.task.getPremium())
							&& mTaskChatData.task.getSelectedUserId() == null)
					{

						mOfferAcceptButton.setVisibility(View.VISIBLE);
						mBottomButtonLayout.setVisibility(View.VISIBLE);
					}

				}

				// The tutorial header is attached only for the owner and only once, because the
				// header count becomes 1 after the first add.
				if (mListHeaderView != null && mMessageListView.getHeaderViewsCount() == 0)
				{
					mMessageListView.addHeaderView(mListHeaderView);
				}
			}
			else // if (!mTaskChatData.isUserOwner)
			{
				if (mTaskChatData.isChatPurposeIsAccepted)
				{
					mBottomPurposeLayout.setVisibility(View.GONE);

					if (mTaskChatData.isFeedbackOnHelperIsDone)
					{
						// Do nothing
					}
					else
					{
						mBottomButtonLayout.setVisibility(View.VISIBLE);
						mAskForFeedbackButton.setVisibility(View.VISIBLE);
					}

				}
				else
				{

					mBottomPurposeLayout.setVisibility(View.VISIBLE);

					// A null tag means the price has never been set, so the initial value is
					// filled only once and reloads keep what the user typed.
					if (mPurposeInputEditText.getTag() == null)
					{
						float nearestPrice;

						// With an owner budget the start price is the top of the price range,
						// otherwise 0. The seek bar jumps to the table entry nearest that amount.
						if (mTaskChatData.isOwnerHasBudget)
						{
							nearestPrice = mTaskChatData.task.getPriceRangeMax();
						}
						else
						{
							nearestPrice = 0;
						}

						mPurposeInputSeekBar.setProgress(TaskPriceResHelper.with(getActivity()).getNearestIndex((int) nearestPrice));
						updatePurposeValue(nearestPrice);

						TextView currencyView = ((TextView) getView().findViewById(R.id.task_chat_bottom_purpose_buget_currency_textview));
						// Currency.getInstance throws for a code it does not know, so the task
						// must carry a valid ISO 4217 code.
						Currency currency = Currency.getInstance(mTaskChatData.task.getCurrencyCode());
						currencyView.setText(currency.getSymbol());
					}

					// The two hints differ only by their string resource; both get the owner's
					// short name, the whole part of the maximum price and the currency symbol.
					if (mTaskChatData.isChatHasPurpose)
					{

						((TextView) getView().findViewById(R.id.task_chat_bottom_purpose_hint_label_textview))
								.setText(getString(R.string.task_chat_offer_make_hint_second_label,
										mTaskChatData.task.getOwnerShortName(),
										mTaskChatData.task.getPriceRangeMax().intValue(),
										Currency.getInstance(mTaskChatData.task.getCurrencyCode()).getSymbol()));
					}
					else
					{
						((TextView) getView().findViewById(R.id.task_chat_bottom_purpose_hint_label_textview))
								.setText(getString(R.string.task_chat_offer_make_hint_label,
										mTaskChatData.task.getOwnerShortName(),
										mTaskChatData.task.getPriceRangeMax().intValue(),
										Currency.getInstance(mTaskChatData.task.getCurrencyCode()).getSymbol()));
					}
				}
			}
		}
	}

	/**
	 * A premium task always gets a header without a got-it button. Otherwise the header shows only
	 * while the matching tutorial has not been recorded as understood: the helper tutorial when
	 * contacting from the match list, the general one in other cases.
	 */
	private void inflateMessageListHeader(LayoutInflater inflater)
	{
		if (isTaskPremium())
		{
			showTutoInMessageListHeader(R.string.task_chat_tutorial_label_premium, false);
		}
		else
		{
			boolean tutoChatHasAlreadyBeUnderstood = Preferences.isTutoChatHasAlreadyBeUnderstood(getActivity().getApplicationContext());
			boolean tutoChatContactingHelperHasAlreadyBeUnderstood = Preferences.isTutoChatContactingHelperHasAlreadyBeUnderstood(getActivity().getApplicationContext());

			if (!tutoChatHasAlreadyBeUnderstood || !tutoChatContactingHelperHasAlreadyBeUnderstood)
			{

				if (isOpenContactingHelperFromMatchList())
				{
					// -- Show this tuto if Task NOT PREMIUM
					if (!tutoChatContactingHelperHasAlreadyBeUnderstood)
					{
						showTutoInMessageListHeader(R.string.task_chat_tutorial_helper_match_label, true);
					}
					else
					{
						// Nothing to do
					}
				}
				else
				{
					if (!tutoChatHasAlreadyBeUnderstood)
					{
						showTutoInMessageListHeader(R.string.task_chat_tutorial_label, true);
					}
				}
			}
		}
	}

	/**
	 * Only builds the header view; updateDisplay attaches it later. Calling it again replaces the
	 * previous header.
	 */
	private void showTutoInMessageListHeader(@StringRes int messageResId, boolean showGotItButton)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListHeaderView = inflater.inflate(R.layout.list_header_task_chat_tuto, null, false);
		((TextView) mListHeaderView.findViewById(R.id.task_chat_tuto_message_textview)).setText(messageResId);

		if (showGotItButton)
		{
			mListHeaderView.findViewById(R.id.task_chat_tuto_gotit_button).setVisibility(View.VISIBLE);
			mListHeaderView.findViewById(R.id.task_chat_tuto_gotit_button).setOnClickListener(mButtonOnClickListener);
		}
		else
		{
			mListHeaderView.findViewById(R.id.task_chat_tuto_gotit_button).setVisibility(View.GONE);


		}
	}


	// ----------------
	// SUB CLASS -- Handler
	// ----------------

	public static class ChatHandler extends Handler
	{

		/**
		 * Message codes. arg1 on a refresh message says whether that broadcast schedules the next
		 * one.
		 */
		private final static int HANDLER_BROADCAST_REFRESH = 0;
		private final static int HANDLER_LAUNCH_REFRESH_AFTER_ACTION = 1;
		private final static int HANDLER_SHOW_BOTTOM_LAYOUT = 2;
		private final static int HANDLER_HIDE_BOTTOM_LAYOUT = 3;
		private final static int HANDLER_LAUNCH_REFRESH_LOOP = 4;

		/**
		 * A strong reference to the fragment, so the handler's messages keep it reachable until
		 * onDestroy clears them.
		 */
		private final TaskDetailsChatFragment mFragment;
		/**
		 * Period of the refresh loop, 45 seconds.
		 */
		private static final long REFRESH_LOOP_TIME_MS = 45 * 1000L;


		/**
		 * The delay before showing the bottom layout gives a following hide the chance to cancel
		 * it.
		 */
		private static final long SHOW_HIDE_BOTTOM_LAYOUT_DELAYED_TIME_MS = 250L;


		public ChatHandler(TaskDetailsChatFragment fragment)
		{
			// Bound to the main looper, so handleMessage may touch views.
			super(Looper.getMainLooper());
			mFragment = fragment;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_BROADCAST_REFRESH:
					LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mFragment.getActivity());
					bManager.sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_CHAT_DISPLAY_NEED_REFRESH"));

					// -- Launched the next one
					if (msg.arg1 == 1)
					{
						// Only arg1 = 1 schedules the next broadcast; arg1 = 0 sends a single
						// broadcast.
						sendMessageDelayed(obtainMessage(ChatHandler.HANDLER_BROADCAST_REFRESH, 1, 0), REFRESH_LOOP_TIME_MS);
					}
					break;

				case HANDLER_LAUNCH_REFRESH_LOOP:
					// -- clean existing
					removeMessages(ChatHandler.HANDLER_BROADCAST_REFRESH);
					// -- schedule the next in REFRESH_LOOP_TIME_MS
					sendMessageDelayed(obtainMessage(ChatHandler.HANDLER_BROADCAST_REFRESH, 1, 0), REFRESH_LOOP_TIME_MS);
					break;


				// After an action the broadcasts come at 0 s and 10 s as single shots, then at 25
				// s the loop resumes and repeats at 70 s, 115 s and so on.
				case HANDLER_LAUNCH_REFRESH_AFTER_ACTION:
					// -- clean existing
					removeMessages(ChatHandler.HANDLER_BROADCAST_REFRESH);

					// -- re schedule for 1 time now
					sendMessage(obtainMessage(ChatHandler.HANDLER_BROADCAST_REFRESH, 0, 0));

					// -- send one more display refresh 10s later
					sendMessageDelayed(obtainMessage(ChatHandler.HANDLER_BROADCAST_REFRESH, 0, 0), 10 * 1000L);

					// -- re schedule the next in x seconds
					sendMessageDelayed(obtainMessage(ChatHandler.HANDLER_BROADCAST_REFRESH, 1, 0), 25 * 1000L);
					break;


				case HANDLER_SHOW_BOTTOM_LAYOUT:
					mFragment.mChatBottomLayout.setVisibility(View.VISIBLE);
					// Once the layout is visible again the list scrolls down, so the newest
					// messages and the send box stay in view.
					mFragment.scrollListViewToBottom(mFragment.mMessageListView);
					break;

				case HANDLER_HIDE_BOTTOM_LAYOUT:
					mFragment.mChatBottomLayout.setVisibility(View.GONE);
					break;
			}
		}

		public void showBottomLayout()
		{
			// A pending hide is cancelled and the show waits 250 ms.
			removeMessages(ChatHandler.HANDLER_HIDE_BOTTOM_LAYOUT);
			sendEmptyMessageDelayed(ChatHandler.HANDLER_SHOW_BOTTOM_LAYOUT, SHOW_HIDE_BOTTOM_LAYOUT_DELAYED_TIME_MS);
		}

		public void hideBottomLayout()
		{
			// A pending show is cancelled and the hide runs at once, so a show followed quickly by
			// a hide never makes the layout appear.
			removeMessages(ChatHandler.HANDLER_SHOW_BOTTOM_LAYOUT);
			sendEmptyMessage(ChatHandler.HANDLER_HIDE_BOTTOM_LAYOUT);
		}
	}

	// ----------------
	// OVERRIDE -- Callback mechanism
	// ----------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful connect that carries the caller bundle is handled; the action saved
		// before connecting is then replayed.
		if (requestCode == ConnectActivity.REQUEST_CODE_CONNECT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Handle return data
				if (data.hasExtra("ConnectActivity.extra.callerData"))
				{
					Bundle connectDataBundle = data.getBundleExtra("ConnectActivity.extra.callerData");
					onConnectSucceedResult(connectDataBundle.getString("action"), connectDataBundle);
				}
			}
		}
	}


	// ----------------
	// Protected METHOD
	// ----------------
	private void onConnectSucceedResult(String action, Bundle connectBundleValue)
	{
		// The action string is the one stored by the click handler: sending a message goes
		// straight to SendMessageTask, and an offer shows its confirmation again.
		if (action.equals("sendMessage"))
		{
			SendMessageTask task = new SendMessageTask(this, connectBundleValue.getString("message"),
					isUserOwner(), isChatMailAndPhoneIsAuthorized());
			task.execute();
		}
		else if (action.equals("makeOffer"))
		{
			// The confirm message was built before connecting, but the price actually sent is read
			// from the input tag when the user confirms.
			DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(connectBundleValue.getString("confirmMessage"),
					mConfirmSendDialogCallback));
		}


	}

	private void scrollListViewToBottom(final ListView listView)
	{
		if (listView != null)
		{
			// Posted so the selection applies after the adapter change has been laid out. With a
			// header or footer present, ListView wraps the adapter, so the count includes them and
			// the last row is the footer with the send box.
			listView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Select the last row so it will scroll into view...
					listView.setSelection(listView.getAdapter().getCount() - 1);
				}
			});
		}
	}

	private boolean isChatMailAndPhoneIsAuthorized()
	{
		// False without data or task, true for a premium task, otherwise true only once the offer
		// in the chat has been accepted.
		return this.mTaskChatData == null || this.mTaskChatData.task == null ? false
				:
				// if task is premium mail and phone is available 
				(isTaskPremium() ? true
						// else only if chat is accepted
						: this.mTaskChatData.isChatPurposeIsAccepted);
	}

	private boolean isUserOwner()
	{
		// False until the first load result arrives.
		return this.mTaskChatData == null ? false : this.mTaskChatData.isUserOwner;
	}

	/**
	 * Base of the server actions. The result is the chat id returned by the server, or null, and
	 * onPostExecute uses it to store a newly created chat.
	 */
	protected static abstract class AbstractActionTask<T> extends AsyncTask<T, Void, Long>
	{
		protected final TaskDetailsChatFragment mFragment;
		protected final Context mContext;
		protected final EvrelorGae.GaeSecureServer mGaeSecureServer;

		protected final Long mChatId;
		protected final Long mTaskId;

		protected AbstractActionTask(TaskDetailsChatFragment fragment)
		{
			this.mFragment = fragment;
			// The application context is kept for the server client, analytics and broadcasts.
			this.mContext = mFragment.getActivity().getApplicationContext();
			// The task id comes from the host activity's intent and is -1 if the extra is missing.
			this.mTaskId = mFragment.getActivity().getIntent().getLongExtra("TaskDetailsActivity.task.id", -1L);
			// The chat id is captured when the task is built; a chat created in the meantime is
			// not seen by this task.
			this.mChatId = fragment.getChatId();

			this.mGaeSecureServer = EvrelorGae.build(mContext).getSecureServer();
		}

		@Override
		protected void onPostExecute(Long chatId)
		{
			// A null result skips the id update but still triggers the refreshes below.
			if (chatId != null)
			{
				// Only the first id is stored and counted as a new contact; later results leave
				// the stored id alone.
				if (mFragment.getChatId() == -1)
				{
					// Step Contact Task Analytics // if ChatId is not know before Sending message
					FlurryUtils.recordTaskContact(mContext, 0);
					mFragment.setChatId(chatId);
				}
			}

			// Every completed action asks the parent screen to refresh, and restarts the refresh
			// schedule while the fragment is resumed.
			if (mFragment.isResumed())
			{
				// Restarting the schedule only while resumed keeps the loop stopped while paused,
				// since onPause cleared it.
				mFragment.mHandler.sendEmptyMessage(ChatHandler.HANDLER_LAUNCH_REFRESH_AFTER_ACTION);
			}

			// -- Refresh Parent Task Details Display
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
			bManager.sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));

		}


	}

	/**
	 * Blocks the other user and leaves the screen. It always returns null, and its onPostExecute
	 * skips the base refresh and id logic.
	 */
	private static class BlockUserTask extends AbstractActionTask<Void>
	{
		private final Activity mActivity;

		public BlockUserTask(TaskDetailsChatFragment fragment)
		{
			super(fragment);
			// The activity is kept to leave the screen once the call has finished.
			this.mActivity = fragment.getActivity();

		}

		@Override
		protected Long doInBackground(Void... params)
		{
			FlurryUtils.logEvent(mContext, FlurryUtils.Event.User_Block);
			mGaeSecureServer.taskChatBlockUser(mChatId);
			// The local list of blocked ids is refreshed after the server call, inside the same
			// background step.
			ModerationUtils.refreshBlockUserIds(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Long chatId)
		{
			// -- Super is not called here
			mActivity.onBackPressed();
		}

	}

	private static class AcceptPurposeTask extends AbstractActionTask<Void>
	{

		public AcceptPurposeTask(TaskDetailsChatFragment fragment)
		{
			super(fragment);
		}

		@Override
		protected Long doInBackground(Void... params)
		{
			FlurryUtils.logEvent(mContext, FlurryUtils.Event.Chat_ProposalAccept, mTaskId);
			// Accepts the pending offer in this chat.
			return mGaeSecureServer.taskChatAcceptPurpose(mChatId);
		}
	}

	private static class CancelDealTask extends AbstractActionTask<Void>
	{

		public CancelDealTask(TaskDetailsChatFragment fragment)
		{
			super(fragment);
		}

		@Override
		protected Long doInBackground(Void... params)
		{
			FlurryUtils.logEvent(mContext, FlurryUtils.Event.Chat_ProposalCancel, mTaskId);
			// Cancels the accepted deal in this chat.
			return mGaeSecureServer.taskChatCancelPurpose(mChatId);
		}
	}

	private static class AskForFeedbackAboutHelperTask extends AbstractActionTask<Void>
	{

		public AskForFeedbackAboutHelperTask(TaskDetailsChatFragment fragment)
		{
			super(fragment);
		}

		@Override
		protected Long doInBackground(Void... params)
		{
			// Asks the helper to leave feedback.
			return mGaeSecureServer.taskChatAskForFeedbackAboutHelper(mChatId);
		}
	}

	private static class AskForPurposeTask extends AbstractActionTask<Void>
	{

		public AskForPurposeTask(TaskDetailsChatFragment fragment)
		{
			super(fragment);
		}

		@Override
		protected Long doInBackground(Void... params)
		{
			// Asks the helper to make an offer; sent when the owner presses accept while no offer
			// exists.
			return mGaeSecureServer.taskChatAskForPurpose(mChatId);
		}
	}

	private static class SendPurposeTask extends AbstractActionTask<Float>
	{

		public SendPurposeTask(TaskDetailsChatFragment fragment)
		{
			super(fragment);
		}

		@Override
		protected Long doInBackground(Float... params)
		{
			FlurryUtils.logEvent(mContext, FlurryUtils.Event.Chat_ProposalSend, mTaskId);
			return params.length > 0 ? mGaeSecureServer.taskChatMakePurpose(mTaskId, mChatId, params[0], null) :
					mGaeSecureServer.taskChatMakePurpose(mTaskId, mChatId, null, null);
		}


	}

	private static class SendMessageTask extends AbstractActionTask<Void>
	{

		/**
		 * The same fragment reference as the inherited field, kept here as well.
		 */
		private final TaskDetailsChatFragment mFragment;
		private final String mMessage;
		private final boolean mIsOwner;
		private final boolean mMailAndPhoneAuthorized;
		/**
		 * Set only when the owner sends and a helper argument exists; otherwise null, which is
		 * what a new chat to the helper then receives.
		 */
		private Long mHelperId;

		public SendMessageTask(TaskDetailsChatFragment fragment, String message, boolean isOwner, boolean mailAndPhoneAuthorized)
		{
			super(fragment);
			this.mFragment = fragment;
			this.mMessage = message;
			this.mIsOwner = isOwner;
			this.mMailAndPhoneAuthorized = mailAndPhoneAuthorized;
			if (mIsOwner && fragment.getArguments().containsKey(ARG_HELPER_KEY))
				mHelperId = ((HelperDisplayResult) fragment.getArguments().getSerializable(ARG_HELPER_KEY)).getUserId();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();


			// -- To Chat Unauthorized Display the appropriate Message
			if (!mMailAndPhoneAuthorized && !StringUtils.isChatMessageValid(mMessage))
			{

				String message = mContext.getString(mIsOwner ? R.string.task_chat_dialog_warning_unauthorized_mail_phone_needer_label :
						R.string.task_chat_dialog_warning_unauthorized_mail_phone_helper_label);

				DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newWarningInstance(message, null));
				cancel(false);

				if (!mFragment.mChatNotAuthorizedFlurrySend)
				{
					mFragment.mChatNotAuthorizedFlurrySend = true;
					FlurryUtils.logEvent(mContext, FlurryUtils.Event.Chat_NotAuthorizedSendMailOrPhone);
				}

			}
			else
			{
				// Disabled until onPostExecute re-enables it, which prevents a double send.
				mFragment.mListFooterView.findViewById(R.id.task_chat_send_message_button).setEnabled(false);

				// --- clean inputs
				KeyboardUtil.hideKeyboard(mFragment.getActivity());

				// -- Update directly the UI with the presumed successful
				EvrelorAccount account = EvrelorAccountManager.get(mContext).getAccount();
				// Adds the message to the list at once, dated 10 seconds in the past; the next
				// load result replaces it with the server's copy.
				if (account != null)
				{
					V2EvrelorTaskChatMess chatMessage = new V2EvrelorTaskChatMess();
					chatMessage.setType(V2EvrelorTaskChatMess.Type.TextMessage.name());
					chatMessage.setAuthorId(account.userId);
					chatMessage.setAuthorShortName(account.userName);
					chatMessage.setMessage(mMessage);
					chatMessage.setPostDate(new Date(System.currentTimeMillis() - 10 * 1000L));

					mFragment.mMessageList.add(chatMessage);
					mFragment.mListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Long doInBackground(Void... params)
		{

			FlurryUtils.logEvent(mContext, FlurryUtils.Event.Chat_MessageSend, mTaskId, mMessage);

			// An existing chat gets the message appended. Otherwise a new chat is opened: by the
			// owner towards the stored helper id, or by the other user towards the task owner.
			return mChatId != -1L ? mGaeSecureServer.taskChatAddMessage(mChatId, mMessage)
					:
					// New Chat
					(mIsOwner ? mGaeSecureServer.taskChatNewMessageToHelper(mTaskId, mHelperId, mMessage)
							: mGaeSecureServer.taskChatNewMessageToNeeder(mTaskId, mMessage));

		}

		@Override
		protected void onPostExecute(Long chatId)
		{
			// The base handling runs first and stores a new chat id. The input is cleared only if
			// the fragment is still added.
			super.onPostExecute(chatId);
			if (mFragment.isAdded())
			{
				mFragment.mSendMessageEditText.setText("");
				mFragment.mSendMessageEditText.clearFocus();
				mFragment.mListFooterView.findViewById(R.id.task_chat_send_message_button).setEnabled(true);
			}
		}
	}

	// ----------------
	// INNER CLASS
	// ----------------

	private class ConfirmConnectDialogCallback extends MessageDialog.MessageDialogCallback
	{
		/**
		 * The bundle names the action to replay after connecting and carries its data.
		 */
		private final Bundle mConnectBundleValue;

		protected ConfirmConnectDialogCallback(Bundle connectBundleValue)
		{
			this.mConnectBundleValue = connectBundleValue;
		}

		@Override
		public void onDismiss(int which)
		{
			// Only the positive button starts the connect flow; its result returns through
			// onActivityResult with this bundle.
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				ConnectActivity.startActivityForResult(getActivity(), ConnectActivity.UserFlow.AsHelper, mConnectBundleValue);

				FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Connect_Open, FlurryUtils.ScreenKey.TaskChat);

			}
		}
	}

	// ----------------
	// PRIVATE METHOD
	// ----------------

	private void askUserForConnect(Bundle connectBundleValue)
	{
		// ---NOT CONNECTED
		DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(getString(R.string.connect_mandatory_dialog_label),
				new ConfirmConnectDialogCallback(connectBundleValue)));
	}

	/**
	 * The field shows the whole part and the tag keeps the exact float. setText fires the
	 * TextWatcher, which sets the tag to the parsed integer, and setTag then restores the float:
	 * 49.5 shows "49" but stores 49.5.
	 */
	private void updatePurposeValue(Float value)
	{
		mPurposeInputEditText.setText(String.format("%s", value.intValue()));
		mPurposeInputEditText.setTag(value);
	}


	// ----------------
	// LISTENER
	// ----------------

	private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags are handled, so progress set by the TextWatcher does not write the
			// text back.
			if (fromUser)
			{
				updatePurposeValue((float) TaskPriceResHelper.with(getActivity()).getValue(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

	};


	private final TextWatcher mPurposeValueTextChangeListener = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Empty text leaves the last tag and seek bar position unchanged. A typed amount moves
			// the seek bar to the nearest table entry.
			if (!TextUtils.isEmpty(s.toString()))
			{

				final int value = Integer.parseInt(s.toString());
				mPurposeInputEditText.setTag(Float.valueOf(value));
				mPurposeInputSeekBar.setProgress(TaskPriceResHelper.with(getActivity()).getNearestIndex(value));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	private final TextView.OnEditorActionListener mPurposeValueOnEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// On an editor action an empty field gets back the last stored amount. Returning false
			// leaves the default action handling in place.
			if (TextUtils.isEmpty(v.getText()))
			{
				v.setText(String.format("%s", ((Float) v.getTag()).intValue()));
			}

			return false;
		}
	};

	private final View.OnClickListener mButtonOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			switch (v.getId())
			{
				case R.id.task_chat_tuto_gotit_button:
				{
					// The got-it button exists only on non-premium headers. It records the
					// matching tutorial as understood and removes the header; a failure is only
					// logged.
					try
					{
						// .. COUNTERS FIRST Time view  Helper Contact
						if (!isTaskPremium())
						{
							if (isOpenContactingHelperFromMatchList())
							{
								Preferences.recordTutoChatContactingHelperHasBeUnderstood(getActivity().getApplicationContext());
							}
							else
							{
								Preferences.recordTutoChatHasBeUnderstood(getActivity().getApplicationContext());
							}
						}

						mMessageListView.removeHeaderView(mListHeaderView);
						mListHeaderView = null;
					}
					catch (Exception e)
					{
						Log.w(LOG_TAG, "Error when mark as ok, chat tuto", e);
					}
				}
				break;

				case R.id.task_chat_offer_accept_button:

					// With an offer present, a confirmation is shown for each message flagged as
					// the last offer. Without one, the owner is told so and the helper is asked to
					// make an offer.
					if (mTaskChatData.isChatHasPurpose)
					{

						FlurryUtils.logEvent(getActivity(), FlurryUtils.Event.Chat_ClickAcceptWithPurpose, mTaskChatData.task.getId());

						for (V2EvrelorTaskChatMess chatMessage : mTaskChatData.messages)
						{
							if (chatMessage.getIsLastPurpose() != null && chatMessage.getIsLastPurpose())
							{
								final String message = getString(R.string.task_chat_dialog_offer_accept_confirm_label,
										chatMessage.getAuthorShortName(),
										" " + getString(R.string.task_chat_price_label,
												FormatUtils.getPriceLabel(chatMessage.getPurposePrice(), mTaskChatData.task.getCurrencyCode())));

								DialogHelper.showDialog(TaskDetailsChatFragment.this.getActivity(),
										MessageDialog.newConfirmInstance(message, mConfirmAcceptOfferDialogCallback));
							}
						}
					}
					else
					{
						// What to do here if somehow the buyer does not have taken position ? // Ask He ?
						FlurryUtils.logEvent(getActivity(), FlurryUtils.Event.Chat_ClickAcceptWithoutPurpose, mTaskChatData.task.getId());
						DialogHelper.showDialog(getActivity(),
								MessageDialog.newVerboseInstance(getString(R.string.task_chat_offer_accept_no_proposal_popup_label,
										mTaskChatData.chat.getContacterUserShortName()), null));

						// Notify Helper ( Contacter )  He should take position
						AskForPurposeTask askForPurposeTask = new AskForPurposeTask(TaskDetailsChatFragment.this);
						askForPurposeTask.execute();
					}

					break;

				case R.id.task_chat_offer_cancel_button:
					// Confirming the dialog runs CancelDealTask through mCancelSendDialogCallback.
					final String longMessage = getString(R.string.task_chat_dialog_offer_cancel_confirm_label, mTaskChatData.task.getSelectedShortName());
					DialogHelper.showDialog(TaskDetailsChatFragment.this.getActivity(),
							MessageDialog.newConfirmInstance(longMessage, mCancelSendDialogCallback));
					break;

				case R.id.task_chat_leave_feedback_button:
					FlurryUtils.logEvent(getActivity(), FlurryUtils.Event.Chat_LeaveFeedback, mTaskChatData.task.getId());
					((TaskDetailsActivity) TaskDetailsChatFragment.this.getActivity()).showUserFeedbackPage(mTaskChatData.chat.getContacterUserShortName());
					break;

				case R.id.task_chat_ask_for_feedback_button:
					FlurryUtils.logEvent(getActivity(), FlurryUtils.Event.Chat_AskForFeedback, mTaskChatData.task.getId());

					AskForFeedbackAboutHelperTask askForFeedbackTask = new AskForFeedbackAboutHelperTask(TaskDetailsChatFragment.this);
					askForFeedbackTask.execute();
					break;

				case R.id.task_chat_offer_make_button:


					// The price text comes from the input tag, the same value SendPurposeTask
					// sends when the user confirms.
					final String message = getString(R.string.task_chat_dialog_offer_make_confirm_label,
							mTaskChatData.task.getOwnerShortName(),
							" " + getString(R.string.task_chat_price_label, FormatUtils.getPriceLabel((Float) mPurposeInputEditText.getTag(), mTaskChatData.task.getCurrencyCode())));

					// A user who is not connected is asked to connect first; the action and
					// message are saved so onActivityResult can show the confirmation again.
					if (!mTaskChatData.isUserConnected)
					{
						Bundle connectBundleValue = new Bundle();
						connectBundleValue.putString("action", "makeOffer");
						connectBundleValue.putString("confirmMessage", message);
						askUserForConnect(connectBundleValue);
					}
					else
					{

						DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(message, mConfirmSendDialogCallback));
					}

					break;

				case R.id.task_chat_block_user_button:

					final String askBlockMessage = getString(R.string.moderation_dialog_block_user_confirm_label);
					DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(askBlockMessage, mConfirmBlockUserDialogCallback));
					break;


				case R.id.task_chat_send_message_button:

					final String messageToSend = mSendMessageEditText.getText().toString();
					// Empty text is ignored. A user who is not connected is asked to connect
					// first, and the text is kept in the bundle for the send after login.
					if (!TextUtils.isEmpty(messageToSend))
					{
						if (!mTaskChatData.isUserConnected)
						{
							Bundle connectBundleValue = new Bundle();
							connectBundleValue.putString("action", "sendMessage");
							connectBundleValue.putString("message", messageToSend);
							askUserForConnect(connectBundleValue);
						}
						else
						{

							SendMessageTask task = new SendMessageTask(TaskDetailsChatFragment.this, messageToSend, isUserOwner(),
									isChatMailAndPhoneIsAuthorized());
							task.execute();
						}
					}
					break;

			}

		}
	};

	private final MessageDialog.MessageDialogCallback mConfirmAcceptOfferDialogCallback = new MessageDialog.MessageDialogCallback()
	{
		@Override
		public void onDismiss(int dialogIdentifier)
		{
			if (dialogIdentifier == DialogInterface.BUTTON_POSITIVE)
			{
				// The button is hidden at once so it cannot be pressed again while the call runs.
				mOfferAcceptButton.setVisibility(View.GONE);
				AcceptPurposeTask acceptTask = new AcceptPurposeTask(TaskDetailsChatFragment.this);
				acceptTask.execute();
			}
		}
	};

	private final MessageDialog.MessageDialogCallback mConfirmSendDialogCallback = new MessageDialog.MessageDialogCallback()
	{
		@Override
		public void onDismiss(int dialogIdentifier)
		{
			if (dialogIdentifier == DialogInterface.BUTTON_POSITIVE)
			{
				SendPurposeTask sendPurposeTask = new SendPurposeTask(TaskDetailsChatFragment.this);
				// The tag is read when the user confirms, so a price changed while the dialog was
				// open is the one sent.
				sendPurposeTask.execute((Float) mPurposeInputEditText.getTag());
			}
		}
	};

	private final MessageDialog.MessageDialogCallback mConfirmBlockUserDialogCallback = new MessageDialog.MessageDialogCallback()
	{
		@Override
		public void onDismiss(int dialogIdentifier)
		{
			if (dialogIdentifier == DialogInterface.BUTTON_POSITIVE)
			{
				BlockUserTask actionTask = new BlockUserTask(TaskDetailsChatFragment.this);
				actionTask.execute();
			}
		}
	};

	protected final MessageDialog.MessageDialogCallback mCancelSendDialogCallback = new MessageDialog.MessageDialogCallback()
	{
		@Override
		public void onDismiss(int dialogIdentifier)
		{
			if (dialogIdentifier == DialogInterface.BUTTON_POSITIVE)
			{
				CancelDealTask cancelDealTask = new CancelDealTask(TaskDetailsChatFragment.this);
				cancelDealTask.execute();
			}
		}
	};

	/**
	 * This OnLongClickListener is a Trick to manage Button long click.
	 * Here onLongButton is manage like onClickButton but after a delay if the view is still pressed
	 * the onLongClickListener is execute.
	 */
	private final View.OnLongClickListener mPriceButtonOnLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(final View v)
		{

			// Repeats the click at once, then every 250 ms as long as the view stays pressed, by
			// calling itself again.
			mButtonOnClickListener.onClick(v);

			Handler longClickHandler = new Handler();
			longClickHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (v.isPressed())
					{
						mPriceButtonOnLongClickListener.onLongClick(v);
					}
				}
			}, 250);

			return true;
		}
	};


	/**
	 * The last detected keyboard state, so that only changes act on the bottom layout.
	 */
	private boolean mIsKeyboardShown = false;
	private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			// -- Hide the chat bottom layout while the soft keyboard is shown
			if (isAdded() && !getView().findViewById(R.id.task_chat_bottom_purpose_buget_edit_text).hasFocus())
			{


				// Skipped while the price field has focus, so typing a price leaves the bottom
				// layout in place.
				final View rootView = mSendMessageEditText.getRootView();

				Rect r = new Rect();

				rootView.getWindowVisibleDisplayFrame(r);

				// The keyboard counts as shown when more than 128 dp sits below the visible frame.
				// At density 2 the limit is 256 px: a root bottom of 1920 and a visible bottom of
				// 1100 give 820 px, so the keyboard is shown.
				DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

				/**
				 *
				 * the Keyboard is shown
				 * rootView.getBottom() is the absolute bottom of the activity == HEIGHT of screen when there is no dialog
				 * r.bottom is the absolute bottom of the app visible part. – r.top have the HEIGHT of the status bar
				 * heightDiff is all “blank” space below the app, so if it’s bigger than 128dp,
				 * we assume this is not blank space, but its the keyboard
				 */

				boolean isShown = (rootView.getBottom() - r.bottom) > (128 * metrics.density);

				// Only a change of state acts, so repeated layout passes with the keyboard still
				// open do nothing.
				if (isShown != mIsKeyboardShown)
				{
					mIsKeyboardShown = isShown;

					if (mIsKeyboardShown)
					{
						// -- Hide Bottom Layout
						mHandler.hideBottomLayout();
					}
					else
					{
						// -- Show Bottom Layout

						mHandler.showBottomLayout();

						// --- keyboard has been fly
						if (mSendMessageEditText.hasFocus())
						{
							// Once the keyboard has closed, the send box loses focus, so the next
							// layout pass does not treat it as still being edited.
							mSendMessageEditText.clearFocus();
						}
					}
				}
			}
		}


	};


}

/*
 * Shows the details screen for one task. A copy of the task passed in the launching intent is
 * drawn at once, and the loader's result then redraws everything through displayTaskDetailsData.
 * That method picks one outcome: a screen for a task type other than 0, a deactivated-task screen,
 * a redirect into a chat screen, or the full layout with owner info, dates, price, rating, chats,
 * helper matches and action buttons. The map and the loader finish in either order, so
 * displayStaticMap is called from both and draws only once the map and the loaded task are both
 * present. Click listeners and dialog callbacks read the shared mTaskData, and two AsyncTasks
 * resolve the address and deactivate the task off the main thread.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.fragment.dialog.ReactivateTaskDialog;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.loader.TaskDetailsLoader;
import com.evrelor.client.android.loader.TaskDetailsLoader.TaskData;
import com.evrelor.client.android.ui.RoundedImageView;
import com.evrelor.client.android.utils.ColorUtils;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.ModerationUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.data.category.model.Category;
import com.evrelor.client.webservice.model.HelperDisplayResult;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.model.V2EvrelorTaskChat;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the loader callback for TaskData, so the same loader result drives both the first full
 * render and any later redelivery, for example after a configuration change.
 */
public class TaskDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<TaskData> {

	private final static String LOG_TAG = TaskDetailsFragment.class.getSimpleName();

	/**
	 * Set only in onLoadFinished, and only from a non-null result. It stays null while only the
	 * intent copy is on screen, so the options menu, the owner-profile listeners and
	 * displayStaticMap all treat null as "not loaded yet".
	 */
	private TaskData mTaskData;

    /**
     * Assigned in the getMapAsync callback and null until then. displayStaticMap checks it, so a
     * render that happens before the map is ready simply skips the marker.
     */
    private GoogleMap mStaticGoogleMap;

	/**
	 * Bound only on the owner's screen for a task type other than 0. It finishes the activity and
	 * then opens the owner's profile. finish() only schedules the close, so getActivity() still
	 * returns the activity to use as the launch context.
	 */
	private final View.OnClickListener mUserOwnerDeprecatedOkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            getActivity().finish();
            if (mTaskData != null && mTaskData.task != null) {
                UserDetailsActivity.startActivity(getActivity(), mTaskData.task.getOwnerUserId(), mTaskData.task.getOwnerShortName());
            }
		}
	};

    /**
     * Shared by the owner avatar and the rating row. It does nothing until mTaskData holds a
     * loaded task, so taps made during the intent-only render are ignored.
     */
    private final View.OnClickListener mUserOwnerDetailsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mTaskData != null && mTaskData.task != null) {
                UserDetailsActivity.startActivity(getActivity(), mTaskData.task.getOwnerUserId(), mTaskData.task.getOwnerShortName());
            }
        }
    };

	/**
	 * Each chat row carries its chat id as a Long tag (set while the chat list is built). The cast
	 * reads that id and opens the chat fragment on the activity's back stack, passing the task
	 * category and the task's premium flag.
	 */
	private final View.OnClickListener mChatOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            ((TaskDetailsActivity) getActivity()).addFragmentToMainBackStack(
                    TaskDetailsChatFragment.newInstanceOpeningChat(getTaskCategory(), (Long) view.getTag(), mTaskData.task.getPremium()));
		}
	};

    /**
     * Helper rows are tagged with their HelperDisplayResult instead of an id. The whole object is
     * passed on so the chat fragment can open a new contact with that helper.
     */
    private final View.OnClickListener mHelperMatchListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((TaskDetailsActivity) getActivity()).addFragmentToMainBackStack(
                    TaskDetailsChatFragment.newInstanceContactingHelperFromMatchList(getTaskCategory(), (HelperDisplayResult) view.getTag(), mTaskData.task.getPremium()));
        }
    };

	/**
	 * The contact button only gets this listener after a server load, for a user who is neither
	 * the owner nor already a contacter. That is why mTaskData can be read here without a null
	 * check.
	 */
	private final View.OnClickListener mContactButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            // The contact event is logged before the chat fragment is opened, so it is recorded
            // even if the user backs out of the chat without sending anything.
            FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Contact, mTaskData.task);
            ((TaskDetailsActivity) getActivity()).addFragmentToMainBackStack(
                    TaskDetailsChatFragment.newInstanceContactingOwner(getTaskCategory()));
		}
	};

	/**
	 * Only asks for confirmation here. The deactivation request itself starts in
	 * mUnactivateTaskDialogCallback, and only on a positive answer.
	 */
	private final View.OnClickListener mUnactivateButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(getString(R.string.task_details_dialog_unactivate_confirm_label), mUnactivateTaskDialogCallback));
		}
	};

    /**
     * A CheckBox toggles its own checked state before its click listener runs. For an unflagged
     * task, the confirm dialog decides the final state and its callback unchecks the box on
     * refusal. For a task that is already flagged, the box is forced back to checked and an info
     * dialog is shown, so a flag cannot be withdrawn from this screen.
     */
    private final View.OnClickListener mFlagButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!mTaskData.task.getFlaged()) {
                DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(getString(R.string.report_dialog_confirm_report), mConfirmFlagTaskDialogCallback));
            } else {
                CheckBox flagCheckBox = ((CheckBox) getView().findViewById(R.id.task_details_flag_checkbox));
                flagCheckBox.setChecked(true);
                DialogHelper.showDialog(getActivity(), MessageDialog.newVerboseInstance(getString(R.string.report_dialog_confirm_report_again), null));
            }
        }
    };

    /**
     * Only BUTTON_POSITIVE flags the task. Any other dismissal value, including a negative answer,
     * falls to the else branch and undoes the checkbox's automatic toggle.
     */
    private final MessageDialog.MessageDialogCallback mConfirmFlagTaskDialogCallback = new MessageDialog.MessageDialogCallback() {
        @Override
        public void onDismiss(int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Flag, mTaskData.task);
                ModerationUtils.flagTask(getActivity().getApplicationContext(), mTaskData.task.getId());
            } else { // refused, just uncheck the checkbox
                CheckBox flagCheckBox = ((CheckBox) getView().findViewById(R.id.task_details_flag_checkbox));
                flagCheckBox.setChecked(false);
            }
        }
    };

    /**
     * Any result other than BUTTON_POSITIVE leaves the task untouched. The deactivate event is
     * logged only after confirmation, just before the AsyncTask is started.
     */
    private final MessageDialog.MessageDialogCallback mUnactivateTaskDialogCallback = new MessageDialog.MessageDialogCallback() {
        @Override
        public void onDismiss(int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Desactivate, mTaskData.task);
                new UnactivateTask(TaskDetailsFragment.this).execute();
            }
        }
    };

    /**
     * The reactivate event is logged when the dialog opens, not when reactivation succeeds, so a
     * cancelled dialog still counts as an event. The dialog receives the task id and type from the
     * loaded task.
     */
    private final View.OnClickListener mReactivateButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Reactivate, mTaskData.task);
            DialogHelper.showDialog(getActivity(), ReactivateTaskDialog.newInstance(mTaskData.task.getId(), mTaskData.task.getType(), mReactivateTaskCallback));
        }
    };

    private final ReactivateTaskDialog.ReactivateTaskCallback mReactivateTaskCallback = new ReactivateTaskDialog.ReactivateTaskCallback() {
        @Override
        public void onResult(boolean isSuccess) {
        }
    };

    /**
     * Opens the feedback page for the task's selected user, by short name. The button that
     * triggers it is visible only when the loaded data reports isFeedbackEnabled.
     */
    private final View.OnClickListener mLeaveFeedbackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String selectedShortName = mTaskData.task.getSelectedShortName();
            ((TaskDetailsActivity) getActivity()).showUserFeedbackPage(selectedShortName);
        }
    };

	/**
	 * Inflates the layout and starts the map asynchronously. No task data is touched here. The
	 * text fields are filled in onViewCreated and onLoadFinished.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_task_details, container, false);

		// Map classes such as BitmapDescriptorFactory need the Maps SDK initialized before use.
		// Calling this before the MapView is touched means the marker icon can be built whenever
		// displayStaticMap first succeeds.
		MapsInitializer.initialize(getActivity().getApplicationContext());
        MapView taskLocationMapView = (MapView) rootView.findViewById(R.id.task_details_mapview);
        // A MapView needs its host's lifecycle calls forwarded to it. The saved state is handed
        // over here so the map can restore its own state.
        taskLocationMapView.onCreate(savedInstanceState);
        // The ready callback may arrive before or after onLoadFinished. If the task is already
        // loaded, displayStaticMap draws the marker now. Otherwise the later call from
        // displayTaskDetailsData draws it.
        taskLocationMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mStaticGoogleMap = googleMap;
                displayStaticMap();
            }
        });

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLoader reuses an existing loader with the same id if there is one and delivers its
		// last result again. A rotated fragment therefore gets onLoadFinished again without a new
		// network load. The id comes from the LoaderId enum's ordinal.
		getLoaderManager().initLoader(LoaderId.TASK_DETAILS.ordinal(), null, this);
		// Required so that onCreateOptionsMenu is called. The menu stays empty until mTaskData is
		// set.
		setHasOptionsMenu(true);
	}

	@Override
	public Loader<TaskData> onCreateLoader(int id, Bundle args) {
		// The loader gets the application context and the hosting activity. The cast assumes this
		// fragment is always hosted by TaskDetailsActivity, as the listeners above also do.
		return new TaskDetailsLoader(getActivity().getApplicationContext(), (TaskDetailsActivity) getActivity());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The intent copy lets the screen show text immediately, before the loader returns.
		super.onViewCreated(view, savedInstanceState);
        // just init component to be displayed, layout is hidden now (by default)

        if (getActivity().getIntent().hasExtra("TaskDetailsActivity.task.object")) {
            // first display text information because already get at this time from task list item
            // map will be added asynchronously
            TaskData taskData = new TaskData();
            // Only the task field of a fresh TaskData is filled in here. The owner, chats and
            // helpers sections are therefore drawn from whatever the new TaskData holds until the
            // loader's result redraws the screen. mTaskData is left null on purpose, so this copy
            // never feeds the listeners or the map.
            taskData.task = (V2EvrelorTask) getActivity().getIntent()
                    .getSerializableExtra("TaskDetailsActivity.task.object");
            displayTaskDetailsData(taskData);
        }
	}

	@Override
	public void onLoadFinished(Loader<TaskData> loader, TaskData taskData) {
        // A null result is ignored, which keeps whatever was drawn last, either the intent copy or
        // an earlier load.
        if (taskData != null) {
            if (mTaskData == null) {
                // The Task_Read event is logged only on the first non-null delivery. Later
                // redeliveries or reloads arrive with mTaskData already set and do not log it
                // again.
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Read, taskData.task);
            }
            mTaskData = taskData;
    		displayTaskDetailsData(taskData);
    		// Rebuilding the menu now that mTaskData is non-null makes onCreateOptionsMenu inflate
    		// the share items.
    		getActivity().supportInvalidateOptionsMenu();
        }
	}

	@Override
	public void onLoaderReset(Loader<TaskData> loader) {
	}

	/**
	 * Sharing offers the loaded task; onLoadFinished rebuilds the menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mTaskData != null) {
			inflater.inflate(R.menu.menu_task_details, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both share actions read mTaskData.task directly. This is valid because the menu items
		// only exist once mTaskData is non-null. Returning true marks the item as handled, and any
		// other id goes to the superclass.
		if (item.getItemId() == R.id.action_share_facebook) {
			((TaskDetailsActivity) getActivity()).facebookShareTask(mTaskData.task);
		} else if (item.getItemId() == R.id.action_share_twitter) {
			((TaskDetailsActivity) getActivity()).twitterShareTask(mTaskData.task);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

    /**
     * Renders one TaskData snapshot and is called for both the partial intent copy and full loader
     * results. Sections that need server data check isLoadFromServer, so the intent copy shows
     * only text fields. It is called again on every load, so each section either sets both visible
     * and gone states or, for list containers, clears them first.
     */
    private void displayTaskDetailsData(TaskData taskData) {
        // Protects against a loader result or an intent render arriving while the fragment is
        // detached or its view is destroyed. Every later getView() call in this method relies on
        // this check.
        if (!isAdded() || getView() == null || taskData == null) {
            return;
        }

        // if deprecated purpose
        if (taskData.task.getType().intValue() != 0) {
            // Any task type other than 0 is handed to the deprecated-type screen, and none of the
            // detail sections below are drawn.
            showTaskTypeDeprecatedScreen(taskData);
        } else {
            ((TaskDetailsActivity) getActivity()).updateActionBarTitle(R.string.task_new_details_title_label);

            // find the task category
            Category category = null;
            // The action bar shows the task title only when the task has a category id. Otherwise
            // the generic label set just above stays. The category looked up here is checked for
            // null again before the background tint and the icon use it.
            if (taskData != null && taskData.task != null && taskData.task.getCategoryId() != null) {
                category = CategoryDatastore.with(getActivity().getApplicationContext()).getById(taskData.task.getCategoryId());
                ((TaskDetailsActivity) getActivity()).updateActionBarTitle(taskData.task.getTitle());
            }

            // if desactivated
            if (taskData.isLoadFromServer && !taskData.task.getActived()) {
                // Only a server load can reveal a deactivated task. The intent copy always falls
                // through to the normal layout.
                showTaskDesactivedScreen(taskData);

            } else {
                // The chat-id redirect is tried before the helper redirect, and each consumes its
                // intent extra. Returning here leaves the detail layout hidden because a chat
                // fragment is about to be pushed over it. The next load, with the extras gone,
                // renders the details normally.
                if (taskData.isLoadFromServer && jumpToChatScreenIfNecessary(taskData)) {
                    return;
                } else if (taskData.isLoadFromServer && jumpToOpenChatWithHelperScreenIfNecessary(taskData)) {
                    return;
                }

                // Tints the background with a lighter shade of the category color. Without a
                // category the layout keeps its own background.
                if (category != null) {
                    getView().findViewById(R.id.task_details_background_layout)
                            .setBackgroundColor(ColorUtils.getLighterColor(category.getColor()));
                }

                // display the details layout
                getView().findViewById(R.id.task_details_layout).setVisibility(View.VISIBLE);

                // display owner avatar
                PicassoHelpy.with(getActivity())
                        .load(EvrelorGae.obtainGetUserAvatarUrl(taskData.task.getOwnerUserId()))
                        .placeholder(R.drawable.img_default_avatar)
                        .into((ImageView) getView().findViewById(R.id.task_details_owner_avatar));
                // add event on user avatar when click to display user detail
                getView().findViewById(R.id.task_details_owner_avatar)
                        .setOnClickListener(mUserOwnerDetailsOnClickListener);

                // display category logo ... in any case
                if (category == null) {
                    // Falls back to the first stored category so the icon and colors below always
                    // have a value. This assumes the datastore holds at least one category.
                    category = CategoryDatastore.with(getActivity().getApplicationContext()).getAll().get(0);
                }
                // From this point category is non-null. It is passed on to the chat and helper
                // rows for their avatar ring colors.
                PicassoHelpy.with(getActivity()).load(category.getIconResId())
                            .into((ImageView) getView().findViewById(R.id.task_details_category));

                // display owner shortname
                ((TextView) getView().findViewById(R.id.task_details_owner_shortname_textview))
                        .setText(taskData.task.getOwnerShortName());
                // override the color
                ((TextView) getView().findViewById(R.id.task_details_owner_shortname_textview)).setTextColor(category.getColor());

                // display description ... in any case
                ((TextView) getView().findViewById(R.id.task_details_description_textview))
                        .setText(String.format("\"%s\"", taskData.task.getDescription()));

                // display publication date and final date
                ((TextView) getView().findViewById(R.id.task_details_post_date_textview))
                        .setText(FormatUtils.dateAgo(getActivity(), taskData.task.getCreationDate()));
                // The owner and other users get different rules for this line. Owner order: hidden
                // and unassigned shows the red invalid label; assigned shows the green in-progress
                // label; a future limit date is shown in grey; a past limit date shows the red
                // invalid label. Other users never get the past-date check, so an expired limit
                // still shows as a date. With no selection and no limit date, the text is left as
                // it was.
                TextView untilDateTextView = (TextView) getView().findViewById(R.id.task_details_until_date_textview);
                // publicVisible is compared only when non-null. A null value counts as visible, so
                // the branch falls through to the selection and date checks.
                if (taskData.isUserOwner) {
                    // special case if owner
                    if (taskData.task.getPublicVisible() != null && taskData.task.getPublicVisible() == false
                            && taskData.task.getSelectedUserId() == null) {
                        // special case if task is "non-visible"
                        untilDateTextView.setText(R.string.task_details_date_until_unvalid_label);
                        untilDateTextView.setTextColor(getResources().getColor(R.color.swag_red));
                    } else if (taskData.task.getSelectedUserId() != null) {
                        // selected handler if any (replace exec date by selected handler message)
                        untilDateTextView.setText(R.string.task_details_in_progress_with_label);
                        untilDateTextView.setTextColor(getResources().getColor(R.color.swag_green_light));
                    } else if (taskData.task.getLimitExecDate() != null) {
                        if (taskData.task.getLimitExecDate().getTime() > System.currentTimeMillis()) {
                            // Quoted parts of the pattern are literal text. EEE and MMM give
                            // abbreviated French weekday and month names, d is the day of the
                            // month, and H is the hour on a 0 to 23 clock, so a 2 pm limit prints
                            // as 14 h. Minutes are not shown.
                            SimpleDateFormat execDateFormat = new SimpleDateFormat("'pour le' EEE d MMM 'à' H 'h'", Locale.FRANCE);
                            untilDateTextView.setText(execDateFormat.format(taskData.task.getLimitExecDate()));
                            untilDateTextView.setTextColor(getResources().getColor(R.color.text_grey));
                        } else {
                            untilDateTextView.setText(R.string.task_details_date_until_unvalid_label);
                            untilDateTextView.setTextColor(getResources().getColor(R.color.swag_red));
                        }
                    }
                } else {
                    if (taskData.task.getSelectedUserId() != null) {
                        // selected handler if any (replace exec date by selected handler message)
                        untilDateTextView.setText(R.string.task_details_in_progress_with_label);
                        untilDateTextView.setTextColor(getResources().getColor(R.color.swag_green_light));
                    } else if (taskData.task.getLimitExecDate() != null) {
                        SimpleDateFormat execDateFormat = new SimpleDateFormat("'pour le' EEE d MMM 'à' H 'h'", Locale.FRANCE);
                        untilDateTextView.setText(execDateFormat.format(taskData.task.getLimitExecDate()));
                        untilDateTextView.setTextColor(getResources().getColor(R.color.text_grey));
                    }
                }

                // price
                if (taskData.task.getPriceRangeMax() != null && taskData.task.getPriceRangeMax() > 0) {
                    // The budget appears only for a positive maximum. Null, zero or a negative
                    // value leaves the budget layout's visibility untouched.
                    getView().findViewById(R.id.task_details_budget_layout).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.task_details_budget_label_textview))
                            .setText(getString(R.string.task_details_budget_label, taskData.task.getOwnerShortName()));
                    // The label above is already set, so if price formatting throws, for example
                    // on a currency code it cannot handle, the value text keeps its previous
                    // content and the error is only logged.
                    try {
                        ((TextView) getView().findViewById(R.id.task_details_budget_value_textview))
                                .setText(FormatUtils.getPriceLabel(taskData.task.getPriceRangeMax(), taskData.task.getCurrencyCode()));
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, "Error when formating price", ex);
                    }
                }

                // note
                if (taskData.owner != null && taskData.owner.getFeedbackAvgNote() != null
                        && taskData.owner.getFeedbackAvgNote() > 0.0) {
                    ((TextView) getView().findViewById(R.id.task_details_rating_textview))
                            .setText(getString(R.string.task_details_rating_label, taskData.task.getOwnerShortName()));
                    ((RatingBar) getView().findViewById(R.id.task_details_rating_bar))
                            .setRating(taskData.owner.getFeedbackAvgNote());
                    // The owner's profile data comes only from the loader, so the intent copy
                    // always falls into the else branch and hides the rating row. A zero average
                    // is treated the same as no rating.
                    getView().findViewById(R.id.task_details_rating_layout).setVisibility(View.VISIBLE);
                    // The listener is set on the clickable row, not on the RatingBar, so a tap
                    // anywhere in the row opens the owner's profile.
                    getView().findViewById(R.id.task_details_rating_clickable_layout)
                            .setOnClickListener(mUserOwnerDetailsOnClickListener);
                } else {
                    getView().findViewById(R.id.task_details_rating_layout).setVisibility(View.GONE);
                }

                // leave feedback button
                if (taskData.isLoadFromServer && taskData.isFeedbackEnabled) {
                    // Both the server-load flag and isFeedbackEnabled must be set. Any other
                    // combination hides the button, so feedback can never be started from the
                    // intent copy.
                    getView().findViewById(R.id.task_details_leave_feedback_button).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.task_details_leave_feedback_button)
                            .setOnClickListener(mLeaveFeedbackButtonOnClickListener);
                } else {
                    getView().findViewById(R.id.task_details_leave_feedback_button).setVisibility(View.GONE);
                }

                // update and display address
                if (taskData.task.getLocLatitude() != null && taskData.task.getLocLongitude() != null) {
                    // An address lookup is started on every render that has coordinates. After the
                    // first successful lookup, DisplayAddressLiteral cancels itself in
                    // onPreExecute. displayStaticMap here draws only if the map is ready and
                    // mTaskData is set, so the intent copy never places a marker.
                    new DisplayAddressLiteral(TaskDetailsFragment.this)
                            .execute(new Double[] {taskData.task.getLocLatitude(), taskData.task.getLocLongitude()});
                    displayStaticMap();
                }

                // reactivate button (display if task is unvisible and if current user is owner
                if (taskData.isLoadFromServer && taskData.isUserOwner
                        && Boolean.FALSE.equals(taskData.task.getPublicVisible())
                        && (taskData.task.getType().intValue() == 1
                        || (taskData.task.getType().intValue() == 0 &&
                                taskData.task.getSelectedUserId() == null))) {
                    // Reactivation needs an owner viewing server data of a task whose
                    // publicVisible is exactly FALSE. A null value does not count as hidden. For
                    // type 0, the task must also have no selected user.
                    getView().findViewById(R.id.task_details_reactivate_button).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.task_details_reactivate_button)
                            .setOnClickListener(mReactivateButtonOnClickListener);
                } else {
                    getView().findViewById(R.id.task_details_reactivate_button).setVisibility(View.GONE);
                }

                // display contact ... if loading finished --> wait for result
                // and user is not the owner --> etc.
                if (taskData.isLoadFromServer && !taskData.isUserContacter && !taskData.isUserOwner
                        && !ModerationUtils.isUserBlocked(getActivity().getApplicationContext(), taskData.task.getOwnerUserId())) {
                    // The label includes the owner's short name. The button also stays hidden when
                    // the local moderation state has the owner blocked.
                    Button contactButton = (Button) getView().findViewById(R.id.task_details_contact_button);
                    contactButton.setOnClickListener(mContactButtonOnClickListener);
                    contactButton.setText(getString(R.string.task_details_contact_button_label, taskData.task.getOwnerShortName()));
                    contactButton.setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.task_details_contact_button).setVisibility(View.GONE);
                }

                // display desactivate ... if loading finished --> wait for result
                // and valid (publicvisible and execution date not passed) and user is the owner
                boolean isDisplayDesactivate = taskData.isLoadFromServer && taskData.isUserOwner
                        && (!Boolean.FALSE.equals(taskData.task.getPublicVisible()) && taskData.task.getLimitExecDate() != null
                        && taskData.task.getLimitExecDate().after(new Date(System.currentTimeMillis())))
                        && (taskData.task.getType().intValue() == 1
                        || (taskData.task.getType().intValue() == 0 &&
                        taskData.task.getSelectedUserId() == null));
                // The reverse of reactivation: publicVisible must not be FALSE (null counts as
                // visible), and the limit date must exist and be in the future. A task without a
                // limit date can therefore never be deactivated from here.
                getView().findViewById(R.id.task_details_unactivate_layout).setVisibility(isDisplayDesactivate ? View.VISIBLE : View.GONE);
                // The listener is attached even when the layout is gone. A hidden layout receives
                // no taps, so this only matters once the layout is visible.
                getView().findViewById(R.id.task_details_unactivate_button).setOnClickListener(mUnactivateButtonOnClickListener);

                // display flag
                if (taskData.isLoadFromServer && !taskData.isUserOwner) {
                    // Flagging is offered to every user except the owner, and only after a server
                    // load.
                    getView().findViewById(R.id.task_details_flag_layout).setVisibility(View.VISIBLE);
                    CheckBox taskFlagCheckBox = (CheckBox) getView().findViewById(R.id.task_details_flag_checkbox);
                    taskFlagCheckBox.setVisibility(View.VISIBLE);
                    taskFlagCheckBox.setOnClickListener(mFlagButtonOnClickListener);
                    // This only ever sets the box to checked. An unflagged task leaves the box in
                    // whatever state it already had, and unchecking is done by the flag dialog's
                    // callback on refusal.
                    if (taskData.task.getFlaged()) {
                        taskFlagCheckBox.setChecked(true);
                    }
                } else {
                    getView().findViewById(R.id.task_details_flag_layout).setVisibility(View.GONE);
                }

                // display chat (filled when finish to load or inited in onViewCreated
                LinearLayout chatLayout = (LinearLayout) getView().findViewById(R.id.task_details_chat_linearlayout);
                chatLayout.removeAllViews(); // always reset chat to avoid duplicate
                // Chats are shown only to the owner or a contacter. A non-null but empty list
                // shows the empty-state text instead of rows. A null list hides the whole section,
                // as for the intent copy.
                if (taskData.chats != null && (taskData.isUserContacter || taskData.isUserOwner) ) {
                    if (!taskData.chats.isEmpty()) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View chatSeparator = null;
                        LinearLayout.LayoutParams chatSeparatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.line_height_classic));
                        // 50 dp is converted to pixels with the screen density. At density 2.0
                        // this gives 100 px, so each separator starts past the avatar column and
                        // ends one default padding before the right edge.
                        int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
                        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
                        chatSeparatorLayoutParams.setMargins(avatarWidth, 0, defaultPadding, 0); // void to leave space for marker

                        // Each chat adds a row, then a separator. Every separator shares the same
                        // LayoutParams instance, which holds only size and margins.
                        for (V2EvrelorTaskChat chat : taskData.chats) {
                            View chatView = getChatViewItem(inflater, taskData, chat, category);
                            chatView.setOnClickListener(mChatOnClickListener);
                            // The row's tag holds the chat id that mChatOnClickListener reads back
                            // as a Long.
                            chatView.setTag(chat.getId());
                            chatLayout.addView(chatView);

                            chatSeparator = new View(getActivity());
                            chatSeparator.setBackgroundColor(getResources().getColor(R.color.evrelor_grey_extra_light));
                            chatLayout.addView(chatSeparator, chatSeparatorLayoutParams);
                        }
                        // After the loop chatSeparator is the last one added. Hiding it leaves the
                        // list without a trailing line. It is non-null here because the list was
                        // checked as non-empty.
                        if (chatSeparator != null) {
                            chatSeparator.setVisibility(View.GONE);
                        }

                        chatLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.task_details_chat_empty_textview).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.task_details_chat_linearlayout).setVisibility(View.GONE);
                        getView().findViewById(R.id.task_details_chat_empty_textview).setVisibility(View.VISIBLE);
                    }

                    getView().findViewById(R.id.task_details_chat_layout).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.task_details_chat_layout).setVisibility(View.GONE);
                }

                // find match with helper
                View helperMatchLayoutView = getView().findViewById(R.id.task_details_helper_match_layout);
                // Helper matches appear only for the owner and only when the loader returned at
                // least one helper. The list is built the same way as the chat list, with a 50 dp
                // separator inset and the last separator hidden.
                if (taskData.isUserOwner && taskData.helpers != null && !taskData.helpers.isEmpty()) {
                    // display helper match container
                    helperMatchLayoutView.setVisibility(View.VISIBLE);

                    // fill helper list layout
                    LinearLayout helperListLayout = (LinearLayout) getView().findViewById(R.id.task_details_helper_match_linearlayout);
                    helperListLayout.removeAllViews(); // always reset chat to avoid duplicate

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View separator = null;
                    LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.line_height_classic));
                    int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
                    int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
                    separatorLayoutParams.setMargins(avatarWidth, 0, defaultPadding, 0); // void to leave space for marker
                    for (HelperDisplayResult helper : taskData.helpers) {
                        View helperItemView = getHelperViewItem(inflater, helper, category);
                        helperItemView.setOnClickListener(mHelperMatchListOnClickListener);
                        // The tag holds the whole HelperDisplayResult, which
                        // mHelperMatchListOnClickListener reads back.
                        helperItemView.setTag(helper);
                        helperListLayout.addView(helperItemView);

                        separator = new View(getActivity());
                        separator.setBackgroundColor(getResources().getColor(R.color.evrelor_grey_extra_light));
                        helperListLayout.addView(separator, separatorLayoutParams);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }

                } else {
                    // no helper result --> let the match layout hidden
                    helperMatchLayoutView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Used by the click listeners and the deferred redirects, which run after rendering. It looks
     * the category up again from mTaskData instead of reusing the local value in
     * displayTaskDetailsData. Without a loaded task or a category id, it falls back to the first
     * stored category, like the render path does.
     */
    private Category getTaskCategory() {
        if (mTaskData != null && mTaskData.task != null && mTaskData.task.getCategoryId() != null) {
            return CategoryDatastore.with(getActivity().getApplicationContext()).getById(mTaskData.task.getCategoryId());
        }

        return CategoryDatastore.with(getActivity().getApplicationContext()).getAll().get(0);
    }

    /**
     * Builds one chat row. The unread marker uses the flag that matches the viewer's role, the
     * owner's or the contacter's. When a type 0 task has a selected user, every row from another
     * contacter gets a translucent white foreground, which requires the row layout's root to be a
     * FrameLayout. Inflating with a null parent means the root's XML layout params are not
     * applied.
     */
    private View getChatViewItem(LayoutInflater inflater, TaskData taskData, V2EvrelorTaskChat chat, Category category) {
        View chatItemView = inflater.inflate(R.layout.list_item_task_chat, null);

        // display avatar
        RoundedImageView chatAvatarView = (RoundedImageView) chatItemView.findViewById(R.id.list_item_task_chat_contacter_avatar);
        PicassoHelpy.with(getActivity())
                .load(EvrelorGae.obtainGetUserAvatarSmallUrl(chat.getContacterUserId()))
                .placeholder(R.drawable.img_default_avatar)
                .into(chatAvatarView);
        chatAvatarView.setSurroundColor(category.getColor());

        // description
        TextView chatContentTextView = (TextView) chatItemView.findViewById(R.id.list_item_task_chat_content_textview);
        // The row text combines the contacter's short name with their last message, formatted by
        // FormatUtils.
        CharSequence taskUserContent = FormatUtils.getTaskUserNameAndMessage(chat.getContacterUserShortName(), chat.getContacterLastMessage());
        chatContentTextView.setText(taskUserContent);

        // display current purpose price in simple purpose info case
        TextView chatCurrentPurposeTextView = (TextView) chatItemView.findViewById(R.id.list_item_task_chat_purpose);
        // A current offer price is shown in the task's currency. A null price hides the line, so
        // rows without an offer take no space.
        if (chat.getCurrentPurposePrice() != null) {
            chatCurrentPurposeTextView.setVisibility(View.VISIBLE);
            chatCurrentPurposeTextView.setText(FormatUtils.getPriceLabel(chat.getCurrentPurposePrice(), taskData.task.getCurrencyCode()));
        } else {
            chatCurrentPurposeTextView.setVisibility(View.GONE);
        }

        // display unread marker if message is unread
        if ((taskData.isUserOwner && !chat.getOwnerMarkAsRead())
                || (taskData.isUserContacter && !chat.getContacterMarkAsRead())) {
            // A viewer who is neither owner nor contacter never reaches this code, because chats
            // are only listed for those two roles.
            chatItemView.findViewById(R.id.list_item_task_chat_unread_marker).setVisibility(View.VISIBLE);
        } else {
            chatItemView.findViewById(R.id.list_item_task_chat_unread_marker).setVisibility(View.GONE);
        }

        // if one handler is selected, the other chats are greyed out
        if (taskData.task.getType().intValue() == 0
                && taskData.task.getSelectedUserId() != null
                && chat.getContacterUserId().longValue() != taskData.task.getSelectedUserId().longValue()) {
            ((FrameLayout)chatItemView).setForeground(new ColorDrawable(getResources().getColor(R.color.evrelor_white_transp)));
        }

        return chatItemView;
    }

    /**
     * Builds one helper row. An empty or null description is replaced by a default string. The
     * rating bar is shown only when the helper has at least one feedback, and otherwise keeps its
     * layout default.
     */
    private View getHelperViewItem(LayoutInflater inflater, HelperDisplayResult helper, Category category) {
        View helperItemView = inflater.inflate(R.layout.list_item_task_details_helper, null);

        // display avatar
        RoundedImageView helperAvatarView = (RoundedImageView) helperItemView.findViewById(R.id.list_item_task_helper_avatar);
        helperAvatarView.setSurroundColor(category.getColor());
        PicassoHelpy.with(getActivity())
                .load(EvrelorGae.obtainGetUserAvatarSmallUrl(helper.getUserId()))
                .placeholder(R.drawable.img_default_avatar)
                .into(helperAvatarView);

        // description
        String description = TextUtils.isEmpty(helper.getUserDescription()) ?
                getString(R.string.task_helper_match_default_description) : helper.getUserDescription();
        TextView helperContentTextView = (TextView) helperItemView.findViewById(R.id.list_item_task_helper_content_textview);
        CharSequence taskUserContent = FormatUtils.getTaskUserNameAndMessage(helper.getUserShortName(), description);
        helperContentTextView.setText(taskUserContent);

        // display rating if the helper has any feedback
        if (helper.getFeedbackCount() > 0) {
            RatingBar chatNoteRatingBar = (RatingBar) helperItemView.findViewById(R.id.list_item_task_helper_note_rating_bar);
            chatNoteRatingBar.setVisibility(View.VISIBLE);
            chatNoteRatingBar.setRating(helper.getFeedbackAvgNote());
        }


        return helperItemView;
    }

    /**
     * Handles a one-shot request from the launching intent to open a specific chat. A value of -1
     * means no request. The id is honoured only if it belongs to one of the loaded chats, and the
     * loop stops at the first match.
     */
    private boolean jumpToChatScreenIfNecessary(final TaskData taskData) {
        // activity called with intent to open a precise chat id
        final long taskChatIdToOpen = getActivity().getIntent().getLongExtra("TaskDetailsActivity.task.chat.to.open", -1L);
        // The extra is removed before the match is checked, so an id that matches no chat is also
        // consumed and later loads will not try again.
        getActivity().getIntent().removeExtra("TaskDetailsActivity.task.chat.to.open");

        // check if chat id to open is in chat list
        boolean isFoundInHandlerList = false;
        if (taskChatIdToOpen != -1L && taskData.chats != null) {
            Iterator<V2EvrelorTaskChat> chatIterator = taskData.chats.iterator();
            while (!isFoundInHandlerList && chatIterator.hasNext()) {
                V2EvrelorTaskChat chat = chatIterator.next();
                isFoundInHandlerList = chat.getId() == taskChatIdToOpen;
            }
        }

        // chat found, open subsequent fragment
        if (isFoundInHandlerList) {
            // The fragment transaction is posted to the main thread's queue instead of run inline.
            // The support FragmentManager rejects transactions committed from inside
            // onLoadFinished, which is where this call comes from.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((TaskDetailsActivity) getActivity()).addFragmentToMainBackStack(
                            TaskDetailsChatFragment.newInstanceOpeningChat(getTaskCategory(), taskChatIdToOpen, taskData.task.getPremium()));
                }
            });
        }

        // Returning true makes displayTaskDetailsData stop before showing the detail layout.
        return isFoundInHandlerList;
    }

    /**
     * Unlike the chat-id redirect, this one does not check the extra against the loaded helpers.
     * Any helper passed in the intent opens a new contact screen, once, because the extra is
     * removed right away.
     */
    private boolean jumpToOpenChatWithHelperScreenIfNecessary(final TaskData taskData) {

        // activity called with intent to open a chat with a precise helper
        boolean isContactedHelperFound = getActivity().getIntent().hasExtra("TaskDetailsActivity.task.helper.to.open.contact");
        if (isContactedHelperFound) {
            final HelperDisplayResult helperToOpen = (HelperDisplayResult) getActivity().getIntent().getSerializableExtra(
                    "TaskDetailsActivity.task.helper.to.open.contact");
            getActivity().getIntent().removeExtra("TaskDetailsActivity.task.helper.to.open.contact");

            // Posted for the same reason as in jumpToChatScreenIfNecessary: the call runs during
            // onLoadFinished, where fragment transactions are not allowed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((TaskDetailsActivity) getActivity()).addFragmentToMainBackStack(
                            TaskDetailsChatFragment.newInstanceContactingHelperFromMatchList(getTaskCategory(), helperToOpen, taskData.task.getPremium()));
                }
            });
        }
        return isContactedHelperFound;
    }

    /**
     * Shows the permanent unavailable message over the hidden detail layout. The owner sees the
     * moderated text and everyone else sees the deleted text.
     */
    private void showTaskDesactivedScreen(TaskData taskData) {
        // find the right permanent view layout
        if (getView() != null) {
            getView().findViewById(R.id.task_details_unvalid_layout).setVisibility(View.VISIBLE);
            if (taskData.isUserOwner) {
                ((TextView) getView().findViewById(R.id.task_details_unvalid_textview))
                        .setText(R.string.task_details_moderated_label);
            } else {
                ((TextView) getView().findViewById(R.id.task_details_unvalid_textview))
                        .setText(R.string.task_details_deleted_label);
            }
        }
    }

    /**
     * Does nothing for the intent copy. The screen stays blank until the server load confirms the
     * type. The owner gets a title, a layout and an OK button that leaves for the owner's profile.
     * Others get a different title and a layout with no action.
     */
    private void showTaskTypeDeprecatedScreen(TaskData taskData) {
        // find the right permanent view layout
        if (getView() != null && taskData.isLoadFromServer) {
            if (taskData.isUserOwner) {
                ((TaskDetailsActivity) getActivity()).updateActionBarTitle(R.string.task_details_title_deprecated_purpose_as_owner_label);
                getView().findViewById(R.id.task_details_deprecated_purpose_as_owner_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.task_details_deprecated_purpose_as_owner_ok_button)
                        .setOnClickListener(mUserOwnerDeprecatedOkOnClickListener);
            } else {
                ((TaskDetailsActivity) getActivity()).updateActionBarTitle(R.string.task_details_title_deprecated_purpose_label);
                getView().findViewById(R.id.task_details_deprecated_purpose_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns the task's coordinates into a readable address. The text view and layout are looked up
     * in the constructor on the main thread, so it must be created while the fragment's view
     * exists. A Boolean true tag on the text view marks that an address has already been shown.
     */
    private static class DisplayAddressLiteral extends AsyncTask<Double, Void, String> {

        private final TaskDetailsFragment mFragment;
        private final TextView mAddressTextView;
        private final View mAddressLayout;

        public DisplayAddressLiteral(TaskDetailsFragment fragment) {
            this.mFragment = fragment;
            mAddressTextView = (TextView) mFragment.getView().findViewById(R.id.task_details_address_textview);
            mAddressLayout = mFragment.getView().findViewById(R.id.task_details_address_layout);
        }

        @Override
        protected void onPreExecute() {
            // if previously ended, cancel the task
            if (mAddressTextView.getTag() != null && (boolean) mAddressTextView.getTag()) {
                cancel(false);
            }
        }

        @Override
        protected String doInBackground(Double... params) {
            String result = null;
            // With fewer than two values, or a null array, no lookup is made and the result stays
            // null.
            if (params != null && params.length >= 2) {
                double[] geopos = new double[]{params[0], params[1]};

                try {
                    Geocoder geocoder = new Geocoder(mFragment.getActivity());
                    List<Address> addresses;
                    try {
                        Log.v(LOG_TAG, "Geocoder getFromLocation : " + geopos[0] + ";" + geopos[1]);
                        // Asks the Geocoder for at most one address at the given latitude and
                        // longitude.
                        addresses = geocoder.getFromLocation(geopos[0], geopos[1], 1);
                    } catch (IOException e) {    // Catch network or other I/O problems.
                        Log.w(LOG_TAG, "Retry searching address from geo position.", e);
                        // An IOException on the first attempt gets exactly one retry. A second
                        // failure is caught by the outer handler, and the result stays null.
                        addresses = geocoder.getFromLocation(geopos[0], geopos[1], 1); // after retry, throw exception if necessary
                    }

                    // FormatUtils turns the list of addresses into a single string, which may come
                    // back empty.
                    result = FormatUtils.getAddressFormated(mFragment.getActivity().getApplicationContext(), addresses);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error when searching address from geo position.", e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String addressLiteral) {
            Log.v(LOG_TAG, "Geocoder addressLiteral : " + addressLiteral);
            // A null or empty address leaves the address layout untouched, and the tag is set only
            // after a real address is shown.
            if (mFragment.isAdded() && !TextUtils.isEmpty(addressLiteral)) {
                mAddressTextView.setText(addressLiteral);
                mAddressTextView.setTag(true);
                mAddressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the deactivation request to the server. The task id comes from the activity intent's
     * "task.id" extra, not from mTaskData, and is -1 when that extra is absent. The application
     * context is kept so the broadcasts can still be sent after the fragment is detached.
     */
    private static class UnactivateTask extends AsyncTask<Void, Void, Boolean> {

        private final TaskDetailsFragment mFragment;
        private final Context mContext;
        private final Long mTaskId;
        private final EvrelorGae.GaeSecureServer mGaeSecureServer;
        private final View mLoadingView;
        private final View mUnactivetButton;

        public UnactivateTask(TaskDetailsFragment fragment) {
            this.mFragment = fragment;
            mContext = mFragment.getActivity().getApplicationContext();
            mTaskId = mFragment.getActivity().getIntent().getLongExtra("TaskDetailsActivity.task.id", -1L);
            mGaeSecureServer = EvrelorGae.build(mContext).getSecureServer();
            mLoadingView = mFragment.getView().findViewById(R.id.fragment_progress);
            mUnactivetButton = mFragment.getView().findViewById(R.id.task_details_unactivate_button);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            // The button is disabled while the request runs, so repeated taps cannot start
            // overlapping requests.
            mUnactivetButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception from the server call leaves the result false, so failures are treated
            // like a refused update.
            Boolean unactivateResult = false;
            try {
                unactivateResult = mGaeSecureServer.taskActiveUpdate(mTaskId, false, null);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when trying to unactivate task : ", e);
            }
            return unactivateResult;
        }

        @Override
        protected void onPostExecute(Boolean unactivateResult) {

            // The loading view and the button are restored only while the fragment is attached.
            // The broadcasts below are sent either way.
            if (mFragment.isAdded()) {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                mUnactivetButton.setEnabled(true);
            }

            // A successful deactivation broadcasts three refresh actions so other screens update.
            // This screen is not reloaded here.
            if (unactivateResult) {
                // task unactivated, update the search list
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("com.evrelor.client.android.broadcast.ACTION_HOME_REFRESH"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("com.evrelor.client.android.broadcast.ACTION_MAP_REFRESH"));
            }
        }
    }

    /**
     * Centres the map on the task and adds a marker, then shows the map view. It runs only when
     * the map is ready and a loaded task has both coordinates. The camera moves without changing
     * zoom, and each successful call adds a new marker.
     */
    private void displayStaticMap() {
        // add marker in map
        if (mStaticGoogleMap != null && mTaskData != null && mTaskData.task != null
                && mTaskData.task.getLocLatitude() != null && mTaskData.task.getLocLongitude() != null) {

            LatLng taskPosition = new LatLng(mTaskData.task.getLocLatitude(), mTaskData.task.getLocLongitude());

            mStaticGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(taskPosition));
            mStaticGoogleMap.setBuildingsEnabled(true);
            mStaticGoogleMap.addMarker(new MarkerOptions()
                    .position(taskPosition)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_task_map_locator))
                    .flat(false));
            getView().findViewById(R.id.task_details_mapview).setVisibility(View.VISIBLE);
        }
    }
}

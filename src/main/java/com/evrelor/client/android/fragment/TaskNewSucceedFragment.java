/*
 * Shows the screen that follows creating a task, picking its message from the TaskCreateResult
 * passed in the arguments bundle: a premium task, no matching helpers, or helpers found.
 * onCreateView reads that result into mResult and sets the close button label and the visible
 * message. onViewCreated then adds one tappable row per helper, with separator lines between rows.
 * Tapping a row logs an analytics event, opens TaskDetailsActivity for that helper and finishes
 * the host activity with RESULT_OK. The close button logs a close event and finishes the same way.
 * The listeners read mResult, which is only set in onCreateView, so they depend on the view having
 * been built first.
 */
package com.evrelor.client.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.HelperDisplayResult;
import com.evrelor.client.webservice.model.TaskCreateResult;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.util.List;

/**
 * Shows the task new succeed message depending on result.
 */
public class TaskNewSucceedFragment extends Fragment {

    private static final String LOG_TAG = TaskNewSucceedFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the result and onCreateView reads it back.
     */
    private static final String ARGS_TASK_CREATE_RESULT_KEY = "TaskNewSucceedFragment.args.task.create.result.key";

    /**
     * Set in onCreateView and read by onViewCreated, both click listeners and flurryActionEvent.
     */
    private TaskCreateResult mResult;

    /** Build a new instance of {@link TaskNewSucceedFragment}. */
    public static TaskNewSucceedFragment newInstance(final TaskCreateResult result) {
        // This is the way to build the fragment, because the constructor sets no result. The
        // result is passed through the arguments bundle, so TaskCreateResult has to be
        // Serializable.
        final TaskNewSucceedFragment succeedFragment = new TaskNewSucceedFragment();
        final Bundle argsBundle = new Bundle();
        argsBundle.putSerializable(ARGS_TASK_CREATE_RESULT_KEY, result);
        succeedFragment.setArguments(argsBundle);
        return succeedFragment;
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment, after which the
     * result comes back from the saved arguments rather than from this constructor.
     */
    public TaskNewSucceedFragment() {
        // Do nothing
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Retrieve arguments
        final View fragmentView = inflater.inflate(R.layout.fragment_task_succeed, container, false);
        // Expects the arguments set by newInstance; they are kept across recreation, so the result
        // is read again each time the view is built.
        mResult = (TaskCreateResult) getArguments().getSerializable(ARGS_TASK_CREATE_RESULT_KEY);

        // Set specific views elements
        final Button closeButton = (Button) fragmentView.findViewById(R.id.task_succeed_close_button);
        closeButton.setOnClickListener(mCloseButtonOnClickListener);
        // The premium check comes first, so a premium task takes this branch whatever its helper
        // list holds, and it shares the no-result button label.
        if (mResult.getTask().getPremium()) {
            closeButton.setText(R.string.task_new_succeed_helper_match_no_result_button);
            fragmentView.findViewById(R.id.task_new_succeed_premium_textview).setVisibility(View.VISIBLE);
            ((TextView) fragmentView.findViewById(R.id.task_new_succeed_premium_textview))
                    .setText(getString(R.string.task_new_succeed_premium_label,
                            // Emoji code points
                            new String(Character.toChars(0x1F603)), new String(Character.toChars(0x1F609))));
        } else if (mResult.getHelpers().isEmpty()) {
            // Reached only for a non-premium task with an empty helper list.
            closeButton.setText(R.string.task_new_succeed_helper_match_no_result_button);
            fragmentView.findViewById(R.id.task_new_succeed_helper_match_no_result_textview)
                    .setVisibility(View.VISIBLE);
        } else {
            closeButton.setText(R.string.task_new_succeed_helper_match_result_wait_button);
            fragmentView.findViewById(R.id.task_new_succeed_helper_match_with_result_textview)
                    .setVisibility(View.VISIBLE);
        }

        // Return the fragment view
        return fragmentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView because addHelperMatchList finds its container
        // through getView(), which returns the view only after onCreateView has returned. The list
        // is added whenever helpers exist, including for a premium task.
        if (!mResult.getHelpers().isEmpty()) {
            addHelperMatchList(mResult.getHelpers());
        }
    }

    private void addHelperMatchList(final List<HelperDisplayResult> matchList) {

        // Show helper match list
        final LinearLayout helperListLinearLayout = (LinearLayout) getView()
                .findViewById(R.id.task_new_succeed_helper_match_linearlayout);
        helperListLinearLayout.setVisibility(View.VISIBLE);

        // Separator line view properties
        final LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.line_height_classic));
        // Turns dp into pixels for the current screen, truncating: at a density of 2.0, the 50 dp
        // side margin becomes 100 px and the 4 dp vertical margin becomes 8 px.
        final int separatorPaddingPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
        final int separatorMarginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        // This single LayoutParams object is passed to every separator added below.
        separatorLayoutParams.setMargins(separatorPaddingPixels, separatorMarginPixels,
                separatorPaddingPixels, separatorMarginPixels);

        // Add helpers elements
        View separatorView = null;
        // Each helper adds a row and then a separator, so n helpers give 2n children. With three
        // helpers, the separators after the first two stay visible.
        for (final HelperDisplayResult helper : matchList) {
            final View matchItem = getHelperViewItem(layoutInflater, helper);
            matchItem.setOnClickListener(mHelperMatchListOnClickListener);
            // The click listener reads the helper back from this tag to know which row was tapped.
            matchItem.setTag(helper);
            helperListLinearLayout.addView(matchItem);

            // Separator line view
            separatorView = new View(getActivity());
            separatorView.setBackgroundColor(getResources().getColor(R.color.evrelor_grey_extra_light));
            helperListLinearLayout.addView(separatorView, separatorLayoutParams);
        }

        // Remove last line
        if (separatorView != null) {
            // Hides the trailing separator so lines show only between rows; with a single helper,
            // its only separator is hidden.
            separatorView.setVisibility(View.GONE);
        }
    }

    private View getHelperViewItem(final LayoutInflater inflater, final HelperDisplayResult helper) {

        // Avatar image
        final View matchItem = inflater.inflate(R.layout.list_item_task_new_succeed_helper, null);
        // Loads the small avatar for the helper's user id into the row's image, showing the
        // default avatar drawable while the load is pending.
        PicassoHelpy.with(getActivity())
                .load(EvrelorGae.obtainGetUserAvatarSmallUrl(helper.getUserId()))
                .placeholder(R.drawable.img_default_avatar)
                .into((ImageView) matchItem.findViewById(R.id.list_item_helper_user_avatar));

        // Helper name
        ((TextView) matchItem.findViewById(R.id.list_item_helper_user_name))
                .setText(helper.getUserShortName());

        // Helper description
        if (!TextUtils.isEmpty(helper.getUserDescription())) {
            ((TextView) matchItem.findViewById(R.id.list_item_helper_desc_textview))
                    .setText(helper.getUserDescription());
        } else {
            ((TextView) matchItem.findViewById(R.id.list_item_helper_desc_textview))
                    .setText(R.string.task_helper_match_default_description);
        }

        // Helper note if sufficient feedback
        if (helper.getFeedbackCount() > 0) {
            // The rating bar is made visible only when the helper has at least one feedback; with
            // a count of zero it keeps its layout visibility and no average is set.
            final RatingBar helperNoteRatingBar =
                    (RatingBar) matchItem.findViewById(R.id.list_item_helper_note_rating_bar);
            helperNoteRatingBar.setVisibility(View.VISIBLE);
            helperNoteRatingBar.setRating(helper.getFeedbackAvgNote());
        }

        // Return the helper match item view
        return matchItem;
    }

    // *************************************************************************
    // LISTENER
    // *************************************************************************

    private final View.OnClickListener mHelperMatchListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Update host activity launch result and close it
            final HelperDisplayResult helperDisplayResult = (HelperDisplayResult) view.getTag();
            // Passes the task id together with the tapped helper, so the details screen opens for
            // that helper.
            closeActivity(mResult.getTask().getId(), helperDisplayResult);
        }
    };

    private final View.OnClickListener mCloseButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Update host activity launch result and close it
            flurryActionEvent(false);
            // Logs with helperMatchMode false, so a list with helpers records the close event
            // rather than the click event.
            closeActivity();
        }
    };

    /**
     * Logs first, then starts the details activity, then finishes this one. Both this path and the
     * close button end in RESULT_OK, so the caller cannot tell them apart by result code.
     */
    private void closeActivity(final long taskId, final HelperDisplayResult result) {
        // Send flurry event "Helper Match in New Task Succeed Screen" and show helper detail screen
        flurryActionEvent(true);
        TaskDetailsActivity.startActivity(getActivity(), taskId, result);
        // Close succeed activity
        closeActivity();
    }

    private void closeActivity() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Picks the event. An empty helper list always logs the no-helper close, whatever
     * helperMatchMode says. Otherwise true logs a helper click and false logs a close. Any
     * Exception is caught and logged as a warning, so a logging failure does not stop the close
     * that follows.
     */
    private void flurryActionEvent(final boolean helperMatchMode) {
        // Send flurry event
        try {
            if (mResult.getHelpers().isEmpty()) {
                FlurryUtils
                        .logEvent(getActivity().getApplicationContext(),
                                FlurryUtils.Event.Task_NewSucceedNoHelperClose, mResult.getTask());
            } else if (helperMatchMode) {
                FlurryUtils
                        .logEvent(getActivity().getApplicationContext(),
                                FlurryUtils.Event.Task_NewSucceedWithHelperClick, mResult.getTask());
            } else {
                FlurryUtils
                        .logEvent(getActivity().getApplicationContext(),
                                FlurryUtils.Event.Task_NewSucceedWithHelperClose, mResult.getTask());
            }
        } catch (Exception error) {
            Log.w(LOG_TAG, "Error when trying to log flurry event.", error);
        }
    }
}

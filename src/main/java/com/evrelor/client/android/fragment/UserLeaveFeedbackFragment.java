/*
 * Lets the user leave a comment and a star rating about a task. It reads the target's short name,
 * the task id and an optional original feedback id from the fragment arguments. The send button
 * shows a hint for a missing comment or rating and starts SendFeedbackActionTask only when both
 * are present. The task reads the form, disables the button, logs an analytics event and posts the
 * feedback. On a non-null result it broadcasts three refresh intents, and it goes back whenever
 * the fragment is still attached.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.webservice.model.V2UserFeedback;
import com.evrelor.client.webservice.service.EvrelorGae;

import org.apache.http.util.TextUtils;

public class UserLeaveFeedbackFragment extends Fragment {

    /**
     * Argument keys the creator of this fragment uses to pass its input.
     */
    public final static String ARG_USER_SHORTNAME_KEY = "feedbackFragment.userShortName";
    public final static String ARG_FEEDBACK_ORIGINAL_ID_KEY = "feedbackFragment.feedbackOriginalId";
    public final static String ARG_TASK_ID_KEY = "feedbackFragment.taskId";
    private final static String LOG_TAG = UserLeaveFeedbackFragment.class.getSimpleName();
    private final View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.leave_feedback_send_button:
                    // Both checks always run, so both hints reflect the current form after a
                    // single tap.
                    boolean isValid = true;

                    // This TextUtils.isEmpty is true only for null or zero length, so a
                    // whitespace-only comment passes here, unlike the trimmed names in the user
                    // edit form.
                    if (TextUtils.isEmpty(((EditText) getView().findViewById(R.id.leave_feedback_input_edittext)).getText())) {
                        getView().findViewById(R.id.leave_feedback_missing_comment_textview).setVisibility(View.VISIBLE);
                        isValid = false;
                    } else {
                        getView().findViewById(R.id.leave_feedback_missing_comment_textview).setVisibility(View.GONE);
                    }

                    // A rating of 0 means no star is selected.
                    if (((RatingBar) getView().findViewById(R.id.leave_feedback_rating_bar)).getRating() == 0) {
                        getView().findViewById(R.id.leave_feedback_missing_rating_textview).setVisibility(View.VISIBLE);
                        isValid = false;
                    } else {
                        getView().findViewById(R.id.leave_feedback_missing_rating_textview).setVisibility(View.GONE);
                    }

                    if (isValid) {
                        new SendFeedbackActionTask().execute();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_leave_feedback, container, false);
        // Set On Click Listener to UI
        rootView.findViewById(R.id.leave_feedback_send_button).setOnClickListener(mButtonOnClickListener);
        // pre-label textview
        ((TextView) rootView.findViewById(R.id.leave_feedback_pre_label_textview)).setText(getString(R.string.user_leave_feedback_pre_label, getArguments().getString(UserLeaveFeedbackFragment.ARG_USER_SHORTNAME_KEY)));
        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Disable edition item menu
        if (menu.findItem(R.id.action_user_edit) != null) {
            menu.findItem(R.id.action_user_edit).setVisible(false);
        }
        if (menu.findItem(R.id.action_user_edit_valid) != null) {
            menu.findItem(R.id.action_user_edit_valid).setVisible(false);
        }
    }

    private class SendFeedbackActionTask extends AsyncTask<Void, Void, V2UserFeedback> {

        private Context mContext;
        private Long mTaskId;
        private Long mFeedbackId;
        private String mComment;
        private Integer mNote;
        private EvrelorGae.GaeSecureServer mGaeSecureServer;

        @Override
        protected void onPreExecute() {
            mContext = getActivity().getApplicationContext();
            // getLong returns 0 when the task id key is absent. The feedback id stays null unless
            // its key was supplied, and is posted as null in that case.
            mTaskId = getArguments().getLong(ARG_TASK_ID_KEY);
            if (getArguments().containsKey(ARG_FEEDBACK_ORIGINAL_ID_KEY)) {
                mFeedbackId = getArguments().getLong(ARG_FEEDBACK_ORIGINAL_ID_KEY);
            }
            mGaeSecureServer = EvrelorGae.build(mContext).getSecureServer();
            mComment = ((EditText) getView().findViewById(R.id.leave_feedback_input_edittext)).getText().toString();
            // The int cast drops any fraction, so a rating of 3.5 is sent as 3.
            mNote = (int) ((RatingBar) getView().findViewById(R.id.leave_feedback_rating_bar)).getRating();
            // Disabling the button blocks a second post while this one runs.
            getView().findViewById(R.id.leave_feedback_send_button).setEnabled(false);
        }

        @Override
        protected V2UserFeedback doInBackground(Void... params) {
            // The event is logged before the post, whatever its outcome.
            FlurryUtils.logEvent(mContext, FlurryUtils.Event.Feedback_Send, new Object[]{mTaskId});
            return mGaeSecureServer.userFeedbackPost(mTaskId, mFeedbackId, mComment, mNote);
        }

        @Override
        protected void onPostExecute(final V2UserFeedback result) {
            // The refresh broadcasts go out only when the server returned feedback.
            if (result != null) {
                // Broadcast intent in case task display is opened in parallel
                // (application context, the fragment may already be detached)
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));
                //Update chat activity
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_CHAT_DISPLAY_NEED_REFRESH"));
                //Update user profile
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH"));
            }
            // Ensure we are attached to the Activity
            if (isAdded()) {
                // Whether or not the post succeeded, the button is re-enabled and the screen is
                // closed, as long as the fragment is still attached.
                getView().findViewById(R.id.leave_feedback_send_button).setEnabled(true);
                getActivity().onBackPressed();
            }
        }
    }
}

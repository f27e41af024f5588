/*
 * Lets the user pick how long a task stays visible and then reactivates it on the server until
 * that date. newInstance stores the task id and type in the arguments and keeps the callback;
 * onCreateDialog wraps the view from getContentView in a themed AlertDialog. The three date
 * buttons act as one exclusive selection, and each keeps its Date in its view tag. The reactivate
 * button starts ReactivateTask, which reads the selected tag, calls taskActiveUpdate off the main
 * thread, dismisses the dialog, broadcasts refresh intents on success and reports the result.
 * Because onDismiss also reports false, the callback can be called more than once.
 */
package com.evrelor.client.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReactivateTaskDialog extends AbstractThemeDialog {

    private static final String LOG_TAG = ReactivateTaskDialog.class.getSimpleName();
    /**
     * Bundle keys for the task id and type; ARGS_TASK_ID is read back by ReactivateTask.
     */
    private static final String ARGS_TASK_ID = "ReactivateTaskDialog.args.task.id.key";
    private static final String ARGS_TASK_TYPE = "ReactivateTaskDialog.args.task.type.key";

    /**
     * Each date button carries its Date in its tag; the selected flags of the three buttons decide
     * which date is sent.
     */
    private Button mDate24HButton;
    private Button mDate30JButton;
    private Button mDateUntilButton;
    /**
     * Built in getContentView. The date callback compares strings made with it, so two dates count
     * as equal when their labels match.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Set only through newInstance and not kept in the arguments.
     */
    private ReactivateTaskCallback mCallback;
    public static abstract class ReactivateTaskCallback {
        public abstract void onResult(boolean success);
    }

    public static ReactivateTaskDialog newInstance(long taskId, int taskType, ReactivateTaskCallback callback) {
        ReactivateTaskDialog dialog = new ReactivateTaskDialog();
        Bundle args = new Bundle();
        args.putLong(ARGS_TASK_ID, taskId);
        args.putInt(ARGS_TASK_TYPE, taskType);
        dialog.setArguments(args);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(getContentView(getActivity().getLayoutInflater(), null));
        return customizeThemeDialog(dialogBuilder.create());
    }

    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_reactivate_task, null, false);

        // The picker callback and ReactivateTask both rely on the fields assigned here, so this
        // must run before either is used.
        mDateFormat = new SimpleDateFormat(getActivity().getString(R.string.task_new_date_until_format), Locale.getDefault());

        // Date in 24h
        mDate24HButton = (Button) view.findViewById(R.id.dialog_task_reactivate_date_24h_button);
        // The tag is one calendar day from now at the same time of day, e.g. 10:00 on the 5th
        // gives 10:00 on the 6th.
        Calendar tasksVisibleUntilCal = Calendar.getInstance();
        tasksVisibleUntilCal.add(Calendar.DAY_OF_MONTH, 1);
        mDate24HButton.setTag(tasksVisibleUntilCal.getTime());
        mDate24HButton.setOnClickListener(mDate24HButtonOnClickListener);

        // Date 30j pre-selected
        mDate30JButton = (Button) view.findViewById(R.id.dialog_task_reactivate_date_30j_button);
        tasksVisibleUntilCal = Calendar.getInstance();
        // This adds one calendar month rather than 30 days, e.g. 15 March gives 15 April; Calendar
        // clamps 31 January to the last day of February.
        tasksVisibleUntilCal.add(Calendar.MONTH, 1);
        mDate30JButton.setTag(tasksVisibleUntilCal.getTime());
        mDate30JButton.setOnClickListener(mDate30JButtonOnClickListener);
        // Preselected, so a reactivation without any date choice still sends the one-month date.
        mDate30JButton.setSelected(true);

        mDateUntilButton = (Button) view.findViewById(R.id.dialog_task_reactivate_date_until_button);
        // This button gets a tag only once a custom date is validated in mSelectDateCallback.
        mDateUntilButton.setOnClickListener(mDateUntilButtonOnClickListener);

        view.findViewById(R.id.dialog_task_reactivate_button).setOnClickListener(mReactivateOnClickListener);

        // Type 0, also the value when the argument is missing, shows the need label; any other
        // value shows the purpose label.
        int taskType = getArguments().getInt(ARGS_TASK_TYPE, 0);
        if (taskType == 0) {
            ((TextView) view.findViewById(R.id.dialog_task_reactivate_visible_until_textview)).setText(R.string.task_new_visible_until_need_label);
        } else {
            ((TextView) view.findViewById(R.id.dialog_task_reactivate_visible_until_textview)).setText(R.string.task_new_visible_until_purpose_label);
        }

        return view;
    }

    private final View.OnClickListener mReactivateOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view is passed so the task can disable it while the request runs.
            new ReactivateTask(ReactivateTaskDialog.this, v).execute();
        }
    };

    private final View.OnClickListener mDate24HButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each preset listener clears the other two flags, so at most one button is selected.
            mDate24HButton.setSelected(true);
            mDate30JButton.setSelected(false);
            mDateUntilButton.setSelected(false);
        }
    };

    private final View.OnClickListener mDate30JButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDate24HButton.setSelected(false);
            mDate30JButton.setSelected(true);
            mDateUntilButton.setSelected(false);
        }
    };

    private final View.OnClickListener mDateUntilButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts from the stored custom date, then prefers a selected preset, so the picker
            // opens on the date currently in effect.
            Date selectedDate = (v.getTag() != null) ? (Date) v.getTag() : null;
            if (mDate24HButton.isSelected()) {
                selectedDate = (Date) mDate24HButton.getTag();
            } else if (mDate30JButton.isSelected()) {
                selectedDate = (Date) mDate30JButton.getTag();
            }
            // If a custom date exists but another button is selected, the first tap only reselects
            // it. A tap while it is already selected, or before any custom date exists, opens the
            // picker.
            if (!v.isSelected() && v.getTag() != null) {
                // Reselect the previously chosen date
                mDate24HButton.setSelected(false);
                mDate30JButton.setSelected(false);
                mDateUntilButton.setSelected(true);
            } else {
                DialogHelper.showDialog(
                        ReactivateTaskDialog.this.getActivity(),
                        SelectDateDialog.newInstance(
                                getString(R.string.task_new_dialog_date_until_title_label),
                                selectedDate,
                                mSelectDateCallback),
                        false);
            }
        }
    };

    private final SelectDateDialog.SelectDateCallback mSelectDateCallback = new SelectDateDialog.SelectDateCallback() {
        @Override
        public void onValidate(Date date) {
            // SelectDateDialog also calls onValidate with null whenever it is dismissed, so null
            // is ignored here and the current selection stays.
            if (date != null) {
                String dateLabel = mDateFormat.format(date);
                // A picked date whose label matches a preset's label selects that preset instead
                // of storing a custom date.
                if (dateLabel.equals(mDateFormat.format((Date) mDate24HButton.getTag()))) {
                    mDate24HButton.setSelected(true);
                    mDate30JButton.setSelected(false);
                    mDateUntilButton.setSelected(false);
                } else if (dateLabel.equals(mDateFormat.format((Date) mDate30JButton.getTag()))) {
                    mDate24HButton.setSelected(false);
                    mDate30JButton.setSelected(true);
                    mDateUntilButton.setSelected(false);
                } else {
                    mDate24HButton.setSelected(false);
                    mDate30JButton.setSelected(false);
                    mDateUntilButton.setSelected(true);
                    // The tag must be set here, because ReactivateTask and the until listener read
                    // the custom date from it. Clearing the compound drawables leaves only the ">
                    // date" text.
                    mDateUntilButton.setTag(date);
                    mDateUntilButton.setText("> " + mDateFormat.format(date));
                    mDateUntilButton.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal reports false, including the one ReactivateTask triggers after a
        // successful update.
        if (mCallback != null) {
            mCallback.onResult(false);
        }
        super.onDismiss(dialog);
    }

    private void setCallback(ReactivateTaskCallback callback) {
        mCallback = callback;
    }

    /**
     * A static nested class that holds the dialog through an explicit field. Everything it needs
     * from the views is read in the constructor.
     */
    private static class ReactivateTask extends AsyncTask<Void, Void, Boolean> {

        private final ReactivateTaskDialog mDialog;
        private final Long mTaskId;
        private final Long mDateMs;
        private final Context mContext;
        private final EvrelorGae.GaeSecureServer mGaeSecureServer;
        private final View mButton;

        public ReactivateTask(ReactivateTaskDialog dialog, View button) {
            mDialog = dialog;
            // The application context is used for the server client and the broadcasts, which run
            // after the dialog may be gone.
            mContext = mDialog.getActivity().getApplicationContext();
            mTaskId = mDialog.getArguments().getLong(ARGS_TASK_ID);
            mGaeSecureServer = EvrelorGae.build(mContext).getSecureServer();
            // Falls back to now if no button is selected. The until button can only be selected
            // after its tag is set, so its tag is never null here.
            Date enableUntilDate = new Date(System.currentTimeMillis());
            if (mDialog.mDate24HButton.isSelected()) {
                enableUntilDate = (Date) mDialog.mDate24HButton.getTag();
            } else if (mDialog.mDate30JButton.isSelected()) {
                enableUntilDate = (Date) mDialog.mDate30JButton.getTag();
            } else if (mDialog.mDateUntilButton.isSelected()) {
                enableUntilDate = (Date) mDialog.mDateUntilButton.getTag();
            }
            // Only the millisecond value goes to the background thread, which never touches the
            // views.
            mDateMs = enableUntilDate.getTime();
            mButton = button;
        }

        @Override
        protected void onPreExecute() {
            mButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Stays false when the server call throws; the error is only logged.
            Boolean result = false;
            try {
                result = mGaeSecureServer.taskActiveUpdate(mTaskId, true, mDateMs);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when trying to reactivate task : ", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The button and the dialog are touched only while the fragment is still attached.
            if (mDialog.isAdded()) {
                mButton.setEnabled(true);
                mDialog.dismiss();
            }
            if (result) {
                // The three refresh broadcasts go out only on success, through the application
                // context, so they do not depend on the dialog.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_HOME_REFRESH"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_MAP_REFRESH"));
            }
            // The callback receives the server result after the dismissal started above.
            if (mDialog.mCallback != null) {
                mDialog.mCallback.onResult(result);
            }
        }
    }
}

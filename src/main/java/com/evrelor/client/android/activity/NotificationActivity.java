/*
 * Handles a tapped alert. It records the launch time, flushes stacked alert messages, and starts a
 * user or task details screen from alert_link_data before finishing. finish is overridden so that
 * every exit, including the one after the login dialog, also marks the alert as read when an
 * alert_id extra is present. That marking runs on a background AsyncTask and sends a local
 * broadcast on success.
 */
package com.evrelor.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;

import com.evrelor.client.R;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.webservice.service.EvrelorGae;

/**
 * Opens the target of a tapped alert. alert_link_data is "profile:<userId>", "task:<taskId>" or
 * "task_chat:<taskId>:<chatterId>". Empty, "none", "multi" and any other link only finish. Ids
 * must parse as longs.
 */
public class NotificationActivity extends ActionBarActivity {

    private static final String LOG_TAG = NotificationActivity.class.getSimpleName();

    public static final String LINK_DATA_NONE = "none";
    public static final String LINK_DATA_MULTI = "multi";
    public static final String LINK_DATA_PROFILE = "profile";
    public static final String LINK_DATA_TASK = "task";
    public static final String LINK_DATA_TASK_CHAT = "task_chat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().hide();
        Preferences.setAppLastLaunchTimeMs(getApplicationContext(), System
                .currentTimeMillis());
        Preferences.flushAlertStackedMessage(getApplicationContext());

        String alertLinkData = getIntent().getStringExtra("alert_link_data");
        if (TextUtils.isEmpty(alertLinkData) || LINK_DATA_NONE.equals(alertLinkData)
                || LINK_DATA_MULTI.equals(alertLinkData)) {
            finish();
            return;
        }
        // For example, "task_chat:12:34" splits into ["task_chat", "12", "34"] and passes the
        // length-3 check. A link with an extra segment fails every check and only finishes.
        String[] splittedData = alertLinkData.split(":");
        if (splittedData.length == 2 && LINK_DATA_PROFILE.equals(splittedData[0])) {
            long userId = Long.parseLong(splittedData[1]);
            EvrelorAccount account = EvrelorAccountManager.get(this).getAccount();
            // Only the user's own profile gets the stored user name. Any other profile is opened
            // with an empty name.
            if (account != null && account.userId == userId) {
                UserDetailsActivity.startActivity(this, userId, account.userName);
                finish();
            } else {
                UserDetailsActivity.startActivity(this, userId, "");
                finish();
            }
            return;
        }
        if (splittedData.length == 2 && LINK_DATA_TASK.equals(splittedData[0])) {
            final long taskId = Long.parseLong(splittedData[1]);
            TaskDetailsActivity.startActivity(this, taskId);
            FlurryUtils.logEvent(getApplicationContext(), FlurryUtils.Event.Task_Open,
                    FlurryUtils.ScreenKey.SystemAlerts);
            finish();
            return;
        }
        if (splittedData.length == 3 && LINK_DATA_TASK_CHAT.equals(splittedData[0])) {
            // A chat link needs a logged-in account. Without one, a dialog stays up and the
            // activity finishes only when that dialog is dismissed.
            if (EvrelorAccountManager.get(this).getAccount() != null) {
                final long taskId = Long.parseLong(splittedData[1]);
                final long chatterId = Long.parseLong(splittedData[2]);
                TaskDetailsActivity.startActivity(this, taskId, chatterId);
                FlurryUtils.logEvent(getApplicationContext(), FlurryUtils.Event.Task_Open,
                        FlurryUtils.ScreenKey.SystemAlerts);
                finish();
            } else {
                DialogHelper.showDialog(this,
                        MessageDialog.newVerboseInstance(
                                getString(R.string.notification_link_need_login_label),
                                new MessageDialog.MessageDialogCallback() {
                                    @Override
                                    public void onDismiss(int option) {
                                        finish();
                                    }
                                }
                        ));
            }
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        if (getIntent().hasExtra("alert_id")) {
            // alert_id arrives as a string extra and is parsed to a long. This runs on every call
            // to finish.
            final long alertId = Long.parseLong(getIntent().getStringExtra("alert_id"));
            // Started before super.finish; its result arrives later in onPostExecute.
            new MarkMessageAsRead(getApplicationContext()).execute(alertId);
        }
        super.finish();
    }

    private class MarkMessageAsRead extends AsyncTask<Long, Void, Boolean> {

        private final Context mContext;

        public MarkMessageAsRead(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            Boolean result;
            // A failure building the client or making the call counts as false, so no broadcast is
            // sent.
            try {
                result = EvrelorGae.build(mContext).getSecureServer().alertMessageMarkAsRead
                        (params[0]);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error while marking message as read.", e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The broadcast is sent only when the server call reported true.
            if (success) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast
                        (new Intent("com.evrelor.client.android.broadcast.ACTION_MESSAGE_OPENED"));
            }
        }
    }
}

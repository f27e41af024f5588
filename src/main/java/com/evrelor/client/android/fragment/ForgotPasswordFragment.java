/*
 * Sends a password reset for the typed login and turns the server's status string into a dialog.
 * The send button starts a ReinitPasswordTask, which shows progress and disables the button, calls
 * the server off the main thread, then handles the result on the main thread. On "PWD_REINIT_OK"
 * the task also flushes the stored account and broadcasts a local log-out action, whether or not
 * the fragment is still attached. View updates and dialogs run only while the fragment is added.
 * The view setup sets the title, pre-fills the login and hides three menu items.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.utils.ConnectUtils;
import com.evrelor.client.webservice.service.EvrelorGae;

/**
 * Sends a password reset request for the login the user types. For a Evrelor-type account, the
 * field is pre-filled with that account's login.
 */
public class ForgotPasswordFragment extends Fragment {

	private static final String LOG_TAG = ForgotPasswordFragment.class.getSimpleName();
	
	/**
	 * TextUtils.isEmpty catches only zero-length text, so an empty field starts nothing, while a
	 * field holding just spaces is sent as typed.
	 */
	private final View.OnClickListener mSendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String loginStr = ((TextView) getView().findViewById(R.id.forgot_password_login_edittext)).getText().toString();
            if (!TextUtils.isEmpty(loginStr)) {
                new ReinitPasswordTask(ForgotPasswordFragment.this).execute(loginStr);
            }
        }
    };
    
    /**
     * The application context is taken in the constructor, which must run while the fragment is
     * attached; doInBackground and the log-out step use it rather than the activity.
     */
    private static class ReinitPasswordTask extends AsyncTask<String, Void, String> {

        private final ForgotPasswordFragment mFragment;
        private final Context mContext;

        public ReinitPasswordTask(ForgotPasswordFragment fragment) {
            mFragment = fragment;
            mContext = mFragment.getActivity().getApplicationContext();
        }


        @Override
        protected void onPreExecute() {
            // The progress view is optional in the layout and is null-checked, but the send button
            // is looked up without a check, so the layout must contain it.
            View progressView = mFragment.getView().findViewById(R.id.fragment_progress);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            // The button stays disabled until onPostExecute re-enables it, so no second request
            // can start from it while one is running.
            mFragment.getView().findViewById(R.id.forgot_password_send_button).setEnabled(false);
        }

        @Override
        protected String doInBackground(String... args) {
            // Any exception, including one from building the client, is logged and leaves the
            // result null, which onPostExecute shows as the generic failure dialog.
            String result = null;
            try {
                EvrelorGae hander = EvrelorGae.build(mContext);
                // Only the first argument is used; the click listener always passes exactly one
                // login.
                String login = args[0];
                result = hander.getServer().userSecurityReinitEvrelorPwd(login);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when trying to send reinit password : ", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String data) {
            Log.v(LOG_TAG, "Reinit password  result: " + data);

            // This runs before the isAdded check, so a successful reset still clears the stored
            // account and sends the log-out broadcast after the user has left this screen.
            if ("PWD_REINIT_OK".equals(data)) {
                EvrelorAccountManager.get(mContext).flush();
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_LOG_OUT"));
            }

            // Everything below uses the fragment's view, resources or activity, so it is skipped
            // once the fragment is no longer added.
            if (mFragment.isAdded()) {
                View progressView = mFragment.getView().findViewById(R.id.fragment_progress);
                if (progressView != null) {
                    progressView.setVisibility(View.INVISIBLE);
                }

                mFragment.getView().findViewById(R.id.forgot_password_send_button).setEnabled(true);
                // A null result comes from a caught exception or a null server reply, and it
                // shares the generic failure label with "ERROR_UNKNOW".
                if (data == null) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(mFragment.getString(R.string.forgot_password_result_failed_label), null));
                    return;
                }
                // Each recognised status shows one dialog and returns, so these checks act as an
                // if-else chain over the result string.
                if ("PWD_REINIT_OK".equals(data)) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newVerboseInstance(mFragment.getString(R.string.forgot_password_result_ok_label), new MessageDialog.MessageDialogCallback() {
                        @Override
                        public void onDismiss(int dialogId) {
                            // Dismissing the success dialog leaves this screen: the dialog's
                            // own back-stack entry, still on top, goes first.
                            mFragment.getFragmentManager().popBackStack();
                            mFragment.getActivity().onBackPressed();
                        }
                    }));
                    return;
                }
                if ("ERROR_FACEBOOK".equals(data)) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(mFragment.getString(R.string.forgot_password_result_facebook_label), null));
                    return;
                }
                if ("ERROR_TWITTER".equals(data)) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(mFragment.getString(R.string.forgot_password_result_twitter_label), null));
                    return;
                }
                if ("ERROR_GOOGLE".equals(data)) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(mFragment.getString(R.string.forgot_password_result_google_label), null));
                    return;
                }
                if ("ERROR_NOT_FOUND".equals(data)) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(mFragment.getString(R.string.forgot_password_result_not_found_label), null));
                    return;
                }
                // A status that matches none of these checks, such as an unexpected string, shows
                // no dialog; only the progress view is hidden and the button re-enabled.
                if ("ERROR_UNKNOW".equals(data)) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(mFragment.getString(R.string.forgot_password_result_failed_label), null));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onPrepareOptionsMenu would not be called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // When the action bar has a custom view, the logo is hidden and its text view shows the
        // title; otherwise the standard title is set.
        if (actionBar.getCustomView() != null) {
            actionBar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
            actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.password_reinit_title_label);
        }
        else {
            actionBar.setTitle(R.string.password_reinit_title_label);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.forgot_password_send_button).setOnClickListener(mSendOnClickListener);

        // The account comes from the application-wide manager, and a null account leaves the field
        // empty.
        EvrelorAccount account = EvrelorAccountManager.get(getActivity().getApplicationContext()).getAccount();
        // Only Evrelor-type accounts have a login to pre-fill. Other connect types leave the
        // field empty.
        if (account != null && ConnectUtils.extractTypeFromAccountUid(account.accountUid) == ConnectType.Evrelor) {
            ((EditText) view.findViewById(R.id.forgot_password_login_edittext)).setText(ConnectUtils.extractLoginFromAccountUid(account.accountUid));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are hidden only when the menu has visible items, and each lookup is null-checked,
        // so a menu without one of these ids is left unchanged.
        if (menu.hasVisibleItems()) {
            if (menu.findItem(R.id.action_open_map) != null) {
                menu.findItem(R.id.action_open_map).setVisible(false);
            }
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
            if (menu.findItem(R.id.action_clear_alerts) != null) {
                menu.findItem(R.id.action_clear_alerts).setVisible(false);
            }
        }
    }
}

/*
 * Lets the signed-in user change their password. When the view is created, it reads the stored
 * account's hashed key and login. On click it checks the three fields locally, then passes login
 * and new password to a background task. That task sends the new hashed key to the server and,
 * only if the server reports a change, writes it back into the stored account. A wrong current
 * password is caught by comparing hashes on the device, with no server call. The task keeps the
 * fragment and its application context, and it updates views afterwards only while the fragment is
 * still added.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.utils.SecurityUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.utils.ConnectUtils;
import com.evrelor.client.webservice.service.EvrelorGae;

/**
 * Fragment displayed in order to modify user password.
 * 
 */
public class ChangePasswordFragment extends Fragment {

	private static final String LOG_TAG = ChangePasswordFragment.class.getSimpleName();

	// Internal data
	private String mSavedHashSecurityKey;
	/**
	 * Both fields are set only in onViewCreated, and only when an account exists; the validate
	 * listener reads them to check the current password.
	 */
	private String mAccountLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Associate option menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_change_password, container, false);

		// Set action bar title / visibility
		ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
		bar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
		((TextView) bar.getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.change_password_title_label);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Retrieve account login and password.
		EvrelorAccount account = EvrelorAccountManager.get(getActivity().getApplicationContext()).getAccount();
		if (account != null) {
			// The stored hash is kept so the typed current password can be checked against it
			// without a server round trip.
			mSavedHashSecurityKey = account.hashSecurityKey;
			// The login goes into the id text view, and the validate listener reads it back from
			// there as the login sent to the task.
			mAccountLogin = ConnectUtils.extractLoginFromAccountUid(account.accountUid);

			// Set account 'login' values.
			TextView idTextView = (TextView) view.findViewById(R.id.change_password_id_textview);
			idTextView.setText(mAccountLogin);
		}
		
		// Associate event handlers.
		view.findViewById(R.id.change_password_validate_button).setOnClickListener(mValidateOnClickListener);
		// The forgot button only switches MainActivity to the forgot-password page and does no
		// work here.
		view.findViewById(R.id.change_password_forgot_button).setOnClickListener(mForgotOnClickListener);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu.hasVisibleItems()) { // Has visible items means page has been instantiated.
			// Don't display any action in this page.
			menu.findItem(R.id.action_open_map).setVisible(false);
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_clear_alerts).setVisible(false);
		}
	}

	//	Handle forgot password button.
	private final View.OnClickListener mForgotOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Forward to forgot password page.
			((MainActivity)getActivity()).loadPage(MainActivity.MainFragmentPage.PASSWORD_FORGOT);
		}
	};
	
	// Handle change password click.
	private final View.OnClickListener mValidateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The login comes from the text view, not from mAccountLogin, but both hold the same
			// value whenever an account was found.
			String forgottenPasswordLogin = ((TextView) getView().findViewById(R.id.change_password_id_textview)).getText().toString();
			String actualPassword = ((EditText) getView().findViewById(R.id.change_password_actual_edittext)).getText().toString();
			String newPassword = ((EditText) getView().findViewById(R.id.change_password_new_edittext)).getText().toString();
			String confirmNewPassword = ((EditText) getView().findViewById(R.id.change_password_confirm_edittext)).getText().toString();
			
			// If any of the three fields is empty, the click does nothing: no dialog appears and
			// no field is cleared.
			if (!TextUtils.isEmpty(actualPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmNewPassword)) {
				// Check actual password value in order to avoid server call.
				String actualHashKey = SecurityUtils.obtainHashSecurityKey(mAccountLogin, actualPassword);
						
				// Both hashes come from SecurityUtils.obtainHashSecurityKey with the same login,
				// so they are equal only when the typed password gives the stored key.
				if (!mSavedHashSecurityKey.equals(actualHashKey)) {
					// Wrong actual password provided, fail the password modification.
					DialogHelper.showDialog(getActivity(), MessageDialog.newErrorInstance(
							getString(R.string.password_change_dialog_alert_wrong_password), null));
				} else if (!newPassword.equals(confirmNewPassword)) {
					// New password doesn't match the confirmation password.
					((EditText) getView().findViewById(R.id.change_password_new_edittext)).setText("");
					((EditText) getView().findViewById(R.id.change_password_confirm_edittext)).setText("");
					// The checks run in a fixed order: wrong current password (fields kept), then
					// mismatch, then length. Only the first failing check shows its dialog.
					DialogHelper.showDialog(getActivity(), MessageDialog.newErrorInstance(
							getString(R.string.password_change_dialog_alert_error), null));
				} else if (newPassword.length() < getResources().getInteger(R.integer.evrelor_config_user_password_min_length)) {
					// New password length is too short.
					((EditText) getView().findViewById(R.id.change_password_new_edittext)).setText("");
					((EditText) getView().findViewById(R.id.change_password_confirm_edittext)).setText("");
					// Worked case: with a configured minimum of 8, a new password "abc12" typed
					// the same way twice passes the mismatch check. It then fails here because 5 <
					// 8, and both new-password fields are cleared.
					DialogHelper.showDialog(getActivity(), MessageDialog.newErrorInstance(
							getString(R.string.password_change_dialog_alert_pwd_size), null));
				} else {
					// Everything seems fine, call server for modifying the password.
					new ChangePasswordTask(ChangePasswordFragment.this).execute(forgottenPasswordLogin, newPassword);
				}
			}
		}
	};
	
	// =============================================================================================================
	// Inner classes and tasks.
	// =============================================================================================================

	private static class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {
	
		/**
		 * The fragment is used only on the UI thread, in onPreExecute and onPostExecute;
		 * background work uses mAppContext instead.
		 */
		private final ChangePasswordFragment mFragment;
		private final Context mAppContext;
		
		public ChangePasswordTask(ChangePasswordFragment fragment) {
			mFragment = fragment;
			// The application context is taken here, while the fragment is still attached, so
			// doInBackground does not need the activity.
			mAppContext = fragment.getActivity().getApplicationContext();
		}
		
		@Override
		protected void onPreExecute() {
			// The progress view may not be in the layout, so it is null-checked. Disabling the
			// validate button blocks a second submit until onPostExecute turns it back on.
			View progress = mFragment.getView().findViewById(R.id.fragment_progress);
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}

			mFragment.getView().findViewById(R.id.change_password_validate_button).setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = Boolean.FALSE;

			try {
				String loginValue = params[0];
				String passwordValue = params[1];
				// Call server service for updating the password.
				EvrelorGae gae = EvrelorGae.build(mAppContext);
				// The new key is built with the same login-plus-password hashing as the local
				// check, so the next change can check the current password against it.
				String newHashedSecurityKeyValue = SecurityUtils.obtainHashSecurityKey(loginValue, passwordValue);
				boolean changed = gae.getSecureServer().userSecurityChangeEvrelorPwd(newHashedSecurityKeyValue);

				// The local account is updated only after the server confirms the change, so the
				// stored key matches the server's.
				if (changed) {
					// If everything went fine then update current account password entry.
					EvrelorAccount account = EvrelorAccountManager.get(mAppContext).getAccount();
					account.hashSecurityKey = newHashedSecurityKeyValue;
					EvrelorAccountManager.get(mAppContext).updateAccount(account);
				}
				result = changed;
			} catch (Exception e) {
				// Any exception, such as a network failure, becomes false. The user then sees the
				// generic server-error dialog.
				Log.w(LOG_TAG, "Error when trying to change password : ", e);
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The task can finish after the fragment is detached; then the UI is left alone,
			// although the account update in doInBackground has already happened.
			if (mFragment.isAdded()) {
				View progress = mFragment.getView().findViewById(R.id.fragment_progress);
				if (progress != null) {
					progress.setVisibility(View.INVISIBLE);
				}
				
				mFragment.getView().findViewById(R.id.change_password_validate_button).setEnabled(true);
				
				// On success, a dialog appears and dismissing it leaves the page. On failure, only
				// the new and confirm fields are cleared and the current password stays.
				if (result) {
					// Inform user that everything went fine : it's valid for new password.
					DialogHelper.showDialog(mFragment.getActivity(),
							MessageDialog.newErrorInstance(mFragment.getString(R.string.password_change_dialog_info_new_valid), new MessageDialog.MessageDialogCallback() {
								
								@Override
								public void onDismiss(int which) {
									// Dismissing the success dialog returns to the previous page: the
									// dialog's own back-stack entry, still on top, goes first.
									mFragment.getFragmentManager().popBackStack();
									mFragment.getActivity().onBackPressed();
								}
							}));
				} else {
					// Reset password fields.
					((EditText) mFragment.getView().findViewById(R.id.change_password_new_edittext)).setText("");
					((EditText) mFragment.getView().findViewById(R.id.change_password_confirm_edittext)).setText("");

					// Inform user that password modification failed.
					DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(
							mFragment.getString(R.string.common_server_error_internal_message), null));
				}
			}

		}

	}
	
}

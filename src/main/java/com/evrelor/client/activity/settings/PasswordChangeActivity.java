/*
 * Lets a logged-in user change their password. validatePassword hashes the typed current password
 * and compares it with the hash in the UserSession. It then checks the new password's length and
 * that it matches the confirmation, showing dialog 311, 312 or 313 at the first failed step. On
 * success, the trimmed new password is hashed and handed to PasswordUpdateTask. A forgotten
 * password leads to PasswordReInitActivity; when that returns RESULT_OK for request 320, this
 * screen finishes with result 320, which SettingsActivity turns into a logout.
 */
package com.evrelor.client.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.service.security.PasswordHasher;
import com.priretec.fwk.activity.base.BaseTaskActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class PasswordChangeActivity extends BaseTaskActivity implements View.OnClickListener, ActionBarListener {

	/**
	 * Request code 310; SettingsActivity matches it in onActivityResult.
	 */
	public static void start(Activity pActivity) {
		Intent vActivityIntent = new Intent(pActivity.getApplicationContext(), PasswordChangeActivity.class);
		pActivity.startActivityForResult(vActivityIntent, 310);
	}

	// ATTRIBUTES
	static Boolean passwordVisible;
	/**
	 * Read from the session in initAll. Its email fills the login label, and its password hash is
	 * what the current password is checked against.
	 */
	static UserSession user;
	static EditText currentPasswordEdit;      static EditText newPasswordEdit;	static EditText confirmPasswordEdit; 
	static CheckBox showPasswordCheckBox;
	
	// OVERRIDE
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// View
		setContentView(R.layout.screen_password_change);
		// Code
		initAll();
	}
	private void initAll() {
		user = SessionManager.getInstance(this).getSession();
		// Action bar
		MyActionBar vActionBar = (MyActionBar) findViewById(R.id.password_change_action_bar);
		ActionBarManager.getInstance().setActionBar(vActionBar);
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setHomeEnabled(true);
		ActionBarManager.getInstance().setMenuEnabled(false);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.password_change_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();

		((TextView) findViewById(R.id.password_change_your_login_text_view)).setText(user.getEmail());
		
		((Button) findViewById(R.id.password_change_validate_button)).setOnClickListener(this);
		((Button) findViewById(R.id.password_change_forgot_button)).setOnClickListener(this);		
				
		currentPasswordEdit = (EditText) findViewById(R.id.password_change_current_edit_text);
		newPasswordEdit = (EditText) findViewById(R.id.password_change_new_edit_text);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_change_confirm_edit_text);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.password_change_show_check_box);
			showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordListener(this));
		findViewById(R.id.password_change_show_check_box_label).setOnClickListener(this);
	}
	private void validatePassword() {
		// The current password is hashed as typed, without trimming, and compared with the stored
		// hash.
		if (PasswordHasher.hash(this, currentPasswordEdit.getText().toString()).equals(user.getPassword())) {
			// The minimum length comes from an integer resource and is compared against the
			// trimmed input.
			int minLength = getResources().getInteger(R.integer.evrelor_config_user_password_min_length);
			if (newPasswordEdit.getText().toString().trim().length() >= minLength || confirmPasswordEdit.getText().toString().trim().length() >= minLength) {
				if (newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
					submitNewPassword();			
				} else {
					showDialog(313, R.string.common_label_error, R.string.password_change_dialog_alert_error, new int[]{R.string.common_label_ok});
					// Only the confirmation field is cleared after a mismatch, so the user retypes
					// just that field.
					confirmPasswordEdit.setText("");
				}
			} else showDialog(312, R.string.common_label_error, R.string.password_change_dialog_alert_pwd_size, new int[]{R.string.common_label_ok});
		} else showDialog(311, R.string.common_label_error, R.string.password_change_dialog_alert_wrong_password, new int[]{R.string.common_label_ok});
	}
	
	//SUBMIT
	private void submitNewPassword() {
		// Shows the loading indicator before the update task starts.
		showLoading();
		
		passwordVisible = false;
		
		// The new password is trimmed before hashing, matching the trimmed text that the length
		// and equality checks used; only the hash is passed to the task.
		String newPassword = PasswordHasher.hash(this, newPasswordEdit.getText().toString().trim());
		new PasswordUpdateTask(this, this, R.drawable.ic_spinner_evrelor, newPassword).launch();
	}
	
	//CLICK
	@Override
	public void onClick(View pClickedView) {
		switch (pClickedView.getId()) {
			case R.id.password_change_show_check_box_label:
				showPasswordCheckBox.setChecked(!showPasswordCheckBox.isChecked());
				break;
			case R.id.password_change_validate_button:
				validatePassword();
				break;	
			case R.id.password_change_forgot_button:
				PasswordReInitActivity.launchFromSettings(this);
				break;	
			default:
				break;
		}
	}
		
	//ACTIVITY RESULT
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // 320 is the request code PasswordReInitActivity.launch uses, and RESULT_OK arrives when
        // its dialog 322 is confirmed. Passing 320 on as this screen's result makes
        // SettingsActivity log out.
        if (pRequestCode == 320 && pResultCode == Activity.RESULT_OK) {
        	setResult(320);
        	finish();
        } 
	}
	
	//DIALOG
	@Override
	protected void onDialogConfirmed(int pDialogId) {
		switch (pDialogId) {
			default: break;
		}
	}
	
	//BACK KEY
	@Override
	public void onBackPressed() { finish(); }
	
	//ACTION BAR
	@Override
	public void onActionBarItemSelected(Integer pItemId) {
		switch(pItemId) {
			// Help opens the tutorial with 9, as on the reset screen.
			case R.id.action_bar_help: TutorialActivity.start(this, 9); break;
		}
	}



	@Override public void onActionBarHome() { onBackPressed(); }
	@Override public void onActionBarMenuClosed() {}
	
}

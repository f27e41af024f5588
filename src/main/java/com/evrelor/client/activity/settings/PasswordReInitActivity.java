/*
 * Sends a password-reset request for an e-mail address. Callers go through launch or
 * launchFromSettings, which set the static login and title resource before the activity starts.
 * initAll reads them to set the action-bar title and prefill the mail field. The send button
 * passes the trimmed field to PasswordResetTask, and confirming dialog 322 closes the screen with
 * RESULT_OK, which PasswordChangeActivity reacts to.
 */
package com.evrelor.client.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.activity.base.BaseTaskActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class PasswordReInitActivity extends BaseTaskActivity implements View.OnClickListener, ActionBarListener {

	/**
	 * Uses the logged-in session's email as the login. The title is set after launch because
	 * launch resets it to the login label; startActivityForResult only queues the start, so
	 * onCreate runs later and reads the settings label.
	 */
	public static void launchFromSettings(Activity pActivity) {
		String userLogin = SessionManager.getInstance(pActivity).getSession().getEmail();
		launch(pActivity, userLogin);
		PasswordReInitActivity.actionBarLabelRes = R.string.password_reinit_settings_action_bar_label;
	}
	/**
	 * Resets the title to the login label on each call, so a screen opened from the login flow
	 * never keeps the settings title from an earlier visit.
	 */
	public static void launch(Activity pActivity, String pUserLogin) {
		PasswordReInitActivity.actionBarLabelRes = R.string.password_reinit_login_action_bar_label;
		PasswordReInitActivity.login = pUserLogin;
		Intent vActivityIntent = new Intent(pActivity.getApplicationContext(), PasswordReInitActivity.class);
		pActivity.startActivityForResult(vActivityIntent, 320);
	}

	// ATTRIBUTES
	private static String login;
	private static int actionBarLabelRes = R.string.password_reinit_login_action_bar_label; 
	static Boolean sent;
	private EditText mailEdit;
	
	// OVERRIDE
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// View
		setContentView(R.layout.screen_password_reinit);
		// Code
		initAll();
	}
	private void initAll() {
		// Action bar
		MyActionBar vActionBar = (MyActionBar) findViewById(R.id.password_reinit_action_bar);
		ActionBarManager.getInstance().setActionBar(vActionBar);
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setHomeEnabled(true);
		ActionBarManager.getInstance().setMenuEnabled(false);
		ActionBarManager.getInstance().setTitle(getResources().getString(actionBarLabelRes));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();

		((Button) findViewById(R.id.password_reinit_send_button)).setOnClickListener(this);
				
		mailEdit = (EditText) findViewById(R.id.password_reinit_mail_edit_text);
		mailEdit.setText(login);
	}
	
	//SUBMIT
	private void sendReset() {
		showLoading();
		
		String mail = mailEdit.getText().toString().trim();
		// sent is cleared before each request is launched.
		sent = false;
		new PasswordResetTask(this, this, R.drawable.ic_spinner_evrelor, mail).launch();		
	}
	
	//CLICK
	@Override
	public void onClick(View pClickedView) {
		switch (pClickedView.getId()) {
			case R.id.password_reinit_send_button:
				sendReset();
				break;
			default:
				break;
		}
	}
	
	//DIALOG
	@Override
	protected void onDialogConfirmed(int pDialogId) {
		switch (pDialogId) {
			// Only dialog 322 closes the screen with a result; other dialog ids do nothing here.
			case 322:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default: break;
		}
	}
	
	//BACK KEY
	@Override
	public void onBackPressed() { 
		// Back is ignored while isClickAllowed() returns false; otherwise the screen closes with
		// RESULT_CANCELED.
		if (isClickAllowed()) {
			setResult(Activity.RESULT_CANCELED); 
			finish();			
		}
	}
	
	//ACTION BAR
	@Override
	public void onActionBarItemSelected(Integer pItemId) {
		switch(pItemId) {
			case R.id.action_bar_help: TutorialActivity.start(this, 9); break;
		}
	}

	
	@Override public void onActionBarHome() { onBackPressed(); }
	@Override public void onActionBarMenuClosed() {}
}

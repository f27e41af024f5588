/*
 * Hub of the settings screens: each button opens a sub-screen, starts the tutorial, composes a
 * contact e-mail, or asks through dialog 301 to log out. logout clears the cached user and marks
 * the saved session logged out. It then finishes the activities listed in openActivities, cancels
 * the notification alarm and the shown notifications, and returns to the splash screen. The same
 * logout runs when PasswordChangeActivity, started with request 310, comes back with result 320
 * after a password reset.
 */
package com.evrelor.client.activity.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrelor.client.R;
import com.evrelor.client.activity.core.SplashActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.settings.myTasks.MyTasksActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.notification.NotificationBroadcastReceiver;
import com.evrelor.client.service.notification.NotificationService;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.util.intent.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
	
	/**
	 * Started for a result with request code 300.
	 */
	public static void start(Activity pActivity) {
		Intent vActivityIntent = new Intent(pActivity.getApplicationContext(), SettingsActivity.class);
		pActivity.startActivityForResult(vActivityIntent, 300);
	}
	
	//LISTS
	public static List<Activity> openActivities = new ArrayList<Activity>();
	
	//OVERRIDE
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// View
		setContentView(R.layout.screen_settings);
		// Code
		initAll();
	}
	private void initAll() {
		//Action bar
		MyActionBar vActionBar = (MyActionBar) findViewById(R.id.settings_action_bar);
		ActionBarManager.getInstance().setActionBar(vActionBar);
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setHomeEnabled(true);
		ActionBarManager.getInstance().setMenuEnabled(false);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.settings_action_bar_label));
		ActionBarManager.getInstance().refresh();
		//Buttons click
		((Button)findViewById(R.id.settings_logout_button)).setOnClickListener(this);
		((Button)findViewById(R.id.settings_profile_button)).setOnClickListener(this);
		((Button)findViewById(R.id.settings_help_button)).setOnClickListener(this);
		((Button)findViewById(R.id.settings_my_hands_button)).setOnClickListener(this);
		((Button)findViewById(R.id.settings_password_button)).setOnClickListener(this);
		((Button)findViewById(R.id.settings_notification_button)).setOnClickListener(this);
		((Button)findViewById(R.id.settings_contact_button)).setOnClickListener(this);
	}
	
	//LOGOUT
	protected void logout() {		
		// Steps run in this order: cached user, saved session, listed activities, notification
		// alarm, this screen, shown notifications, splash screen.
		CurrentUserProvider.reset();		
		//Close user session
		UserSession user = SessionManager.getInstance(this).getSession();
		// The session is rewritten only when it exists and is still marked logged in.
		if (user != null && user.isLoggedIn()) {
			user.setLoggedIn(false);
			SessionManager.getInstance(this).saveSession(user);
		}
		//Finish open activities
		for (Activity openActivity : openActivities) {
			// Finishes every activity registered in the list.
			openActivity.finish();
		}
		//Cancel Notifications broadcast pending intent 
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is rebuilt with request code 0 and the receiver intent, so it matches,
		// and cancels, a broadcast alarm registered with those same values. finish() below only
		// requests the close, so this context stays usable for the calls that follow it.
		alarmMgr.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationBroadcastReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
		//Finish current
		finish();
		//Cancel notifications
		NotificationService.cancelNotifications(getApplicationContext());
		//Go back to splash screen
		SplashActivity.start(this);
	}
	
	//ACTIVITY RESULT
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // 310 is PasswordChangeActivity's request code. It returns 320 after its reset screen
        // succeeds, and the user is then logged out.
        if (pRequestCode == 310 && pResultCode == 320) {
        	//logout
        	logout();
        } 
	}
	
	@Override
	protected void onDialogConfirmed(int pDialogId) {
		switch (pDialogId) {
			// Dialog 301 is the logout confirmation raised by the logout button; OK logs out.
			case 301: logout(); break;
			default: break;
		}
	}
	
	//BACK KEY
	@Override public void onBackPressed() { finish(); }
	
	//CLICK
	@Override
	public void onClick(View pClickedView) {
		switch (pClickedView.getId()) {
			case R.id.settings_logout_button:
				showDialog(301, R.string.common_label_warning, R.string.settings_dialog_confirm_logout, new int[]{R.string.common_label_ok, R.string.common_label_cancel});
				break;
			case R.id.settings_help_button:
				// The help button opens the tutorial with 0.
				TutorialActivity.start(this, 0);
				break;
			case R.id.settings_profile_button:
				ProfileActivity.startProfile(this);
				break;
			case R.id.settings_my_hands_button:
				MyTasksActivity.start(this);
				break;
			case R.id.settings_password_button:
				PasswordChangeActivity.start(this);
				break;
			case R.id.settings_notification_button:
				NotificationActivity.launch(this);
				break;
			case R.id.settings_contact_button:
				// Opens a mail to the configured contact address, passing empty strings for the
				// other two arguments.
				ContactHelper.sendMail(getApplicationContext(), getString(R.string.evrelor_config_contact_mail), "", "");
				break;
			default:
				break;
		}		
	}
	@Override public void onActionBarHome() { onBackPressed(); }
	@Override public void onActionBarMenuClosed() {}
	/**
	 * initAll adds no action-bar items, so item selection is ignored.
	 */
	@Override public void onActionBarItemSelected(Integer pItemId) { }

	
}

/*
 * Covers the settings screen's navigation and log out, and the password change and reset flows,
 * with Ann signed up and signed in. The opened() helper clicks a button and takes the class of the
 * screen that was started. The password form is checked in the order its errors appear: wrong
 * current password, too short, mismatch, then success. The reset flow is followed through the
 * result codes passed from the reset screen to the change screen and on to settings, which ends
 * the session.
 */
package com.evrelor.client.activity.settings;

import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.core.SplashActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.settings.myTasks.MyTasksActivity;
import com.evrelor.client.activity.task.V1Users;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.controller.security.ISecurityLogin;
import com.evrelor.client.service.notification.NotificationService;
import com.evrelor.client.service.security.PasswordHasher;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.server.security.model.model.LoginPwd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPasswordTest {

	@Rule public AppRun run = new AppRun();
	private final Application app = RuntimeEnvironment.getApplication();
	Long ann;

	@Before
	public void annSignedIn() {
		ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		V1Users.signIn(ann, "ann@example.org");
	}

	private static String opened(Activity from, int button) {
		from.findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the queue, so each call sees only the
		// screen started by its own click.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theSettingsOpenEachScreenAndLogOut() throws Exception {
		// Scheduling the checks first lets the test show that log out cancels the notification
		// alarm.
		NotificationService.startChecking(app, ann);
		Activity settings = AppRun.start(new Intent(app, SettingsActivity.class));
		assertEquals(TutorialActivity.class.getName(), opened(settings, R.id.settings_help_button));
		assertEquals(ProfileActivity.class.getName(), opened(settings, R.id.settings_profile_button));
		assertEquals(MyTasksActivity.class.getName(), opened(settings, R.id.settings_my_hands_button));
		assertEquals(PasswordChangeActivity.class.getName(), opened(settings, R.id.settings_password_button));
		assertEquals(NotificationActivity.class.getName(), opened(settings, R.id.settings_notification_button));
		settings.findViewById(R.id.settings_contact_button).performClick();
		// The contact button starts its mailto intent through the application, so the
		// application's queue is read instead of the activity's.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mailto:"));

		settings.findViewById(R.id.settings_logout_button).performClick();
		assertEquals("Log out?", dialogText());
		confirm();
		assertFalse(SessionManager.getInstance(app).getSession().isLoggedIn());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePasswordIsChangedOnceTheFormIsRight() throws Exception {
		Activity change = AppRun.start(new Intent(app, PasswordChangeActivity.class));
		EditText current = change.findViewById(R.id.password_change_current_edit_text);
		EditText next = change.findViewById(R.id.password_change_new_edit_text);
		EditText again = change.findViewById(R.id.password_change_confirm_edit_text);
		current.setText("wrong");
		change.findViewById(R.id.password_change_validate_button).performClick();
		// A wrong current password fails before the new password is looked at.
		assertEquals("The current password is wrong.", dialogText());
		current.setText("secret");
		next.setText("abc");
		again.setText("abc");
		change.findViewById(R.id.password_change_validate_button).performClick();
		// "abc", three characters, is rejected as too short even though both fields match.
		assertEquals("The password is too short.", dialogText());
		next.setText("better1");
		again.setText("better2");
		change.findViewById(R.id.password_change_validate_button).performClick();
		assertEquals("The new password and its confirmation differ.", dialogText());
		again.setText("better1");
		change.findViewById(R.id.password_change_validate_button).performClick();
		AppRun.until(change::isFinishing);

		// The session keeps the hash of the new password, not the plain text.
		assertEquals(PasswordHasher.hash(app, "better1"), SessionManager.getInstance(app).getSession().getPassword());
		// The server now accepts the new hash and returns Ann's id.
		assertEquals(ann, V1Users.api(ISecurityLogin.class).login(new LoginPwd("ann@example.org", PasswordHasher.hash(app, "better1"))));
	}

	@Test
	public void aForgottenPasswordIsResetFromTheSettingsThenFromTheLogIn() throws Exception {
		Activity settings = AppRun.start(new Intent(app, SettingsActivity.class));
		settings.findViewById(R.id.settings_password_button).performClick();
		// peek leaves the intent queued for AppRun.next and keeps a copy for routing the result
		// back later.
		Intent changeIntent = shadowOf(settings).peekNextStartedActivity();
		Activity change = AppRun.next(settings);
		change.findViewById(R.id.password_change_forgot_button).performClick();
		Intent resetIntent = shadowOf(change).peekNextStartedActivity();
		Activity reset = AppRun.next(change);
		assertTrue(AppRun.texts(reset).contains("Reset password"));
		// The reset form is filled in with the signed-in user's mail.
		assertEquals("ann@example.org", ((EditText) reset.findViewById(R.id.password_reinit_mail_edit_text)).getText().toString());
		reset.findViewById(R.id.password_reinit_send_button).performClick();
		AppRun.until(() -> "A mail to reset your password was sent.".equals(dialogText()));
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// After the reset mail is sent, the old password no longer logs in, and the login returns
		// null.
		assertNull(V1Users.api(ISecurityLogin.class).login(new LoginPwd("ann@example.org", PasswordHasher.hash(app, "secret"))));

		shadowOf(change).receiveResult(resetIntent, Activity.RESULT_OK, null);
		// When the change screen receives RESULT_OK from the reset screen, it finishes with code
		// 320.
		assertEquals(320, shadowOf(change).getResultCode());
		shadowOf(settings).receiveResult(changeIntent, 320, null);
		// When settings receives 320, it logs the user out.
		assertFalse(SessionManager.getInstance(app).getSession().isLoggedIn());

		PasswordReInitActivity.launch(settings, "nobody@example.org");
		Activity fromLogIn = AppRun.next(settings);
		assertTrue(AppRun.texts(fromLogIn).contains("Forgot password"));
		fromLogIn.findViewById(R.id.password_reinit_send_button).performClick();
		// Starting the reset from the log in screen with an unknown mail ends with the no-account
		// dialog.
		AppRun.until(() -> "No account uses this mail address.".equals(dialogText()));
	}
}

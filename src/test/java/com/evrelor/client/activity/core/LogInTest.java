package com.evrelor.client.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.settings.PasswordReInitActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Rule
    public AppRun run = new AppRun();

    private State.User ann;

    @Before
    public void seed() throws Exception {
        V1Users.reset();
        ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        // The reset cleared the kept manager, so this gets one for this test's application and
        // refreshes its session before any screen opens.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).refreshSession();
    }

    /**
     * Starts the screen the way the app does, through LogInActivity.start from a plain activity,
     * and returns the activity that call launched.
     */
    private static Activity open() throws Exception {
        Activity origin = Robolectric.setupActivity(Activity.class);
        LogInActivity.start(origin, null);
        return AppRun.next(origin);
    }

    private static void type(Activity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.login_edit_text)).setText(mail);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static String lastMessage() {
        // Waits only for the latest dialog to be an AlertDialog, not for it to be showing.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((ShadowAlertDialog) shadowOf((AlertDialog) ShadowDialog.getLatestDialog())).getMessage().toString();
    }

    @Test
    public void trimmedMailAndPasswordOpenHomeWithTheUserAndKeepTheSession() throws Exception {
        Activity login = open();
        type(login, "  ann@example.org ", " secret ");
        Activity home = AppRun.next(login);
        assertEquals(HomeActivity.class, home.getClass());
        // Home does not go straight on to another screen after a log-in.
        assertNull(shadowOf(home).getNextStartedActivity());

        UserSession session = SessionManager.getInstance(login).getSession();
        assertEquals(ann.id, session.getUserId());
        assertEquals("ann@example.org", session.getEmail());
        // The session keeps the id and the trimmed mail but is not marked logged in.
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordGiveTheAppsMessages() throws Exception {
        Activity login = open();
        // Three spaces count as an empty field, so the password is trimmed before the emptiness
        // check.
        type(login, "ann@example.org", "   ");
        assertEquals(login.getString(R.string.login_dialog_error_empty_fields), lastMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type(login, "ann@example.org", "wrong");
        assertEquals(login.getString(R.string.login_dialog_error_wrong_credentials), lastMessage());
        // A failed attempt stores no user id in the session.
        assertNull(SessionManager.getInstance(login).getSession().getUserId());
    }

    @Test
    public void forgotPasswordSignUpAndHelpOpenTheirScreens() throws Exception {
        // A session with only a mail and no id; the screen fills its mail field from it.
        V1Users.store(null, "ann@example.org", "x", false);
        Activity login = open();
        assertEquals("ann@example.org", ((EditText) login.findViewById(R.id.login_edit_text)).getText().toString());
        login.findViewById(R.id.login_password_forgot_button).performClick();
        // getNextStartedActivity takes this intent off the shadow's queue of started intents, so
        // it is read rather than launched.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordReInitActivity.class.getName(), forgot.getComponent().getClassName());
        login.findViewById(R.id.action_bar_help).performClick();
        assertEquals(TutorialActivity.class, AppRun.next(login).getClass());
        login.findViewById(R.id.login_signup_button).performClick();
        assertEquals(SignUpActivity.class, AppRun.next(login).getClass());
    }
}

/*
 * Covers start-up from the splash screen to the main screen and what follows. The cases are the
 * buttons shown without a session, automatic log-in from a stored session, a retry after a failed
 * connection, and a notification tapped while the app is closed. AppRun.next is chained to follow
 * each screen that gets started, and AppRun.until polls for conditions that arrive later, such as
 * the button panel appearing. The server address is switched through a system property to make the
 * first connection fail.
 */
package com.evrelor.client.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.home.HomeTourActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.service.notification.NotificationOnClickService;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void reset() throws Exception {
        V1Users.reset();
    }

    /**
     * The splash screen hands on to the main screen, which these tests then inspect.
     */
    private static Activity splashToMain() throws Exception {
        Activity splash = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return AppRun.next(splash);
    }

    @Test
    public void withoutSessionTheMainScreenOffersLogInTutorialAndTour() throws Exception {
        Activity main = splashToMain();
        assertEquals(MainActivity.class, main.getClass());
        // The panel shows only once start-up work finishes, so the test waits for it before
        // clicking.
        AppRun.until(() -> main.findViewById(R.id.splash_panel_button).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.splash_how_it_works_button).performClick();
        Activity tutorial = AppRun.next(main);
        assertEquals(TutorialActivity.class, tutorial.getClass());
        main.findViewById(R.id.splash_take_a_tour_button).performClick();
        assertEquals(HomeTourActivity.class, AppRun.next(main).getClass());
        main.findViewById(R.id.splash_login_signup_button).performClick();
        assertEquals(LogInActivity.class, AppRun.next(main).getClass());
        // The log-in button finishes the main screen as well as opening log-in, unlike the
        // tutorial and tour buttons.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aStoredSessionLogsInByItselfAndAWrongOneShowsTheButtons() throws Exception {
        State.User ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        // With a stored session matching the seeded password, main moves on to home by itself and
        // records the user id in a static field.
        Activity home = AppRun.next(splashToMain());
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(ann.id, MainActivity.userId);

        // The stored password no longer matches, so the automatic log-in fails and main stays open
        // with its buttons.
        V1Users.store(ann.id, "ann@example.org", "changed", true);
        Activity main = splashToMain();
        AppRun.until(() -> main.findViewById(R.id.splash_panel_button).getVisibility() == View.VISIBLE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void anUnreachableServerOffersARetry() throws Exception {
        State.User ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        // Nothing answers on port 1 of the loopback address, so the start-up request fails and the
        // retry dialog appears.
        System.setProperty("evrelor.server.url", "http://127.0.0.1:1");
        Activity main = splashToMain();
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.common_label_retry), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Pointing the property back at the rule's server before pressing retry lets the second
        // attempt succeed and reach home.
        System.setProperty("evrelor.server.url", run.server.getUrl());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class, AppRun.next(main).getClass());
    }

    /**
     * Builds a notification from a field map holding a code, a parameter list and a creation time.
     * It runs the click service with that notification as the "NOTIF" extra, then starts the
     * screen the service launched.
     */
    private static Activity tapNotification(String code) throws Exception {
        LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
        fields.put("code", code);
        fields.put("params", Arrays.asList("profile", 0));
        fields.put("creationDate", System.currentTimeMillis());
        // Marking the app as not running sends the service down its closed-app path.
        NotificationOnClickService.setAppRunning(false);
        Robolectric.buildService(NotificationOnClickService.class, new Intent().putExtra("NOTIF", new Notification(fields)))
                .create().startCommand(0, 1);
        return AppRun.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNotificationTappedWhileTheAppIsClosedOpensItsScreenAfterTheLogIn() throws Exception {
        State.User ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        // NOT_06 leads through home to the profile screen once the stored session logs in.
        Activity main = tapNotification("NOT_06");
        Activity home = AppRun.next(main);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(ProfileActivity.class, AppRun.next(home).getClass());

        // Stored with the last flag false, the same credentials no longer log in by themselves,
        // and the tap ends on the log-in screen.
        V1Users.store(ann.id, "ann@example.org", "secret", false);
        Activity login = AppRun.next(tapNotification("NOT_06"));
        assertEquals(LogInActivity.class, login.getClass());
        // The extra panel is hidden on a log-in reached from a notification tap.
        assertEquals(View.GONE, login.findViewById(R.id.login_extra_panel).getVisibility());
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // After a manual log-in, the chain goes two screens further to the profile that the
        // notification asked for.
        assertEquals(ProfileActivity.class, AppRun.next(AppRun.next(login)).getClass());
    }
}

/*
 * Tests, under Robolectric, that MyActionBar on the password-change screen shows that screen's
 * title label and sends its help click to the screen, which starts TutorialActivity. The tutorial
 * is then run with its own bar, and its back arrow finishes it. The first screen is restarted as a
 * return would do, and the same bar object must still start the tutorial on a click. Last, the
 * bar's up zone must finish the screen.
 */
package com.priretec.fwk.ui.actionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.settings.PasswordChangeActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.service.session.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionBarManagerTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void barShowsTheScreensTitleAndSendsItsClicksToTheScreenAlsoAfterGoingBack() {
        // Saves a signed-in session for user 7 before the screen is built.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveSession(new UserSession(7L, "ann@example.org", "hash", true));
        // setup takes the screen through create, start and resume, so the bar is bound before it
        // is looked up.
        ActivityController<PasswordChangeActivity> controller = Robolectric.buildActivity(PasswordChangeActivity.class).setup();
        PasswordChangeActivity screen = controller.get();
        MyActionBar bar = (MyActionBar) screen.findViewById(R.id.password_change_action_bar);
        assertEquals(screen.getString(R.string.password_change_action_bar_label),
                ((TextView) bar.findViewById(R.id.action_bar_textView_title)).getText().toString());

        bar.findViewById(R.id.action_bar_help).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), help.getComponent().getClassName());

        // The help screen binds its own bar, with a back arrow; its back returns to the first screen.
        controller.pause().stop();
        // The tutorial is built from the intent the help click produced.
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, help).setup();
        tutorial.get().findViewById(R.id.action_bar_up_zone_id).performClick();
        assertTrue(tutorial.get().isFinishing());
        tutorial.pause().stop().destroy();
        // Takes the first screen back to resumed, as returning from the tutorial would. The help
        // click below then proves the bar still reaches this screen.
        controller.restart().start().resume();

        bar.findViewById(R.id.action_bar_help).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Home is enabled on this screen: the logo takes it back.
        bar.findViewById(R.id.action_bar_up_zone_id).performClick();
        assertTrue(screen.isFinishing());
    }
}

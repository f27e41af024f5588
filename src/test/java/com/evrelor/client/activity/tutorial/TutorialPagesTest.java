/*
 * Robolectric tests that the tutorial opens on the page that fits where it was started from: the
 * log-in screen's help button or the splash screen's how-it-works button. shownPage turns the
 * tutorial into one string made of its texts and the pager position, and the assertions search
 * that string.
 */
package com.evrelor.client.activity.tutorial;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.core.LogInActivity;
import com.evrelor.client.activity.core.MainActivity;
import com.evrelor.client.service.session.SessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialPagesTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Joins every text with a bar and then appends #index/count. The log-in help page therefore
     * ends in #8/11, meaning index 8 of 11 pages.
     */
    private static String shownPage(Activity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        return String.join("|", AppRun.texts(tutorial)) + "#" + pager.getCurrentItem() + "/" + pager.getAdapter().getCount();
    }

    @Before
    public void reset() throws Exception {
        V1Users.reset();
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).refreshSession();
    }

    @Test
    public void aScreensHelpButtonOpensItsPage() throws Exception {
        // A bare activity serves only as the screen the log-in screen is started from.
        Activity origin = Robolectric.setupActivity(Activity.class);
        LogInActivity.start(origin, null);
        Activity login = AppRun.next(origin);
        login.findViewById(R.id.action_bar_help).performClick();
        Activity tutorial = AppRun.next(login);
        String page = shownPage(tutorial);
        assertTrue(page, page.contains(tutorial.getString(R.string.tutorial_page_8_title)));
        assertTrue(page, page.contains("Log in with your mail and password."));
        assertTrue(page, page.endsWith("#8/11"));

        ((ViewPager) tutorial.findViewById(R.id.tutorial_view_pager)).setCurrentItem(9);
        assertTrue(shownPage(tutorial).contains(tutorial.getString(R.string.tutorial_page_9_title)));
        // The up zone finishes the tutorial.
        tutorial.findViewById(R.id.action_bar_up_zone_id).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void howItWorksOpensTheFirstPage() throws Exception {
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The how-it-works button is pressed only after the splash panel button shows.
        AppRun.until(() -> main.findViewById(R.id.splash_panel_button).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.splash_how_it_works_button).performClick();
        Activity tutorial = AppRun.next(main);
        String page = shownPage(tutorial);
        assertTrue(page, page.contains("Evrelor puts you in touch with neighbours") && page.endsWith("#0/11"));
    }
}

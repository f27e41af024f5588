/*
 * Tests the first-launch tutorial reached from the splash screen. AppRun.launch starts the splash,
 * and the next activity is TutorialActivity, whose next button walks a four-page ViewPager. OK or
 * skip finishes the tutorial and sets the tutorial-seen preference, read through
 * Preferences.isTutoLaunchHasAlreadyBeSeen. An AppState rule named fresh runs with each test.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intro tutorial of the first launch. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Provides AppRun.launch and AppRun.next.
     */
    @Rule
    public AppRun run = new AppRun();
    @Rule
    public AppState fresh = new AppState();

    @Test
    public void fourPagesThenOkMarkTheTutorialSeenAndTheSplashGoesOn() throws Exception {
        // With the tutorial not yet seen, the splash's next activity is the tutorial.
        Activity splash = AppRun.launch();
        Activity tutorial = AppRun.next(splash);
        assertEquals(TutorialActivity.class, tutorial.getClass());
        // The logo page is hidden before page one's title is checked.
        AppRun.until(() -> tutorial.findViewById(R.id.logo_page_layout).getVisibility() == View.GONE);
        assertTrue(AppRun.texts(tutorial).contains(tutorial.getString(R.string.tuto_new_page_one_title_label)));

        // The pager whose current item each next click must advance.
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tuto_viewpager);
        // The page indicators leave the pager room to show the page.
        assertTrue(pager.getHeight() > 0);
        // Pages run from 0 to 3, and each next moves one page, so the item reads 1, 2, then 3.
        for (int page = 1; page < 4; page++) {
            tutorial.findViewById(R.id.tuto_next_textview).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page next and skip are hidden, and the seen flag is still unset.
        assertEquals(View.GONE, tutorial.findViewById(R.id.tuto_next_textview).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tuto_ignore_textview).getVisibility());
        AppRun.until(() -> AppRun.texts(tutorial).contains(tutorial.getString(R.string.tuto_new_page_four_title_label)));
        assertFalse(Preferences.isTutoLaunchHasAlreadyBeSeen(tutorial));

        // OK finishes the tutorial and sets the seen flag.
        tutorial.findViewById(R.id.tuto_ok_textview).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(Preferences.isTutoLaunchHasAlreadyBeSeen(tutorial));

        // Back in the splash, which goes on with the checks.
        shadowOf(splash).receiveResult(tutorial.getIntent(), Activity.RESULT_CANCELED, null);
        // A canceled result brings the splash on to MainActivity.
        assertEquals(MainActivity.class, AppRun.next(splash).getClass());
    }

    @Test
    public void backWalksThePagesBackAndSkipLeavesFromAnyPage() throws Exception {
        // Two nexts reach page 2; back then returns to page 1 and keeps the tutorial open.
        Activity tutorial = AppRun.next(AppRun.launch());
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tuto_viewpager);
        tutorial.findViewById(R.id.tuto_next_textview).performClick();
        tutorial.findViewById(R.id.tuto_next_textview).performClick();
        tutorial.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());

        // Skip from a middle page also finishes the tutorial and sets the seen flag.
        tutorial.findViewById(R.id.tuto_ignore_textview).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(Preferences.isTutoLaunchHasAlreadyBeSeen(tutorial));
    }
}

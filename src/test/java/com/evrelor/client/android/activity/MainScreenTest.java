/*
 * Robolectric tests of the main screen's drawer, menu tutorial, log-out and start intents, run
 * against the stub server and a fresh app state. Static helpers are shared: signIn creates a
 * server user and stores its account on the device, and main starts the screen and waits for its
 * first page. page reads the fragment in the main container, drawer finds the list inside the
 * DrawerLayout around it, items reads its labels and tap clicks one by label, then idles the
 * looper. Tests check exact drawer labels and the fragment class each opens, and for intents the
 * page shown and the TaskDetailsActivity extras.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.fragment.AlertMessageListFragment;
import com.evrelor.client.android.fragment.ChangePasswordFragment;
import com.evrelor.client.android.fragment.HomeTaskListFragment;
import com.evrelor.client.android.fragment.LoveHelpyFragment;
import com.evrelor.client.android.fragment.MapFragment;
import com.evrelor.client.android.fragment.HelpFragment;
import com.evrelor.client.android.fragment.PreHomeFragment;
import com.evrelor.client.android.fragment.TaskConversationFragment;
import com.evrelor.client.android.fragment.TaskOwnerFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The main screen: drawer pages, menu tutorial, log out, the page and task extras. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public AppRun run = new AppRun();

    @Rule
    public AppState state = new AppState();

    /** A user on the server, signed in on the device as the log-in stores its account. */
    public static State.User signIn(AppRun run, String login, boolean helper) {
        // AppState.signIn creates the user with password "secret1" and a token valid for
        // State.TOKEN_LIFE_MS from now, and stores the account on the device.
        State.User user = AppState.signIn(run.server.getState(), login, "secret1", System.currentTimeMillis() + State.TOKEN_LIFE_MS);
        // One chained assignment sets both the user's flag and its helper record's flag, so the
        // two always match.
        user.helperActive = user.helper.active = helper;
        // The device preference gets the same value, so device and server agree on whether the
        // user is a helper.
        Preferences.setUserHelperActive(AppState.context(), helper);
        return user;
    }

    public static MainActivity main(Intent intent) throws Exception {
        // A null intent means a plain start of MainActivity.
        MainActivity main = (MainActivity) AppRun.start(intent != null ? intent
                : new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The first page may not be in place right after start; waiting here lets callers read
        // page at once.
        AppRun.until(() -> page(main) != null);
        return main;
    }

    public static Fragment page(MainActivity main) {
        // Returns null until a fragment has been added to the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static ListView drawer(MainActivity main) {
        // The drawer list is the DrawerLayout's child at index 1, the layout being the main
        // container's parent.
        return (ListView) ((DrawerLayout) main.findViewById(R.id.main_fragment).getParent()).getChildAt(1);
    }

    private static List<String> items(MainActivity main) {
        List<String> labels = new ArrayList<>();
        // The adapter's items are the plain label strings shown in the drawer.
        for (int i = 0; i < drawer(main).getAdapter().getCount(); i++) labels.add((String) drawer(main).getAdapter().getItem(i));
        return labels;
    }

    /** Taps the drawer item with this label. */
    public static void tap(MainActivity main, String label) {
        // indexOf gives -1 for a label that is not in the drawer, so the label must be present.
        int position = items(main).indexOf(label);
        // The click passes no view and uses the position as the id.
        drawer(main).performItemClick(null, position, position);
        // Idling commits the page change before the caller reads page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerOpensEveryPageOfTheAccount() throws Exception {
        MainActivity out = main(null);
        assertTrue(page(out) instanceof PreHomeFragment);
        // Signed out, the drawer holds six items, including "Log in or sign up".
        assertEquals("[Home, Discover, Log in or sign up, Post a task, Help, Love Evrelor?]", items(out).toString());
        tap(out, "Log in or sign up");
        // That item starts ConnectActivity rather than replacing the page.
        Intent connect = shadowOf(out).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());

        signIn(run, "ann@example.com", true);
        MainActivity in = main(null);
        // Signed in, there are eleven items; "Log in or sign up" is replaced by the account pages,
        // and "Change the password" and "Log out" come last.
        assertEquals("[Home, Discover, Post a task, Map, My tasks, My conversations, Alerts, Help, Love Evrelor?, "
                + "Change the password, Log out]", items(in).toString());
        // Expected pages for the first ten items in order; both "Discover" and "Post a task" show
        // PreHomeFragment, and "Log out" is left for another test.
        Class<?>[] pages = {HomeTaskListFragment.class, PreHomeFragment.class, PreHomeFragment.class, MapFragment.class,
                TaskOwnerFragment.class, TaskConversationFragment.class, AlertMessageListFragment.class, HelpFragment.class,
                LoveHelpyFragment.class, ChangePasswordFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tap(in, items(in).get(i));
            assertEquals(pages[i], page(in).getClass());
        }
        // back to a page: its title again
        tap(in, "My tasks");
        tap(in, "Help");
        // Going back from Help to My tasks must bring back the My tasks title in the action bar's
        // custom view.
        in.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My tasks", ((TextView) in.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview)).getText().toString());
        // a home page empties the stack of pages
        tap(in, "Discover");
        assertTrue(page(in) instanceof PreHomeFragment);
        // Opening Discover leaves no entries on the back stack.
        assertEquals(0, in.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuTutorialShowsOnceToASignedInUser() throws Exception {
        // signed out: the overlay closes at once and stays unseen
        MainActivity out = main(null);
        // The DrawerLayout is the main container's parent, as in drawer.
        DrawerLayout layout = (DrawerLayout) out.findViewById(R.id.main_fragment).getParent();
        // The drawer opens without animation, so the open state is reached without running an
        // animation.
        layout.openDrawer(drawer(out), false);
        AppRun.until(() -> out.isMenuDrawerOpen());
        // Signed out, the tutorial overlay still starts but is already finishing, and the seen
        // flag stays unset.
        Activity overlay = AppRun.next(out);
        assertTrue(overlay.isFinishing());
        assertFalse(Preferences.isTutoMenuHasAlreadyBeSeen(RuntimeEnvironment.getApplication()));

        signIn(run, "bob@example.com", true);
        MainActivity in = main(null);
        ((DrawerLayout) in.findViewById(R.id.main_fragment).getParent()).openDrawer(drawer(in), false);
        TutorialMenuActivity tutorial = (TutorialMenuActivity) AppRun.next(in);
        assertTrue(AppRun.texts(tutorial).contains("Ann L."));
        View steps = tutorial.findViewById(R.id.tutorial_menu_layout);
        // Each tap on the tutorial layout moves to the next step.
        steps.performClick();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_menu_my_task_layout).getVisibility());
        steps.performClick();
        // a helper has a third step: their conversations
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_menu_my_contact_layout).getVisibility());
        // For a helper the third tap ends the tutorial.
        steps.performClick();
        assertTrue(tutorial.isFinishing());

        // seen: not shown again
        ((DrawerLayout) in.findViewById(R.id.main_fragment).getParent()).closeDrawer(drawer(in), false);
        ((DrawerLayout) in.findViewById(R.id.main_fragment).getParent()).openDrawer(drawer(in), false);
        AppRun.until(() -> in.isMenuDrawerOpen());
        // Reopening the drawer after the tutorial was seen starts no activity.
        assertNull(shadowOf(in).getNextStartedActivity());
    }

    @Test
    public void logOutFlushesTheAccountOnDeviceAndServer() throws Exception {
        // Carl is signed in as a non-helper.
        signIn(run, "carl@example.com", false);
        // The server account's uid is the login prefixed with "evrelor.".
        State.Account account = run.server.getState().account("evrelor.carl@example.com");
        MainActivity main = main(null);
        // Opening Alerts first means the log-out is done from a page other than the home page.
        tap(main, "Alerts");
        tap(main, "Log out");
        AppRun.until(() -> EvrelorAccountManager.get(main).getAccount() == null);
        // Once the device account is gone, the server account holds no tokens.
        assertTrue(account.tokens.isEmpty());
        assertTrue(page(main) instanceof PreHomeFragment);
        ((DrawerLayout) main.findViewById(R.id.main_fragment).getParent()).openDrawer(drawer(main), false);
        // After the log-out the drawer offers "Log in or sign up" again.
        assertTrue(items(main).contains("Log in or sign up"));
    }

    @Test
    public void theIntentOpensTheAskedPageOrTask() throws Exception {
        signIn(run, "dan@example.com", false);
        // EXTRA_PAGE_TO_OPEN with ALERT_LIST makes the screen open the alerts page instead of its
        // default page.
        Intent alerts = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, MainActivity.MainFragmentPage.ALERT_LIST);
        MainActivity main = main(alerts);
        assertTrue(page(main) instanceof AlertMessageListFragment);

        // from a deep link: the default page, and the task over it
        Activity link = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startActivityAndShowTask(link, 42L);
        Intent deepLink = shadowOf(link).getNextStartedActivity();
        // Started from that intent, the main screen shows its default page and then starts the
        // task's details.
        MainActivity shown = main(deepLink);
        assertTrue(page(shown) instanceof PreHomeFragment);
        Intent details = shadowOf(shown).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(42L, details.getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));

        // the running screen (single top) opens the page, then the task, that a new intent asks for
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the intent to the running instance rather than starting another main
        // screen.
        running.newIntent(alerts);
        AppRun.until(() -> page(running.get()) instanceof AlertMessageListFragment);
        running.newIntent(deepLink);
        // The task intent keeps the current page and only starts the details over it.
        assertTrue(page(running.get()) instanceof AlertMessageListFragment);
        details = shadowOf(running.get()).getNextStartedActivity();
        assertEquals(42L, details.getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));
    }
}

/*
 * Checks the pre-home page that MainScreenTest.main(null) shows. Its category rows start
 * TaskNewActivity with category and sub-category extras, and its two bottom buttons change with
 * the account. tapCategory finds a RecyclerView row by its label and clicks it, and newTask pops
 * the next started activity and checks that it is the new-task form. send delivers a local
 * broadcast and idles the main looper, so the receivers have run before the next assertion. The
 * second test depends on that order: change the account, broadcast, then check visibility.
 */
package com.evrelor.client.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.MainScreenTest;
import com.evrelor.client.android.activity.TaskNewActivity;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.broadcast.Broadcast;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pre-home: a category opens the new-task form; the bottom buttons follow the account. */
@RunWith(RobolectricTestRunner.class)
public class PreHomeTest {

    @Rule
    public AppRun run = new AppRun();

    @Rule
    public AppState state = new AppState();

    /**
     * Only rows the RecyclerView has laid out are its children, so a label beyond them fails with
     * the label as the message.
     */
    private static void tapCategory(MainActivity main, String label) {
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.pre_home_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.category_label_textview)).getText().toString())) {
                row.findViewById(R.id.category_layout).performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private static Intent newTask(MainActivity main) {
        // Pops the next started intent; a click that started nothing gives null and fails here on
        // getComponent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskNewActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void aCategoryOpensTheNewTaskFormThroughItsSubCategory() throws Exception {
        MainActivity main = MainScreenTest.main(null);
        // one sub-category: straight to the form
        tapCategory(main, "CLEANING");
        Intent cleaning = newTask(main);
        // The -1 defaults tell a missing extra apart from a real 0, the sub-category expected
        // here.
        assertEquals(2, cleaning.getIntExtra(TaskNewActivity.INTENT_EXTRA_INIT_TASK_CATEGORY, -1));
        assertEquals(0, cleaning.getIntExtra(TaskNewActivity.INTENT_EXTRA_INIT_TASK_SUB_CATEGORY, -1));
        // several: the user picks one first
        tapCategory(main, "HANDYMAN");
        // A category with several sub-categories starts nothing yet; it shows a picker dialog with
        // five entries instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(5, ((AlertDialog) picker).getListView().getAdapter().getCount());
        ((AlertDialog) picker).getListView().performItemClick(null, 3, 3);
        Intent handyman = newTask(main);
        assertEquals(1, handyman.getIntExtra(TaskNewActivity.INTENT_EXTRA_INIT_TASK_CATEGORY, -1));
        assertEquals(3, handyman.getIntExtra(TaskNewActivity.INTENT_EXTRA_INIT_TASK_SUB_CATEGORY, -1));
        // the task posted: the user's tasks
        shadowOf(main).receiveResult(handyman, Activity.RESULT_OK, null);
        AppRun.until(() -> MainScreenTest.page(main) instanceof TaskOwnerFragment);
    }

    @Test
    public void theButtonsFollowTheAccountOnTheBroadcasts() throws Exception {
        MainActivity main = MainScreenTest.main(null);
        View theyNeed = main.findViewById(R.id.pre_home_they_need_button);
        View becomeHelper = main.findViewById(R.id.pre_home_become_helper_button);
        // Signed out, the they-need button is invisible, and become-helper opens ConnectActivity
        // in the AsHelper flow.
        assertEquals(View.INVISIBLE, theyNeed.getVisibility());
        becomeHelper.performClick();
        Intent connect = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(ConnectActivity.UserFlow.AsHelper, connect.getSerializableExtra(ConnectActivity.EXTRA_USER_FLOW_KEY));

        // a helper signs in
        State.User user = MainScreenTest.signIn(run, "eve@example.com", true);
        // The buttons are checked only after the login broadcast, which send delivers before
        // returning.
        send(Broadcast.ACTION_LOGIN_SUCCEED);
        assertEquals(View.VISIBLE, theyNeed.getVisibility());
        assertEquals(View.INVISIBLE, becomeHelper.getVisibility());

        // helper mode turned off on the profile: back to "become helper", which opens the profile
        Preferences.setUserHelperActive(RuntimeEnvironment.getApplication(), false);
        // The preference is changed before the broadcast, so the page reads the new value when it
        // reacts.
        send(Broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED);
        assertEquals(View.VISIBLE, becomeHelper.getVisibility());
        becomeHelper.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The cast matches getLongExtra, whose -1 default fails the check if the id extra is
        // missing or stored as another type.
        assertEquals((long) user.id, profile.getLongExtra(UserDetailsActivity.INTENT_USER_ID, -1));
        assertTrue(profile.getBooleanExtra(UserDetailsActivity.INTENT_USER_OWN_PROFILE, false));

        // With helper mode back on, they-need is visible again and leads to the home task list.
        Preferences.setUserHelperActive(RuntimeEnvironment.getApplication(), true);
        send(Broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED);
        theyNeed.performClick();
        AppRun.until(() -> MainScreenTest.page(main) instanceof HomeTaskListFragment);
    }

    private static void send(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        // LocalBroadcastManager delivers through a handler on the main looper, so idling it is
        // what makes the receivers run before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Opens UserDetailsActivity for seeded users and checks what it shows and allows. signIn seeds a
 * user on the server and stores the account the app calls with; open starts the profile from a
 * plain activity and returns once the data is on screen; press answers a dialog. Other profile
 * tests reuse all three. One test views another user's profile, covering the rating, helper
 * categories, and a flag that can be cancelled or confirmed. The other views one's own profile,
 * where the flag is hidden, editing is offered, and a feedback's author opens as someone else's
 * profile.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.AppState;
import com.evrelor.client.R;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A user profile, someone else's and one's own, as UserDetailsActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Rule
    public AppRun run = new AppRun();

    /** Seeds a user on the server and stores its account as the log-in does. */
    static State.User signIn(State state, String first, String last) {
        String uid = "evrelor." + first.toLowerCase() + "@mail.test";
        String key = State.securityKey(first + "@mail.test", "secret");
        State.User user = state.addUser(uid, key, first, last, first + "@mail.test", "FR");
        // The account is stored with an expiry TOKEN_LIFE_MS ahead of the current time.
        AppState.store(state, user, System.currentTimeMillis() + State.TOKEN_LIFE_MS);
        return user;
    }

    /** Opens the profile the way the app's screens do, and waits for the server's answer. */
    static Activity open(State.User user) throws Exception {
        // A bare Activity acts as the caller, and AppRun.next gives the activity started from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserDetailsActivity.startActivity(from, user.id, user.shortName());
        Activity profile = AppRun.next(from);
        // The wait ends when the description view is visible, which the tests take as the profile
        // having loaded.
        AppRun.until(() -> profile.findViewById(R.id.user_details_desc_textview).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void someoneElsesProfile() throws Exception {
        State state = run.server.getState();
        State.User me = signIn(state, "Anna", "Smith");
        State.User bob = state.addUser("evrelor.bob@mail.test", null, "Bob", "Martin", "bob@mail.test", "FR");
        bob.aboutMe = "Gardener";
        // Bob is active both in his helper configuration and on the user record, with two
        // categories that the profile lists as two rows.
        bob.helper.active = bob.helperActive = true;
        bob.helper.categoryIds = Arrays.asList(1, 3);
        State.Task task = state.addTask(me, "Hedge", "Cut the hedge", 1, 48.85, 2.35, 30);
        // Anna's feedback on Bob, rated 4, is his only one, so the rating bar must show exactly 4.
        state.feedback(task, me, bob.id, "Quick and neat", 4, true);

        Activity profile = open(bob);
        assertTrue(AppRun.texts(profile).containsAll(Arrays.asList("Bob M.", "Gardener", "Quick and neat", "Anna S.")));
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.user_details_rating_bar)).getRating(), 0);
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.user_details_read_helper_data_category_layout)).getChildCount());
        // another user's profile: no answer button, no edit
        assertEquals(View.GONE, profile.findViewById(R.id.list_item_feedback_answer_button).getVisibility());
        assertFalse(shadowOf(profile).getOptionsMenu().findItem(R.id.action_user_edit).isVisible());

        // flag, then think better of it: nothing is sent
        CheckBox flag = (CheckBox) profile.findViewById(R.id.user_details_flag_checkbox);
        flag.performClick();
        // Cancelling the confirmation leaves the box unchecked and the server record unflagged.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(flag.isChecked() || bob.flaged);

        // flag: confirm, the server records it, the profile reloads (a new feedback shows) without doubling its rows
        state.feedback(state.addTask(me, "Lawn", "Mow the lawn", 1, 48.85, 2.35, 20), me, bob.id, "Late", 2, true);
        flag.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        AppRun.until(() -> ((ViewGroup) profile.findViewById(R.id.user_details_feedbacks_linearlayout)).getChildCount() == 2);
        assertTrue(bob.flaged);
        // The category rows also stay at two after the reload.
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.user_details_read_helper_data_category_layout)).getChildCount());
        assertTrue(flag.isChecked());
    }

    @Test
    public void ownProfileOpensFeedbackAuthor() throws Exception {
        State state = run.server.getState();
        State.User me = signIn(state, "Anna", "Smith");
        State.User bob = state.addUser("evrelor.bob@mail.test", null, "Bob", "Martin", "bob@mail.test", "FR");
        State.Task task = state.addTask(bob, "Hedge", "Cut the hedge", 1, 48.85, 2.35, 30);
        state.feedback(task, bob, me.id, "Great help", 5, true);

        Activity profile = open(me);
        // On one's own profile the flag box is gone and the edit action is visible.
        assertEquals(View.GONE, profile.findViewById(R.id.user_details_flag_checkbox).getVisibility());
        assertTrue(AppRun.texts(profile).contains("Great help"));
        assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.action_user_edit).isVisible());
        // Tapping the author part of the feedback row opens Bob's profile as a new activity.
        profile.findViewById(R.id.list_item_feedback_author_layout).performClick();
        Activity author = AppRun.next(profile);
        AppRun.until(() -> AppRun.texts(author).contains("Bob M."));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(author.getIntent().getBooleanExtra(UserDetailsActivity.INTENT_USER_OWN_PROFILE, true));
    }

    /** Presses a button of the dialog on screen. */
    static void press(int button) {
        // Waits for the latest dialog to show, clicks the given button, then runs the main looper
        // so the click's effects land before the caller checks.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

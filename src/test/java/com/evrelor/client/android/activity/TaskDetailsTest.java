/*
 * Tests the task details screen as seen by its owner and by another user. Each test adds users and
 * tasks to the server State, signs one user in and opens TaskDetailsActivity for a task id. It
 * then checks what the screen shows or what it changed on the task. Geocoder calls go to
 * TaskRun.Places, registered through @Config, which answers from its static KNOWN list, so tests
 * needing an address clear and refill it first. The reactivate dialog's calendar is driven by
 * pick, which walks the dialog's view tree for a day cell.
 */
package com.evrelor.client.android.activity;

import static com.evrelor.client.android.activity.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.squareup.timessquare.CalendarCellView;

import java.util.Arrays;
import java.util.Date;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.dialog.SelectDateDialog;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Task details as its owner and others run it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskRun.Places.class)
public class TaskDetailsTest {

    /**
     * Provides run.server and its State.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * Calls AppRun.reset before and after each test.
     */
    @Rule
    public TaskRun.OneApp oneApp = new TaskRun.OneApp();

    @Test
    public void ownerDeactivatesThenReactivatesForADay() throws Exception {
        // The owner opens their own task, so the deactivate and reactivate buttons are offered.
        State state = run.server.getState();
        State.User anna = user(state, "Anna", "Smith");
        State.Task task = state.addTask(anna, "Gardening", "Mow the lawn", 0, 48.85, 2.35, 40f);
        signIn(state, anna);
        Activity details = details(task.id);

        click(details, R.id.task_details_unactivate_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        // Deactivating clears the task's publicVisible flag.
        AppRun.until(() -> !task.publicVisible);

        // reactivated until a date picked in the calendar, then chosen again after another preset
        click(details, R.id.task_details_reactivate_button);
        // The until button opens a SelectDateDialog fragment. Idling the main looper runs the
        // pending fragment work so it can be found among the activity's fragments.
        AlertDialog reactivate = dialog(details);
        Button until = reactivate.findViewById(R.id.dialog_task_reactivate_date_until_button);
        until.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment calendar = null;
        for (android.support.v4.app.Fragment shown : ((TaskDetailsActivity) details).getSupportFragmentManager().getFragments()) {
            if (shown instanceof SelectDateDialog) calendar = (SelectDateDialog) shown;
        }
        // 3 * 24 * 3600000 is 259,200,000 ms, so pick taps the first selectable day more than
        // three days from now and returns that date.
        Date day = pick(calendar.getDialog().getWindow().getDecorView(), System.currentTimeMillis() + 3 * 24 * 3600000L);
        assertTrue(until.isSelected());
        // After a date is chosen, the until button is selected and its label starts with "> ".
        assertTrue(until.getText().toString().startsWith("> "));
        // Choosing the 24-hour preset and then until again must keep the picked day: the
        // reactivated task's limitExecDate equals its time exactly.
        reactivate.findViewById(R.id.dialog_task_reactivate_date_24h_button).performClick();
        until.performClick();
        assertTrue(until.isSelected());
        reactivate.findViewById(R.id.dialog_task_reactivate_button).performClick();
        AppRun.until(() -> task.publicVisible);
        assertEquals(day.getTime(), (long) task.limitExecDate);
        // Once reactivated, the screen offers deactivation again and shows the task's text in
        // quotes.
        AppRun.until(() -> shown(details, R.id.task_details_unactivate_button));
        assertTrue(AppRun.texts(details).contains("\"Mow the lawn\""));
    }

    /** Taps the first day of the calendar shown after the given time, as SelectDateDialog offers it. */
    private static Date pick(View view, long after) {
        // Only selectable calendar cells count, and each cell's tag gives its date through a
        // reflective getDate call.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isSelectable()) {
            Date day = ReflectionHelpers.callInstanceMethod(view.getTag(), "getDate");
            if (day.getTime() > after) {
                view.performClick();
                // Idles the main looper so the click's posted work runs before the caller checks
                // the dialog.
                shadowOf(Looper.getMainLooper()).idle();
                return day;
            }
        }
        // Searches the children depth first and stops at the first day found. A tree with no match
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Date day = pick(((ViewGroup) view).getChildAt(i), after);
            if (day != null) return day;
        }
        return null;
    }

    @Test
    public void otherUserFlagsSharesAndOpensTheOwner() throws Exception {
        State state = run.server.getState();
        State.User anna = user(state, "Anna", "Smith"), bob = user(state, "Bob", "Jones");
        State.Task task = state.addTask(anna, "Gardening", "Mow the lawn", 0, 48.85, 2.35, 40f);
        // The owner's feedback figures feed the rating bar, expected to read 4.5.
        anna.feedbackCount = 2;
        anna.feedbackAvgNote = 4.5f;
        // KNOWN is static and so outlives a test. It is cleared, then given one place at the
        // task's own coordinates, which Places matches when both differ by less than 0.01 degrees.
        TaskRun.Places.KNOWN.clear();
        TaskRun.Places.add("1 rue de Rivoli", "Paris", "75001", 48.85, 2.35);
        signIn(state, bob);
        Activity details = details(task.id);

        AppRun.until(() -> AppRun.texts(details).contains("Offer Anna S. your help"));
        assertTrue(AppRun.texts(details).containsAll(Arrays.asList("Rating of Anna S.", "Anna S. plans to spend:", "40€")));
        assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.task_details_rating_bar)).getRating(), 0);
        AppRun.until(() -> AppRun.texts(details).contains("1 rue de Rivoli, Paris, 75001"));
        // a refused report leaves the task as it was, a confirmed one reports it
        click(details, R.id.task_details_flag_checkbox);
        // Refusing the report leaves the checkbox unchecked. Confirming it sets the task's flaged
        // field.
        answer(details, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((CheckBox) details.findViewById(R.id.task_details_flag_checkbox)).isChecked());
        click(details, R.id.task_details_flag_checkbox);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> task.flaged);

        // Waits for the share item to be in the options menu before clicking it.
        AppRun.until(() -> shadowOf(details).getOptionsMenu().findItem(R.id.action_share_twitter) != null);
        shadowOf(details).clickMenuItem(R.id.action_share_twitter);
        Intent tweet = shadowOf(details).getNextStartedActivity();
        // The shared text joins the owner's short name, the city of the geocoded place, the
        // category and the title.
        assertEquals("@evrelor Anna S. in Paris needs help: Gardening. Mow the lawn", tweet.getData().getQueryParameter("text"));
        shadowOf(details).clickMenuItem(R.id.action_share_facebook);
        assertEquals("Anna S. in Paris needs help: Gardening. Mow the lawn",
                shadowOf(details).getNextStartedActivity().getData().getQueryParameter("description"));

        // Tapping the owner's avatar opens UserDetailsActivity with the owner's id; -1 is only the
        // fallback for a missing extra.
        details.findViewById(R.id.task_details_owner_avatar).performClick();
        Activity profile = AppRun.next(details);
        assertEquals(UserDetailsActivity.class, profile.getClass());
        assertEquals((long) anna.id, profile.getIntent().getLongExtra(UserDetailsActivity.INTENT_USER_ID, -1));
    }

    @Test
    public void deprecatedAndDeactivatedTasks() throws Exception {
        State state = run.server.getState();
        State.User anna = user(state, "Anna", "Smith"), bob = user(state, "Bob", "Jones");
        State.Task offer = state.addTask(anna, "Ironing", "Old offer", 0, 48.85, 2.35, 20f);
        // Type 1 makes this an offer-type task, which the screen shows in its deprecated layout.
        offer.type = 1;
        State.Task removed = state.addTask(anna, "Moving", "Boxes", 0, 48.85, 2.35, 60f);
        // An inactive task reads as deleted for other users and as removed by moderators for its
        // owner.
        removed.actived = false;

        signIn(state, bob);
        Activity deleted = details(removed.id);
        AppRun.until(() -> AppRun.texts(deleted).contains("This task has been deleted."));
        Activity old = details(offer.id);
        // For another user, the deprecated layout replaces the normal details layout.
        AppRun.until(() -> shown(old, R.id.task_details_deprecated_purpose_layout));
        assertFalse(shown(old, R.id.task_details_layout));

        signIn(state, anna);
        Activity moderated = details(removed.id);
        AppRun.until(() -> AppRun.texts(moderated).contains("This task has been removed by the moderators."));
        Activity mine = details(offer.id);
        // The owner's OK button closes the screen and opens UserDetailsActivity.
        click(mine, R.id.task_details_deprecated_purpose_as_owner_ok_button);
        assertTrue(mine.isFinishing());
        assertEquals(UserDetailsActivity.class, AppRun.next(mine).getClass());
    }
}

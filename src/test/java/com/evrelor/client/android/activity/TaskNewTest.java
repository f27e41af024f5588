/*
 * Tests TaskNewActivity from its category and sub-category extras to a published task. The form
 * fills or geocodes an address, shows the category's options and a price, and refuses incomplete
 * input. After publishing it shows matched helpers or a no-result notice. Address lookups go to
 * TaskRun.Places, whose static KNOWN list each test clears and refills, and the device position
 * comes from Robolectric's LocationManager shadow. Each test then checks the server State for the
 * task created, or for none.
 */
package com.evrelor.client.android.activity;

import static com.evrelor.client.android.activity.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A new task as a user fills and publishes it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskRun.Places.class)
public class TaskNewTest {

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

    /** The new-task screen for a category and sub-category, as PreHomeFragment starts it. */
    private static Activity form(int category, int subCategory) throws ClassNotFoundException {
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TaskNewActivity.class)
                .putExtra(TaskNewActivity.INTENT_EXTRA_INIT_TASK_CATEGORY, category)
                .putExtra(TaskNewActivity.INTENT_EXTRA_INIT_TASK_SUB_CATEGORY, subCategory));
    }

    /**
     * Reads a TextView's text at once, without waiting for it to show.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publishesAtTheCurrentPlaceWithItsOption() throws Exception {
        State state = run.server.getState();
        State.User anna = user(state, "Anna", "Smith");
        signIn(state, anna);
        TaskRun.Places.KNOWN.clear();
        TaskRun.Places.add("1 rue de Rivoli", "Paris", "75001", 48.85, 2.35);
        // The location permission and a last GPS fix at 48.8501, 2.3502 let the form use the
        // current place. Each coordinate is within 0.01 degree of the Rivoli entry, so reverse
        // geocoding finds that address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8501);
        here.setLongitude(2.3502);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity form = form(1, 0);
        AppRun.until(() -> text(form, R.id.need_help_input_address_edit_text).equals("1 rue de Rivoli, Paris, 75001"));
        CheckBox tools = form.findViewById(R.id.need_help_input_option_one_checkbox);
        assertEquals("I have the tools", tools.getText().toString());
        // Ticking the option shows its if-no note.
        tools.performClick();
        assertTrue(shown(form, R.id.need_help_input_option_one_if_no_textview));
        // One tap on the hour plus button sets the displayed price to "46 €", later stored as
        // priceRangeMax 46.
        click(form, R.id.need_help_input_hour_plus_button);
        assertEquals("46 €", text(form, R.id.need_help_input_price_textview));

        // without a description nothing is sent
        click(form, R.id.need_help_input_validate_button);
        type(form, R.id.need_help_input_description, "A wardrobe and a bed");
        // The first validate, made without a description, sent nothing, so the task list is still
        // empty after the description is typed.
        assertTrue(state.tasks.isEmpty());
        click(form, R.id.need_help_input_validate_button);
        AppRun.until(() -> state.tasks.size() == 1);
        State.Task task = state.tasks.values().iterator().next();
        assertEquals(Integer.valueOf(1), task.categoryId);
        assertEquals(46f, task.priceRangeMax, 0);
        assertEquals("75001", task.locZipCode);
        // The latitude kept is the device fix, 48.8501, not the address's 48.85; a tolerance of
        // 1e-6 tells the two apart.
        assertEquals(48.8501, task.locLatitude, 1e-6);
        // The description joins the typed text, the task title, the sub-category label, and the
        // option's answer with its note.
        assertEquals("A wardrobe and a bed \n\nPrécisions : " + task.title + ", Furniture assembly\nI have the tools: non (The helper brings the tools.) ",
                task.description);
        // A deadline later than now is stored even though the test picked no date.
        assertTrue(task.limitExecDate > System.currentTimeMillis());
        // No user has an active helper profile, so the no-result notice is shown.
        AppRun.until(() -> shown(form, R.id.task_new_succeed_helper_match_no_result_textview));
    }

    @Test
    public void typedAddressIsGeocodedAndAMatchedHelperContacted() throws Exception {
        State state = run.server.getState();
        State.User anna = user(state, "Anna", "Smith"), bob = user(state, "Bob", "Jones");
        bob.aboutMe = "Handy with tools";
        // The helper is active in category 1, the new task's category.
        bob.helper.active = true;
        bob.helper.categoryIds.add(1);
        signIn(state, anna);
        TaskRun.Places.KNOWN.clear();
        // The first place has a null postal code. Searching "place sans" matches only it, since
        // Places compares lower-cased address lines by substring.
        TaskRun.Places.add("Place sans code", "Lyon", null, 45.76, 4.83);
        TaskRun.Places.add("10 avenue Foch", "Lyon", "69006", 45.77, 4.85);

        Activity form = form(1, 0);
        type(form, R.id.need_help_input_description, "Shelves to put up");
        type(form, R.id.need_help_input_address_edit_text, "place sans");
        click(form, R.id.need_help_input_address_button);
        // The field shows the line and city, with no postal code.
        AppRun.until(() -> text(form, R.id.need_help_input_address_edit_text).equals("Place sans code, Lyon"));
        // an address without a postal code is refused
        click(form, R.id.need_help_input_validate_button);
        assertEquals("Please give an address with a postal code.",
                ((TextView) dialog(form).findViewById(R.id.dialog_message_textview)).getText().toString());
        answer(form, DialogInterface.BUTTON_POSITIVE);
        // "10 avenue" matches only the Foch entry, whose postal code is 69006.
        type(form, R.id.need_help_input_address_edit_text, "10 avenue");
        click(form, R.id.need_help_input_address_button);
        AppRun.until(() -> text(form, R.id.need_help_input_address_edit_text).equals("10 avenue Foch, Lyon"));
        click(form, R.id.need_help_input_validate_button);

        AppRun.until(() -> shown(form, R.id.task_new_succeed_helper_match_linearlayout));
        assertEquals("69006", state.tasks.values().iterator().next().locZipCode);
        ((ViewGroup) form.findViewById(R.id.task_new_succeed_helper_match_linearlayout)).getChildAt(0).performClick();
        // Tapping the first matched helper opens the task details with a chat to that helper and
        // closes the form. The chat's first entry is the helper's about-me text.
        Activity details = AppRun.next(form);
        assertTrue(form.isFinishing());
        AppRun.until(() -> messages(details).equals(Arrays.asList("TextMessage:Handy with tools")));
    }

    @Test
    public void aUserNotSignedInIsSentToConnect() throws Exception {
        // A user exists but nobody is signed in.
        user(run.server.getState(), "Anna", "Smith");
        TaskRun.Places.KNOWN.clear();
        TaskRun.Places.add("10 avenue Foch", "Lyon", "69006", 45.77, 4.85);
        Activity form = form(0, 1);
        type(form, R.id.need_help_input_description, "Two boxes to the station");
        type(form, R.id.need_help_input_address_edit_text, "avenue foch");
        click(form, R.id.need_help_input_address_button);
        AppRun.until(() -> text(form, R.id.need_help_input_address_edit_text).equals("10 avenue Foch, Lyon"));
        click(form, R.id.need_help_input_validate_button);
        // Confirming the sign-in dialog starts ConnectActivity for a result in the AsNeeder flow,
        // and no task reaches the server.
        answer(form, DialogInterface.BUTTON_POSITIVE);
        Intent connect = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(ConnectActivity.UserFlow.AsNeeder, connect.getSerializableExtra("ConnectActivity.extra.userFlow"));
        assertFalse(run.server.getState().tasks.size() > 0);
    }
}

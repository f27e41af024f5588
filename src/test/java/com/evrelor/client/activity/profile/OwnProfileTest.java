/*
 * Covers the signed-in user's own profile: what it shows, the mail and phone checks, and the edit
 * screen's save prompt. The seed gives Ann an unchecked mail, a zip code, a padded about-me text
 * and a phone number. The open() helper, also used by OtherProfileTest, waits until the profile
 * has loaded. The phone check reads the code that the stub server prints to System.out. Each
 * screen's result is handed back to the profile by hand, which makes the profile reload.
 */
package com.evrelor.client.activity.profile;

import static com.evrelor.client.activity.V1Screens.answer;
import static com.evrelor.client.activity.V1Screens.message;
import static com.evrelor.client.activity.V1Screens.ok;
import static com.evrelor.client.activity.V1Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    @Rule
    public AppRun run = new AppRun();

    private State.User ann;

    @Before
    public void seed() throws Exception {
        V1Users.reset();
        ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        // The mail check starts false so that sending the check mail can be seen to set it.
        ann.mailCheck = false;
        ann.zipCode = "75001";
        // The spaces are kept on purpose: the profile shows the text trimmed and in quotes.
        ann.aboutMe = " Happy to help ";
        ann.phoneNumber = "0600000000";
        V1Users.store(ann.id, "ann@example.org", "secret", false);
    }

    static Activity open(Activity origin) throws Exception {
        Activity profile = AppRun.next(origin);
        // The wait ends when the content is visible and at least one badge view exists in either
        // badge container.
        AppRun.until(() -> profile.findViewById(R.id.screen_content).getVisibility() == View.VISIBLE
                && ((ViewGroup) profile.findViewById(R.id.account_reputation_details_badges_table)).getChildCount() + ((ViewGroup) profile.findViewById(R.id.account_badges_01_layout)).getChildCount() > 0);
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsItsDetailsAndReloadsOnceMailAndPhoneAreChecked() throws Exception {
        Activity origin = Robolectric.setupActivity(Activity.class);
        ProfileActivity.startProfile(origin);
        Activity profile = open(origin);
        // The padded text " Happy to help " is shown trimmed and wrapped in quotes.
        assertEquals("\"Happy to help\"", text(profile, R.id.account_about_me_text_view));
        assertTrue(text(profile, R.id.account_place_text_view).startsWith("75001, "));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.account_no_feedback_text).getVisibility());
        // A user cannot report their own profile, so the report button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.account_report_button).getVisibility());
        ViewGroup details = profile.findViewById(R.id.account_reputation_details_badges_table);
        assertEquals(3, details.getChildCount());

        profile.findViewById(R.id.account_verify_infos_button).performClick();
        Intent toCheck = shadowOf(profile).getNextStartedActivity();
        Activity check = AppRun.start(toCheck);
        assertEquals("ann@example.org", text(check, R.id.profile_check_mail_data_text_view));
        check.findViewById(R.id.profile_check_mail_send_button).performClick();
        AppRun.until(() -> check.getString(R.string.profile_check_mail_sent_label).equals(ShadowToast.getTextOfLatestToast()));
        // The stub server's user object is changed directly once the mail request is handled.
        assertTrue(ann.mailCheck);

        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // System.out is swapped for a buffer with auto-flush, so the stub server's printed SMS can
        // be searched while waiting.
        System.setOut(new PrintStream(sms, true));
        try {
            check.findViewById(R.id.profile_check_phone_send_button).performClick();
            AppRun.until(() -> sms.toString().contains("SMS to 0600000000"));
        } finally {
            // The real stream is put back in finally, so later output is not lost even if the wait
            // fails.
            System.setOut(out);
        }
        // The digits after the phone number are the code sent by SMS. find() must succeed before
        // group(1) is used.
        Matcher code = Pattern.compile("SMS to 0600000000: (\\d+)").matcher(sms.toString());
        assertTrue(code.find());
        check.findViewById(R.id.profile_check_phone_send_button).performClick();
        // A second send right after the first shows the please-wait dialog instead of sending
        // again.
        assertEquals(check.getString(R.string.profile_check_phone_send_wait_label), message());
        ok();
        EditText codeField = check.findViewById(R.id.profile_check_phone_code_edit_text);
        codeField.setText("wrong");
        codeField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(check.getString(R.string.profile_check_phone_code_wrong_label), message());
        ok();
        // A leading space is added to show that the code is still accepted with surrounding
        // whitespace.
        codeField.setText(" " + code.group(1));
        codeField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.until(() -> check.findViewById(R.id.profile_check_phone_image).isSelected());
        assertTrue(ann.phoneCheck);

        check.onBackPressed();
        // Passing the check screen's result back makes the profile reload its details.
        shadowOf(profile).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        // The details table is empty while the profile reloads, so the wait also requires rows
        // before the count of 3 is checked again.
        AppRun.until(() -> profile.findViewById(R.id.account_verify_info_phone_image).isSelected() && details.getChildCount() > 0);
        assertTrue(profile.findViewById(R.id.account_verify_info_mail_image).isSelected());
        assertEquals(3, details.getChildCount());
    }

    @Test
    public void editingTheProfileAsksToSaveOnlyAChangeAndSavesIt() throws Exception {
        // The phone is marked checked so the test can show that changing the number asks first,
        // and that saving keeps the check.
        ann.currencyCode = "JPY";
        ann.phoneCheck = true;
        Activity origin = Robolectric.setupActivity(Activity.class);
        ProfileActivity.startProfile(origin);
        Activity profile = open(origin);
        profile.findViewById(R.id.account_edit_profile_button).performClick();
        Intent toEdit = shadowOf(profile).getNextStartedActivity();
        Activity edit = AppRun.start(toEdit);
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.profile_first_name_edit_text)).getText().toString());
        edit.onBackPressed();
        // Leaving without any change finishes at once, with no save prompt.
        assertTrue(edit.isFinishing());

        edit = AppRun.start(toEdit);
        type(edit, R.id.profile_tel_edit_text, "0611111111");
        message();
        // Changing the checked phone number opens a dialog. Declining it puts back the old number
        // 0600000000.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0600000000", ((EditText) edit.findViewById(R.id.profile_tel_edit_text)).getText().toString());
        type(edit, R.id.profile_about_me_edit_text, "Gardens and moves");
        edit.onBackPressed();
        assertEquals(edit.getString(R.string.common_label_save_change), message());
        ok();
        Activity saving = edit;
        // A local variable is used because the method reference needs a variable that is
        // effectively final, and edit was reassigned.
        AppRun.until(saving::isFinishing);
        assertEquals("Gardens and moves", ann.aboutMe);
        assertTrue(ann.phoneCheck);
        shadowOf(profile).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        AppRun.until(() -> "\"Gardens and moves\"".equals(text(profile, R.id.account_about_me_text_view)));
        // Either no dialog was ever created or the last one is closed, so the reload leaves no
        // prompt open.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}

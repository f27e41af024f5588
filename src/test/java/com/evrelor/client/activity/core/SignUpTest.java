/*
 * Drives the sign-up screen through typing and clicks, checking which dialog message each bad
 * input produces and, for a good input, the path through profile editing and avatar choice to the
 * home screen. Before each test the stored users are reset and the session refreshed. fill types a
 * fixed name pair plus the given mail and passwords and presses sign up, and message and ok read
 * and dismiss the dialog that follows. Results are checked on screen and also in the state the
 * rule's server holds.
 */
package com.evrelor.client.activity.core;

import static com.evrelor.client.activity.V1Screens.message;
import static com.evrelor.client.activity.V1Screens.ok;
import static com.evrelor.client.activity.V1Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.profile.ChooseAvatarActivity;
import com.evrelor.client.activity.profile.ProfileEditActivity;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The rule gives access to the server whose state and URL the tests read.
     */
    @Rule
    public AppRun run = new AppRun();

    @Before
    public void reset() throws Exception {
        V1Users.reset();
        // Refreshing after the reset makes the session manager start each test from the reset
        // store rather than from whatever an earlier test left.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).refreshSession();
    }

    /**
     * The first and last names are fixed. Only the mail and the two password fields vary between
     * calls, and the click at the end submits the form.
     */
    private static void fill(Activity signUp, String mail, String password, String confirm) {
        // The spaces around the first name matter: the profile screen later expects the trimmed
        // "Bob".
        type(signUp, R.id.signup_first_name_edit_text, " Bob ");
        type(signUp, R.id.signup_last_name_edit_text, "Jones");
        type(signUp, R.id.signup_email_edit_text, mail);
        type(signUp, R.id.signup_password_edit_text, password);
        type(signUp, R.id.signup_confirm_edit_text, confirm);
        signUp.findViewById(R.id.signup_button).performClick();
    }

    @Test
    public void eachMistakeOfTheFormGetsItsMessage() throws Exception {
        V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        Activity signUp = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        // The accept box is still unchecked, so this otherwise valid form gets the accept message.
        fill(signUp, "bob@example.org", "pw", "pw");
        assertEquals(signUp.getString(R.string.signup_dialog_error_accept), message());
        ok();
        signUp.findViewById(R.id.signup_accept_check_box).performClick();
        // A confirm of a single space counts as an empty field.
        fill(signUp, "bob@example.org", "pw", " ");
        assertEquals(signUp.getString(R.string.signup_dialog_error_empty_fields), message());
        ok();
        // A mail with no dot after the at sign is refused as malformed.
        fill(signUp, "bob@example", "pw", "pw");
        assertEquals(signUp.getString(R.string.signup_dialog_error_wrong_email), message());
        ok();
        // Ann's mail, seeded above, is refused as already taken.
        fill(signUp, "ann@example.org", "pw", "pw");
        assertEquals(signUp.getString(R.string.signup_dialog_error_email_taken), message());
        ok();
        // Passwords that differ give the password-change message and clear the confirm field.
        fill(signUp, "bob@example.org", "pw", "pw2");
        assertEquals(signUp.getString(R.string.password_change_dialog_alert_error), message());
        assertEquals("", ((EditText) signUp.findViewById(R.id.signup_confirm_edit_text)).getText().toString());
        // Only Ann's seeded account exists, so none of the five attempts created one.
        assertEquals(1, run.server.getState().accounts.size());
    }

    @Test
    public void theNewAccountGoesOnToItsProfileWithAvatarThenHome() throws Exception {
        Activity signUp = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        signUp.findViewById(R.id.signup_accept_check_box).performClick();
        // The password "pw " with a trailing space is accepted against the confirm "pw", and the
        // account is created.
        fill(signUp, "bob@example.org", "pw ", "pw");
        assertEquals(signUp.getString(R.string.signup_dialog_info_created), message());
        ok();
        Activity edit = AppRun.next(signUp);
        assertEquals(ProfileEditActivity.class, edit.getClass());
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.profile_first_name_edit_text)).getText().toString());

        edit.findViewById(R.id.profile_photo_image_view).performClick();
        // The photo click only records an intent. The test launches the avatar screen from it and
        // later hands the result back itself.
        Intent toAvatar = shadowOf(edit).getNextStartedActivity();
        Activity avatar = AppRun.start(toAvatar);
        assertEquals(ChooseAvatarActivity.class, avatar.getClass());
        avatar.findViewById(R.id.profile_avatar_camera_button).performClick();
        Intent camera = shadowOf(avatar).getNextStartedActivity();
        // The camera answer is delivered directly: a 40 by 30 bitmap under the "data" extra.
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        avatar.findViewById(R.id.profile_avatar_turn_button).performClick();
        avatar.findViewById(R.id.profile_avatar_validate_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        // The avatar screen's result intent goes back to the profile screen as the answer to its
        // original request.
        shadowOf(edit).receiveResult(toAvatar, Activity.RESULT_OK, shadowOf(avatar).getResultIntent());

        // Without a zip code the profile cannot be validated yet.
        edit.findViewById(R.id.profile_validate_button).performClick();
        assertEquals(edit.getString(R.string.profile_dialog_error_empty_fields), message());
        ok();
        type(edit, R.id.profile_zipcode_edit_text, "75001");
        edit.findViewById(R.id.profile_validate_button).performClick();
        assertEquals(HomeActivity.class, AppRun.next(edit).getClass());

        State state = run.server.getState();
        // Accounts are keyed by the mail with an "evrelor." prefix and point at the user id, which
        // keys both users and avatars.
        State.User bob = state.users.get(state.accounts.get("evrelor.bob@example.org").userId);
        assertEquals("Bob", bob.firstName);
        assertEquals("75001", bob.zipCode);
        assertNotNull(state.avatars.get(bob.id));
        assertTrue(SessionManager.getInstance(edit).getSession().isLoggedIn());
    }
}

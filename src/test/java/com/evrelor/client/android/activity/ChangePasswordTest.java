/*
 * A user signed in through SignIn.as opens the change-password page from the main menu and submits
 * it through change(). A wrong current password, a confirmation that differs, and a new password
 * that is too short each raise their own dialog and leave the server's key as it was. A valid
 * change rewrites the key on the server and in the stored account, then closes the page. A second
 * change then succeeds with the new password given as the current one.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ChangePasswordFragment;
import com.evrelor.client.connect.SignIn;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change password, a main screen page for an Evrelor account. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void fresh() {
        // Only the AppRun rule is used here, so statics are reset by hand before each test.
        AppRun.reset();
    }

    /**
     * Fills the current, new and confirmation fields, then validates; the caller reads and
     * dismisses the dialog that follows.
     */
    private static void change(Activity main, String current, String password, String confirm) {
        Ui.type(main, R.id.change_password_actual_edittext, current);
        Ui.type(main, R.id.change_password_new_edittext, password);
        Ui.type(main, R.id.change_password_confirm_edittext, confirm);
        Ui.click(main, R.id.change_password_validate_button);
    }

    @Test
    public void changePassword() throws Exception {
        State.User ann = SignIn.as(run.server);
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.menu(main, R.string.change_password_title_label);
        assertTrue(Ui.page(main) instanceof ChangePasswordFragment);
        // The page shows the signed-in login.
        assertEquals(SignIn.LOGIN, ((TextView) main.findViewById(R.id.change_password_id_textview)).getText().toString());

        change(main, "secret13", "better12", "better12");
        // The current password is wrong.
        assertTrue(Ui.dialog().contains(main.getString(R.string.password_change_dialog_alert_wrong_password)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        change(main, SignIn.PASSWORD, "better12", "better21");
        // The right current password, but the confirmation differs from the new one.
        assertTrue(Ui.dialog().contains(main.getString(R.string.password_change_dialog_alert_error)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        change(main, SignIn.PASSWORD, "short", "short");
        // A five-character new password is refused for its length.
        assertTrue(Ui.dialog().contains(main.getString(R.string.password_change_dialog_alert_pwd_size)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        State.Account account = run.server.getState().accounts.get(ann.accountUid);
        // After the three refusals, the server's key still comes from the original password.
        assertEquals(State.securityKey(SignIn.LOGIN, SignIn.PASSWORD), account.securityKey);

        change(main, SignIn.PASSWORD, "better12", "better12");
        assertTrue(Ui.dialog().contains(main.getString(R.string.password_change_dialog_info_new_valid)));
        // The server's key is rebuilt from the new password, and the stored account carries the
        // same key.
        assertEquals(State.securityKey(SignIn.LOGIN, "better12"), account.securityKey);
        assertEquals(account.securityKey, EvrelorAccountManager.get(main).getAccount().hashSecurityKey);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the success dialog leaves the change-password page.
        assertFalse(Ui.page(main) instanceof ChangePasswordFragment);

        // The new password is the current one now.
        Ui.menu(main, R.string.change_password_title_label);
        // Passing only if the server now checks against "better12".
        change(main, "better12", "best1234", "best1234");
        assertTrue(Ui.dialog().contains(main.getString(R.string.password_change_dialog_info_new_valid)));
    }
}

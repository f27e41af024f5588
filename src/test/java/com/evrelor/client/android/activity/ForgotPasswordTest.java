/*
 * Robolectric tests of the forgot-password page against the stub server, reached two ways. send
 * types a login, taps send and returns the dialog's text, which each test matches against a string
 * resource and then closes with the positive button. From the log-in page, an unknown mail and a
 * social account's mail each get their own message and the page stays. From a signed-in user's
 * change-password page the login comes prefilled, and a successful send changes the server's key,
 * ends the session on device and server and broadcasts a log-out.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ChangePasswordFragment;
import com.evrelor.client.android.fragment.ForgotPasswordFragment;
import com.evrelor.client.connect.SignIn;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgot password, from the log-in page and from the change-password page of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void fresh() {
        // Resetting before each test keeps accounts and state from an earlier test out of this
        // one.
        AppRun.reset();
    }

    private static String send(Activity activity, String login) {
        Ui.type(activity, R.id.forgot_password_login_edittext, login);
        Ui.click(activity, R.id.forgot_password_send_button);
        // Ui.dialog returns the text of the dialog raised by the send.
        return Ui.dialog();
    }

    @Test
    public void fromTheLogInPage() throws Exception {
        run.server.getState().addUser("twitter.tom_t", null, "Tom", "Tan", "tom@example.com", "FR");
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The unidentified flow opens the log-in page, which holds the forgot-password button.
        ConnectActivity.startActivity(main, ConnectActivity.UserFlow.Unidentified);
        Activity connect = AppRun.next(main);
        Ui.click(connect, R.id.connect_forgot_button);
        assertTrue(Ui.page(connect) instanceof ForgotPasswordFragment);

        // Nothing typed: nothing is sent.
        Ui.click(connect, R.id.forgot_password_send_button);
        // Tapping send with the field empty leaves the button enabled.
        assertTrue(connect.findViewById(R.id.forgot_password_send_button).isEnabled());
        assertTrue(send(connect, "nobody@example.com").contains(connect.getString(R.string.forgot_password_result_not_found_label)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(send(connect, "tom@example.com").contains(connect.getString(R.string.forgot_password_result_twitter_label)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // After a message is closed, the page stays, ready for another login.
        assertTrue(Ui.page(connect) instanceof ForgotPasswordFragment);
    }

    @Test
    public void signedInFromTheChangePasswordPage() throws Exception {
        // SignIn.as signs in the SignIn.LOGIN user, whose login and password the checks below rely
        // on.
        State.User ann = SignIn.as(run.server);
        State.Account account = run.server.getState().accounts.get(ann.accountUid);
        // The device token is kept to check later that the server dropped it.
        String token = EvrelorAccountManager.get(RuntimeEnvironment.getApplication()).getAccount().token;
        // A one-element array lets the anonymous receiver set a flag that the test reads after the
        // log-out.
        boolean[] loggedOut = new boolean[1];
        // Listens on the local broadcast manager for the app's log-out action.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter("com.evrelor.client.android.broadcast.ACTION_LOG_OUT"));
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Opens the change-password page from the menu item labelled with that title.
        Ui.menu(main, R.string.change_password_title_label);
        Ui.click(main, R.id.change_password_forgot_button);
        assertEquals(SignIn.LOGIN, ((TextView) main.findViewById(R.id.forgot_password_login_edittext)).getText().toString());

        assertTrue(send(main, SignIn.LOGIN).contains(main.getString(R.string.forgot_password_result_ok_label)));
        // The reset replaced the key derived from the original login and password.
        assertNotEquals(State.securityKey(SignIn.LOGIN, SignIn.PASSWORD), account.securityKey);
        // The log-out finishes later, so the test waits for both the device account and the server
        // token to be gone.
        AppRun.until(() -> EvrelorAccountManager.get(main).getAccount() == null && !account.tokens.containsKey(token));
        assertTrue(loggedOut[0]);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // Closing the dialog leaves the user on the change-password page.
        assertTrue(Ui.page(main) instanceof ChangePasswordFragment);
    }
}

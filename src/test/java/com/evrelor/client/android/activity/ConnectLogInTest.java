/*
 * Logs in with an Evrelor login and password, against users added to the stub server through
 * seed(). From the main menu, an empty or wrong password gives a dialog and stores no account,
 * while the right password stores a full account with a token the server knows. In the AsHelper
 * flow, routing follows the helper flag the server returns: a helper goes back to the caller with
 * its data, and a non-helper is sent to the helper profile form.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ConnectHelperCompleteProfileFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with an Evrelor login and password, from the main menu and as a would-be helper. */
@RunWith(RobolectricTestRunner.class)
public class ConnectLogInTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void fresh() {
        // Only the AppRun rule is used here, so statics are reset by hand.
        AppRun.reset();
    }

    /**
     * Every seeded user has the password "secret12"; both server helper flags are set to the same
     * value.
     */
    private State.User seed(String login, String first, boolean helper) {
        State.User user = run.server.getState().addUser("evrelor." + login, State.securityKey(login, "secret12"), first, "Smith", login, "FR");
        user.helperActive = user.helper.active = helper;
        return user;
    }

    private static Activity logIn(Activity connect, String login, String password) {
        Ui.type(connect, R.id.connect_input_login, login);
        Ui.type(connect, R.id.connect_input_password, password);
        Ui.click(connect, R.id.connect_login_button);
        return connect;
    }

    @Test
    public void logInFromTheMenu() throws Exception {
        State.User ann = seed("ann@example.com", "Ann", true);
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.menu(main, R.string.sliding_menu_login_signup);
        Activity connect = AppRun.next(main);

        // An empty password is refused before any server call.
        logIn(connect, "ann@example.com", "");
        assertTrue(Ui.dialog().contains(connect.getString(R.string.connect_error_empty)));
        logIn(connect, "ann@example.com", "secret13");
        assertTrue(Ui.dialog().contains(connect.getString(R.string.connect_error_wrong)));
        // The wrong password leaves no account stored.
        assertNull(EvrelorAccountManager.get(connect).getAccount());

        logIn(connect, "ann@example.com", "secret12");
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
        EvrelorAccount account = EvrelorAccountManager.get(connect).getAccount();
        assertEquals("evrelor.ann@example.com", account.accountUid);
        assertEquals((long) ann.id, account.userId);
        // The stored user name is the first name plus the surname's initial, "Smith" giving "S.".
        assertEquals("Ann S.", account.userName);
        assertEquals(State.securityKey("ann@example.com", "secret12"), account.hashSecurityKey);
        assertTrue(run.server.getState().accounts.get(account.accountUid).tokens.containsKey(account.token));
        // Ann's server-side helper flag is copied into the preferences.
        assertTrue(Preferences.isUserHelperActive(connect));
    }

    @Test
    public void logInAsHelperRoutesByTheUsersOwnFlag() throws Exception {
        seed("ann@example.com", "Ann", true);
        seed("bob@example.com", "Bob", false);
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Bundle callerData = new Bundle();
        callerData.putString("action", "sendMessage");

        // A helper goes back to the caller with its data.
        ConnectActivity.startActivityForResult(main, ConnectActivity.UserFlow.AsHelper, callerData);
        Activity connect = logIn(AppRun.next(main), "ann@example.com", "secret12");
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
        Intent result = shadowOf(connect).getResultIntent();
        // The result carries the caller's bundle back, along with the flow.
        assertEquals("sendMessage", result.getBundleExtra(ConnectActivity.EXTRA_ORIGIN_CALL_DATA_KEY).getString("action"));
        assertEquals(ConnectActivity.UserFlow.AsHelper, result.getSerializableExtra(ConnectActivity.EXTRA_USER_FLOW_KEY));

        // The next user, no helper, is asked to complete the helper profile.
        ConnectActivity.startActivityForResult(main, ConnectActivity.UserFlow.AsHelper, null);
        Activity bob = logIn(AppRun.next(main), "bob@example.com", "secret12");
        // Bob stays in the connect activity on the helper profile form, and the helper preference
        // stays off.
        AppRun.until(() -> Ui.page(bob) instanceof ConnectHelperCompleteProfileFragment);
        assertFalse(bob.isFinishing());
        assertFalse(Preferences.isUserHelperActive(bob));
    }
}

/*
 * Checks the rules the connect screens depend on, outside any UI flow. Keys and first tokens built
 * by SecurityUtils are compared with the stub server's own checks in State, including the clock
 * delta the splash stores. The account store holds a single account, and flush() removes it both
 * on the device and on the server. ConnectActivity is started directly with each UserFlow, and
 * onConnectResult is called on it to check where each result leads: a finish, a dialog or a page,
 * and what the back button does there. AccountManagerShadow stands in for the system account
 * store.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ConnectHelperCompleteProfileFragment;
import com.evrelor.client.android.fragment.ConnectSucceedUserFlowSplitFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.SecurityUtils;
import com.evrelor.client.connect.AccountManagerShadow;
import com.evrelor.client.connect.ConnectResult;
import com.evrelor.client.connect.SignIn;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/** The rules the connect jobs rest on: keys and tokens as the server checks them, the stored account, the routing by flow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerShadow.class)
public class ConnectRulesTest {

    @Rule
    public AppRun run = new AppRun();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // Only the AppRun rule is used here, so statics are reset by hand.
        AppRun.reset();
    }

    @Test
    public void passwordKeyAndFirstTokenAgreeWithTheServer() throws Exception {
        // The key does not depend on the login's case, and does on the password.
        assertEquals(State.securityKey("ann@example.com", "secret12"), SecurityUtils.obtainHashSecurityKey("Ann@Example.com", "secret12"));
        // A capital S in the password gives a different key.
        assertFalse(State.securityKey("ann@example.com", "Secret12").equals(SecurityUtils.obtainHashSecurityKey("ann@example.com", "secret12")));

        long now = System.currentTimeMillis();
        // The first token is built from the account uid and the time.
        String token = SecurityUtils.obtainHashFirstToken(app, "evrelor.ann@example.com");
        assertTrue(State.isFirstToken("evrelor.ann@example.com", token, now));
        // The token is valid for Ann's uid and not for Bob's.
        assertFalse(State.isFirstToken("evrelor.bob@example.com", token, now));
        // A clock 10 minutes late, corrected by the delta the splash records.
        Preferences.recordAppServerDelatTimeMs(app, 10 * 60000);
        token = SecurityUtils.obtainHashFirstToken(app, "evrelor.ann@example.com");
        // With a 600000 ms delta added, the token no longer matches the server at the real time,
        // but it does match at now plus 600000 ms.
        assertFalse(State.isFirstToken("evrelor.ann@example.com", token, now));
        assertTrue(State.isFirstToken("evrelor.ann@example.com", token, now + 10 * 60000));
    }

    @Test
    public void oneAccountIsStoredAndFlushLogsItOut() {
        // SignIn.as stores Ann's account in the app.
        State.User ann = SignIn.as(run.server);
        EvrelorAccount stored = EvrelorAccountManager.get(app).getAccount();
        assertEquals(ann.accountUid, stored.accountUid);

        EvrelorAccount bob = new EvrelorAccount();
        bob.accountUid = "twitter.bob_b";
        bob.userId = 42;
        bob.userName = "Bob B.";
        bob.token = "t0k3n";
        bob.tokenExpirationDate = new Date(1234567890L);
        // Storing Bob replaces Ann.
        EvrelorAccountManager.get(app).updateAccount(bob);
        // Only one account of the app's package type exists after the replacement.
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getPackageName()).length);
        EvrelorAccount read = EvrelorAccountManager.get(app).getAccount();
        // toString lists the fields between brackets, separated by semicolons, with null for the
        // field left unset here.
        assertEquals("[42;twitter.bob_b;Bob B.;t0k3n;null;" + new Date(1234567890L) + "]", read.toString());

        EvrelorAccountManager.get(app).updateAccount(stored);
        // Ann is put back before the flush so that her token is the one revoked.
        EvrelorAccountManager.get(app).flush();
        AppRun.until(() -> EvrelorAccountManager.get(app).getAccount() == null);
        // The flush also removes the token on the server.
        assertFalse(run.server.getState().accounts.get(ann.accountUid).tokens.containsKey(stored.token));
    }

    /**
     * Starts ConnectActivity with the given flow extra, so onConnectResult can be called on it
     * directly.
     */
    private static ConnectActivity connect(ConnectActivity.UserFlow flow) throws Exception {
        return (ConnectActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)
                .putExtra(ConnectActivity.EXTRA_USER_FLOW_KEY, flow));
    }

    @Test
    public void routingByFlow() throws Exception {
        ConnectActivity connect = connect(ConnectActivity.UserFlow.AsNeeder);
        // In the AsNeeder flow, a sign-up finishes with RESULT_OK.
        connect.onConnectResult(ConnectResult.SucceedSignup);
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
        connect = connect(ConnectActivity.UserFlow.Unidentified);
        // An Unidentified log-in also finishes with RESULT_OK.
        connect.onConnectResult(ConnectResult.SucceedLogin);
        assertEquals(Activity.RESULT_OK, Ui.result(connect));

        connect = connect(ConnectActivity.UserFlow.Unidentified);
        connect.onConnectResult(ConnectResult.FailedAlreadyAccountTypeGoogle);
        // A failed result shows its dialog and leaves the activity open for another try.
        assertTrue(Ui.dialog().contains(connect.getString(R.string.connect_error_already_google)));
        connect.onConnectResult(ConnectResult.SucceedSignup);
        // An Unidentified sign-up instead goes to the needer/helper choice.
        assertTrue(Ui.page(connect) instanceof ConnectSucceedUserFlowSplitFragment);
        // The choice is to be made: back does nothing.
        connect.onBackPressed();
        assertTrue(Ui.page(connect) instanceof ConnectSucceedUserFlowSplitFragment);

        // A helper may leave the helper profile page, after confirming, still connected.
        connect = connect(ConnectActivity.UserFlow.AsHelper);
        connect.onConnectResult(ConnectResult.SucceedSignup);
        // An AsHelper sign-up goes straight to the helper profile form.
        assertTrue(Ui.page(connect) instanceof ConnectHelperCompleteProfileFragment);
        connect.onBackPressed();
        Ui.dialog();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // Back asks for confirmation; the positive button keeps the user on the page.
        assertFalse(connect.isFinishing());
        connect.onBackPressed();
        Ui.dialog();
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative button finishes with RESULT_OK and the AsHelper flow in the result.
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
        assertEquals(ConnectActivity.UserFlow.AsHelper,
                shadowOf(connect).getResultIntent().getSerializableExtra(ConnectActivity.EXTRA_USER_FLOW_KEY));
    }
}

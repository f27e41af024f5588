package com.evrelor.client.android;

import android.content.Context;

import com.evrelor.client.AppRun;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Test plumbing for the newer generation's jobs: a fresh process state for each test (Robolectric
 * makes a new application per test but keeps the classes' statics), and a signed-in user.
 */
public class AppState extends ExternalResource {

    @Override
    protected void before() {
        AppRun.reset();
    }

    @Override
    protected void after() {
        AppRun.reset();
    }


    /** A server user with an Evrelor login, stored in the app as the log-in does, its token valid until the given time. */
    public static State.User signIn(State state, String login, String password, long tokenExpiryMs) {
        State.User user = state.addUser("evrelor." + login, State.securityKey(login, password), "Ann", "Lee", login, "FR");
        store(state, user, tokenExpiryMs);
        return user;
    }

    /** Stores the server user's account in the app as the log-in does, with a token the server issued. */
    public static void store(State state, State.User user, long tokenExpiryMs) {
        State.Account serverAccount = state.account(user.accountUid);
        EvrelorAccount account = new EvrelorAccount();
        account.accountUid = user.accountUid;
        account.userId = user.id;
        account.userName = user.shortName();
        account.hashSecurityKey = serverAccount.securityKey;
        account.token = state.issueToken(serverAccount);
        serverAccount.tokens.put(account.token, tokenExpiryMs);
        account.tokenExpirationDate = new Date(tokenExpiryMs);
        EvrelorAccountManager.get(context()).updateAccount(account);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}

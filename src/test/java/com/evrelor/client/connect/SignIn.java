package com.evrelor.client.connect;

import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.EvrelorServer;
import com.evrelor.stub.server.State;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * For tests that need a signed-in user: seeds an Evrelor account on the stand-in server and
 * stores it in the app the way the log-in does (token from the server, EvrelorAccountManager).
 */
public class SignIn {

    public static final String LOGIN = "ann@example.com", PASSWORD = "secret12";

    /** Seeds Ann Smith (login LOGIN, password PASSWORD) and signs her in; returns her. */
    public static State.User as(EvrelorServer server) {
        State state = server.getState();
        State.User user = state.addUser("evrelor." + LOGIN, State.securityKey(LOGIN, PASSWORD), "Ann", "Smith", LOGIN, "FR");
        State.Account seeded = state.accounts.get(user.accountUid);
        EvrelorAccount account = new EvrelorAccount();
        account.accountUid = user.accountUid;
        account.userId = user.id;
        account.userName = user.shortName();
        account.hashSecurityKey = seeded.securityKey;
        account.token = state.issueToken(seeded);
        account.tokenExpirationDate = new Date(seeded.tokens.get(account.token));
        EvrelorAccountManager.get(RuntimeEnvironment.getApplication()).updateAccount(account);
        return user;
    }
}

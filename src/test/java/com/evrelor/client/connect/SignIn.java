package com.evrelor.client.connect;

import com.evrelor.client.android.AppState;
import com.evrelor.stub.server.EvrelorServer;
import com.evrelor.stub.server.State;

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
        AppState.store(state, user, System.currentTimeMillis() + State.TOKEN_LIFE_MS);
        return user;
    }
}

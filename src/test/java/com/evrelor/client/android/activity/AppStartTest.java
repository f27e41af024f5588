/*
 * Drives the app's start through AppRun.launch and AppRun.next against the stub server that the
 * AppRun rule runs. Before each start, a test seeds server state: a minimum version, users, token
 * expiries, or a v1 database on disk. It then checks which activity follows the splash and what
 * the app stored or the server recorded. The AppState rule resets AppRun's statics before and
 * after each test, and accounts are laid down with AppState.signIn the way a log-in stores them.
 * Effects that show up only after the next screen appears are awaited through AppRun.until.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.service.LocationService;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.recovery.RecoveryUserConnectInfoFromV1;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the splash's branches after the tutorial has been seen once. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Gives the stub server, whose getState() each test changes before calling start().
     */
    @Rule
    public AppRun run = new AppRun();
    /**
     * Calls AppRun.reset before and after each test, so one test's process statics never carry
     * into the next.
     */
    @Rule
    public AppState fresh = new AppState();

    /**
     * The application context that the preferences, the account manager and the v1 database calls
     * all share.
     */
    private final Context app = AppState.context();

    @Before
    public void tutorialSeen() {
        // With the tutorial recorded as seen, the splash skips it and goes on to the version check
        // and the main screen.
        Preferences.recordTutoLaunchHasAlreadyBeSeen(app);
    }

    /**
     * Launches the splash and follows it to the activity it opens, checking that the splash
     * finishes itself; a test may call this twice to model a later launch.
     */
    private Activity start() throws Exception {
        Activity splash = AppRun.launch();
        Activity next = AppRun.next(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void applicationStartsTheLocationServiceOutsideItsProcess() {
        // The first service the application started, with no activity launched, is
        // LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onlyAnExplicitFalseFromTheVersionCheckForcesTheUpdate() throws Exception {
        // With the server's minimum version code at 85, the splash routes to ForceUpdateActivity.
        run.server.getState().minVersionCode = 85;
        assertEquals(ForceUpdateActivity.class, start().getClass());

        // A server that can't be reached does not block the app.
        System.setProperty("evrelor.server.url", "http://127.0.0.1:1");
        // Port 1 on loopback refuses the connection, so the check gets no answer and the app goes
        // on to MainActivity.
        assertEquals(MainActivity.class, start().getClass());
    }

    @Test
    public void storedAccountIsRefreshedOnExpiryAndTheDeviceIsRegistered() throws Exception {
        State state = run.server.getState();
        // The token expired one second ago, so the start has to get a new one.
        State.User user = AppState.signIn(state, "ann@x.com", "pw", System.currentTimeMillis() - 1000);
        // Blocked id 77 lands in the preferences only after the account refresh completes, so
        // waiting for it orders the checks that follow.
        user.blocked.add(77L);
        String expired = EvrelorAccountManager.get(app).getAccount().token;

        assertEquals(MainActivity.class, start().getClass());
        AppRun.until(() -> Preferences.getBlockUserIds(app).contains("77"));
        EvrelorAccount account = EvrelorAccountManager.get(app).getAccount();
        // The token was replaced, its new expiry is in the future, and the server holds that same
        // expiry for it.
        assertNotEquals(expired, account.token);
        assertTrue(account.tokenExpirationDate.getTime() > System.currentTimeMillis());
        assertEquals(state.account("evrelor.ann@x.com").tokens.get(account.token), (Long) account.tokenExpirationDate.getTime());

        // The device id the server gave is stored and sent with the secure calls.
        State.Device device = state.devices.get(Preferences.getDeviceInfoId(app));
        // The stored device id selects the server's device, whose push key and user match what the
        // app holds.
        assertEquals(Preferences.getGcmRegistrationId(app), device.googleGcmKey);
        assertEquals(user.id, device.userId);

        // A later launch keeps the token that has not expired, and the same device.
        assertEquals(MainActivity.class, start().getClass());
        // A second start with a live token keeps it and registers no second device.
        assertEquals(account.token, EvrelorAccountManager.get(app).getAccount().token);
        assertEquals(1, state.devices.size());
    }

    @Test
    public void accountTheServerRefusesIsFlushed() throws Exception {
        State state = run.server.getState();
        AppState.signIn(state, "ann@x.com", "pw", System.currentTimeMillis() - 1000);
        State.Account account = state.account("evrelor.ann@x.com");
        // The server now expects a key built from another password, so the app's stored key is
        // refused.
        account.securityKey = State.securityKey("ann@x.com", "changed");
        // The server still considers the tokens live for a minute while the app's copy has
        // expired, so the app tries the refresh and the token list only empties when the app
        // flushes the account.
        account.tokens.replaceAll((token, expiry) -> System.currentTimeMillis() + 60000);

        assertEquals(MainActivity.class, start().getClass());
        AppRun.until(() -> EvrelorAccountManager.get(app).getAccount() == null);
        AppRun.until(() -> account.tokens.isEmpty());
    }

    @Test
    public void v1UserIsRecoveredOnce() throws Exception {
        State state = run.server.getState();
        State.User bob = state.addUser("evrelor.bob@x.com", State.securityKey("bob@x.com", "pw"), "Bob", "Ray", "bob@x.com", "FR");
        // The v1 row holds an MD5 of the password; here it matches the server's password.
        layDownV1User("bob@x.com", State.md5("pw"));

        assertEquals(MainActivity.class, start().getClass());
        EvrelorAccount account = EvrelorAccountManager.get(app).getAccount();
        assertEquals("evrelor.bob@x.com", account.accountUid);
        assertEquals((long) bob.id, account.userId);
        assertTrue(state.account("evrelor.bob@x.com").tokens.containsKey(account.token));
        // Once the user is recovered, the v1 data can no longer be read.
        assertNull(RecoveryUserConnectInfoFromV1.getData(app));
    }

    @Test
    public void v1UserTheServerRefusesIsNotRecoveredAndTheV1DataIsReadOnce() throws Exception {
        run.server.getState().addUser("evrelor.bob@x.com", State.securityKey("bob@x.com", "pw"), "Bob", "Ray", "bob@x.com", "FR");
        // The hash of "old" does not match the server's password "pw", so recovery fails.
        layDownV1User("bob@x.com", State.md5("old"));
        assertEquals(MainActivity.class, start().getClass());
        assertNull(EvrelorAccountManager.get(app).getAccount());

        // The v1 data is looked at once only.
        layDownV1User("bob@x.com", State.md5("pw"));
        // The row now carries the right hash, yet this start recovers nothing, and the v1 row is
        // still there to read.
        assertEquals(MainActivity.class, start().getClass());
        assertNull(EvrelorAccountManager.get(app).getAccount());
        assertEquals("bob@x.com", RecoveryUserConnectInfoFromV1.getData(app).getServerLogin());
    }

    /** The v1 app's database, with its one user row. */
    private void layDownV1User(String login, String hashPassword) {
        // openOrCreateDatabase with a File needs the databases directory to exist.
        app.getDatabasePath("EvrelorBDD.sqlite").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("EvrelorBDD.sqlite"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS table_user (user_id INTEGER PRIMARY KEY, user_server_id INTEGER, user_server_login TEXT,"
                + " user_server_hash_pwd TEXT, user_setting_stay_logon INTEGER)");
        // Bound values: login, hashed password, and 1 for the stay-logged-on setting.
        db.execSQL("INSERT INTO table_user VALUES (1, 9, ?, ?, ?)", new Object[] {login, hashPassword, 1});
        // Marks the schema as version 1.
        db.setVersion(1);
        db.close();
    }
}

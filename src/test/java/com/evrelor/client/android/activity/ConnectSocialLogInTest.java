/*
 * Robolectric tests of the connect screen's social log-in buttons, run against a stub server whose
 * state each test seeds before clicking. A before-method resets the app, starts the main screen
 * and has it open the connect screen in the needer flow, keeping that screen in a field both tests
 * share. Each test registers a social profile with SocialAuthAdapter for one provider and clicks
 * that provider's button. It then checks either the account stored on the device or the sign-up
 * page that the profile fills in.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ConnectCreateAccountFragment;
import com.evrelor.client.android.fragment.ConnectLogInFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.connect.AccountManagerShadow;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.external.ConnectProvider;
import com.evrelor.client.connect.socialauth.SocialAuthAdapter;
import com.evrelor.stub.server.State;

import org.brickred.socialauth.Profile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Social log in: a known account logs in, an unknown one goes to the prefilled sign-up page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerShadow.class)
public class ConnectSocialLogInTest {

    /**
     * The rule gives each test the running stub server, reached through run.server.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * Set by openConnect; both tests click on it and read its result and views.
     */
    private Activity connect;

    @Before
    public void openConnect() throws Exception {
        // The reset comes before any screen starts, so nothing left by an earlier test reaches the
        // screens started below.
        AppRun.reset();
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Main asks for the connect screen, and AppRun.next returns the activity that main
        // started.
        ConnectActivity.startActivity(main, ConnectActivity.UserFlow.AsNeeder);
        connect = AppRun.next(main);
    }

    /**
     * Builds a profile shaped like the one the social adapter hands back. The full name is first
     * and last joined by a space, so ("Carl", "Jones") gives "Carl Jones".
     */
    private static Profile profile(String displayName, String mail, String first, String last, String picture) {
        Profile profile = new Profile();
        profile.setDisplayName(displayName);
        profile.setEmail(mail);
        profile.setFirstName(first);
        profile.setFullName(first + " " + last);
        profile.setLastName(last);
        profile.setProfileImageURL(picture);
        return profile;
    }

    @Test
    public void knownFacebookAccountLogsIn() {
        // The login is the provider prefix plus the mail, the same value the account uid check
        // below expects.
        State.User carl = run.server.getState().addUser("facebook.carl@example.com", null, "Carl", "Jones", "carl@example.com", "FR");
        // The helper flag set on the server is what the final Preferences check expects on the
        // device.
        carl.helperActive = true;
        SocialAuthAdapter.setProfile(ConnectProvider.HDZ_FACEBOOK,
                profile("carl.jones", "carl@example.com", "Carl", "Jones", "http://graph.example/carl/picture"));

        Ui.click(connect, R.id.connect_facebook_button);
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
        EvrelorAccount account = EvrelorAccountManager.get(connect).getAccount();
        assertEquals("facebook.carl@example.com", account.accountUid);
        assertEquals((long) carl.id, account.userId);
        // The stored name is the first name plus the last name's initial: "Carl" and "Jones" give
        // "Carl J.".
        assertEquals("Carl J.", account.userName);
        // A social log-in leaves the security key hash unset.
        assertNull(account.hashSecurityKey);
        assertTrue(Preferences.isUserHelperActive(connect));
    }

    @Test
    public void unknownTwitterAccountOpensTheSignUpPagePrefilled() {
        // No Google account chosen: the sign-in is cancelled and the log-in page stays.
        Ui.click(connect, R.id.connect_google_button);
        // The loading view being hidden marks the end of the cancelled Google attempt.
        AppRun.until(() -> !connect.findViewById(R.id.main_loading).isShown());
        assertTrue(Ui.page(connect) instanceof ConnectLogInFragment);

        // A Twitter profile with a null mail, and no server user for it, so the log-in falls
        // through to sign-up.
        SocialAuthAdapter.setProfile(ConnectProvider.HDZ_TWITTER,
                profile("dora_t", null, "Dora", "Tan", "http://twimg.example/dora_normal.png"));
        Ui.click(connect, R.id.connect_twitter_button);
        AppRun.until(() -> Ui.page(connect) instanceof ConnectCreateAccountFragment);
        // The first-name field receives the full name "Dora Tan", not the first name alone.
        assertEquals("Dora Tan", text(R.id.connect_create_firstname_edittext));
        // A null mail leaves the mail field empty and still editable, so the user can type one.
        assertEquals("", text(R.id.connect_create_email_edittext));
        assertTrue(connect.findViewById(R.id.connect_create_email_edittext).isEnabled());
        // The password field stays hidden because the sign-up comes from a social account.
        assertFalse(connect.findViewById(R.id.connect_create_password_edittext).isShown());
        // No account is stored until the sign-up completes.
        assertNull(EvrelorAccountManager.get(connect).getAccount());
    }

    /**
     * Reads the current text of a text view on the connect screen.
     */
    private String text(int id) {
        return ((TextView) connect.findViewById(id)).getText().toString();
    }
}

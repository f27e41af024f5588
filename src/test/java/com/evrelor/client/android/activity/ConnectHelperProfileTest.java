/*
 * Signs up through Google with a canned social profile, then chooses the helper path and fills in
 * the helper profile until the server accepts it. AccountManagerShadow stands in for the system
 * account store. The form is submitted again and again: first with nothing about oneself, then
 * with no category, then with location off, then with the server refusing the token, and finally
 * with everything in place. Each refused attempt is checked to save nothing, either on the server
 * or in the helper preference. The final attempt is checked against the server's user record, the
 * preference and a local broadcast about the helper status.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ConnectHelperCompleteProfileFragment;
import com.evrelor.client.android.fragment.ConnectSucceedUserFlowSplitFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.connect.AccountManagerShadow;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** After a Google sign-up: the helper choice and the helper profile, saved on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerShadow.class)
public class ConnectHelperProfileTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.reset();
    }

    @Test
    public void signUpThenCompleteTheHelperProfile() throws Exception {
        Profile gail = new Profile();
        gail.setEmail("gail@example.com");
        gail.setFirstName("Gail");
        gail.setLastName("Ross");
        // SocialAuthAdapter returns this profile for the Google provider, so the Google button
        // signs up with it.
        SocialAuthAdapter.setProfile(ConnectProvider.HDZ_GOOGLEPLUS, gail);
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ConnectActivity.startActivity(main, ConnectActivity.UserFlow.Unidentified);
        Activity connect = AppRun.next(main);
        Ui.click(connect, R.id.connect_google_button);
        // Waits until the sign-up form built from the profile is showing.
        AppRun.until(() -> connect.findViewById(R.id.connect_create_accept_check_box) != null);
        // The e-mail comes from the profile and can't be edited.
        assertFalse(connect.findViewById(R.id.connect_create_email_edittext).isEnabled());
        ((CheckBox) connect.findViewById(R.id.connect_create_accept_check_box)).setChecked(true);
        Ui.click(connect, R.id.connect_create_validate_button);
        // After acceptance the flow-split page appears, where the user picks helper or needer.
        AppRun.until(() -> Ui.page(connect) instanceof ConnectSucceedUserFlowSplitFragment);
        Ui.click(connect, R.id.connect_succeed_new_user_flow_split_helper_layout);
        assertTrue(Ui.page(connect) instanceof ConnectHelperCompleteProfileFragment);
        // The sign-up created the only user on the server, with a "google." uid built from the
        // e-mail.
        State.User user = run.server.getState().users.values().iterator().next();
        assertEquals("google.gail@example.com", user.accountUid);

        // Nothing said about oneself, then no category: nothing is sent.
        Ui.click(connect, R.id.connect_helper_complete_profile_validate_button);
        // An empty about-me field takes the focus instead of raising a dialog.
        assertTrue(connect.findViewById(R.id.connect_helper_complete_profile_about_me).hasFocus());
        Ui.type(connect, R.id.connect_helper_complete_profile_about_me, "I fix bikes.");
        Ui.click(connect, R.id.connect_helper_complete_profile_validate_button);
        // With no category picked, a dialog refuses the form.
        assertTrue(Ui.dialog().contains(connect.getString(R.string.connect_helper_complete_profil_no_category_error)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // The categories are rows whose first child is clicked to pick them; the second and fourth
        // rows are saved later as ids 1 and 7.
        ViewGroup categories = (ViewGroup) connect.findViewById(R.id.connect_helper_complete_profile_category_layout);
        ((ViewGroup) categories.getChildAt(1)).getChildAt(0).performClick();
        ((ViewGroup) categories.getChildAt(3)).getChildAt(0).performClick();
        ((SeekBar) connect.findViewById(R.id.connect_helper_complete_profil_alert_distance_seekbar)).setProgress(8);
        // Progress 8 on the distance bar reads "40 km", and 40 is what the server receives.
        assertEquals("40 km", ((TextView) connect.findViewById(R.id.connect_helper_complete_profil_alert_distance_textview)).getText().toString());
        // Toggling the notification switch; the server ends up with notifications off.
        connect.findViewById(R.id.connect_helper_complete_profil_alert_notification_switch).performClick();

        // No location: the settings are offered.
        LocationManager location = (LocationManager) connect.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off, so the app finds no location source.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Ui.click(connect, R.id.connect_helper_complete_profile_validate_button);
        assertTrue(Ui.dialog().contains(connect.getString(R.string.connect_helper_complete_profil_dialog_localization_label)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the dialog opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(connect).getNextStartedActivity().getAction());
        // Nothing has been saved as a helper yet.
        assertFalse(user.helper.active);
        // Turning one provider back on lets the next submit pass the location check.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // The server refuses (token revoked): the user stays here and is no helper.
        Map<String, Long> tokens = new HashMap<>(run.server.getState().accounts.get(user.accountUid).tokens);
        run.server.getState().accounts.get(user.accountUid).tokens.clear();
        Ui.click(connect, R.id.connect_helper_complete_profile_validate_button);
        // The validate button comes back enabled once the refused request has returned.
        AppRun.until(() -> connect.findViewById(R.id.connect_helper_complete_profile_validate_button).isEnabled());
        assertFalse(connect.isFinishing());
        assertFalse(Preferences.isUserHelperActive(connect));

        // Records whether the helper-status broadcast is sent through LocalBroadcastManager.
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(connect).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED"));
        // The restored tokens let the next submit go through.
        run.server.getState().accounts.get(user.accountUid).tokens.putAll(tokens);
        Ui.click(connect, R.id.connect_helper_complete_profile_validate_button);
        // Success finishes the connect activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
        assertTrue(user.helper.active);
        assertEquals("I fix bikes.", user.aboutMe);
        // The second and fourth category rows, as ids on the server.
        assertEquals(Arrays.asList(1, 7), user.helper.categoryIds);
        assertEquals(Integer.valueOf(40), user.helper.alertDistanceKm);
        assertFalse(user.helper.alertNotifEnabled);
        assertTrue(Preferences.isUserHelperActive(connect));
        // Both the preference and the broadcast follow the server's acceptance.
        assertTrue(told[0]);
    }
}

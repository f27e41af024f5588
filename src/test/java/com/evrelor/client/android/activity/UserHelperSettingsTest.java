/*
 * Tests the helper settings of one's own profile, which are saved after a delay: every change
 * restarts the wait, and only when it runs out are the settings sent and a local broadcast fired.
 * The first test advances the main looper in steps shorter than that wait and checks that nothing
 * reached the server between changes. It then checks that a single send carries them all, followed
 * by a second send when the helper is switched off. The second test runs with location off and
 * checks that the switch refuses to turn on and offers the location settings. openOwn signs in,
 * opens the profile and sets the GPS provider; pause and category drive the clock and the category
 * rows.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.ui.layout.HelperCategorySwitchView;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Helper settings on one's own profile: sent to the server after a one-second pause. */
@RunWith(RobolectricTestRunner.class)
public class UserHelperSettingsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * The GPS provider is set after the profile opens but before any test taps the helper switch.
     */
    private Activity openOwn(boolean location) throws Exception {
        State.User me = UserProfileTest.signIn(run.server.getState(), "Anna", "Smith");
        Activity profile = UserProfileTest.open(me);
        shadowOf((LocationManager) profile.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        return profile;
    }

    @Test
    public void settingsSentOnceAfterThePause() throws Exception {
        Activity profile = openOwn(true);
        // signIn seeded the only user, so the first value of the users map is the signed-in user's
        // helper configuration on the server.
        State.HelperConfig config = run.server.getState().users.values().iterator().next().helper;
        assertEquals(View.GONE, profile.findViewById(R.id.user_details_helper_config_layout).getVisibility());
        // A one-slot array lets the anonymous receiver count, and each send of the settings is
        // expected to broadcast this action once.
        int[] sent = new int[1];
        LocalBroadcastManager.getInstance(profile).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0]++;
            }
        }, new IntentFilter("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED"));

        // helper on, then within the second two categories: each change restarts the pause
        profile.findViewById(R.id.user_details_helper_activation_switch).performClick();
        // Switching the helper on shows the configuration section at once, before anything is
        // sent.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_details_helper_config_layout).getVisibility());
        // 600 ms, two category taps, then another 600 ms: 1200 ms in all, yet nothing is sent
        // because the taps restarted the wait.
        pause(600);
        category(profile, 2).performClick();
        category(profile, 7).performClick();
        pause(600);
        assertFalse(config.active);
        // Flips the alert notification switch, which the server ends up holding as off.
        profile.findViewById(R.id.user_details_helper_config_alert_notification_switch).performClick();
        SeekBar distance = (SeekBar) profile.findViewById(R.id.user_details_helper_config_alert_distance_seekbar);
        distance.setProgress(6);
        // setProgress alone does not act as a finished drag, so the listener's onStopTrackingTouch
        // is called as releasing the thumb would call it.
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);

        // Only 900 ms have passed since the last change, so the server is still untouched.
        pause(900);
        assertFalse(config.active);
        // The single broadcast marks the send, which carries every change so far; the local
        // preference matches the server afterwards.
        AppRun.until(() -> sent[0] == 1);
        assertTrue(config.active && Preferences.isUserHelperActive(profile));
        assertEquals(Arrays.asList(2, 7), config.categoryIds);
        assertFalse(config.alertNotifEnabled);
        // Seekbar position 6 arrives on the server as 30 km.
        assertEquals(30, config.alertDistanceKm.intValue());

        // helper off: only the flag is sent, the other settings stay
        profile.findViewById(R.id.user_details_helper_activation_switch).performClick();
        // Switching off is sent on its own, as a second broadcast.
        AppRun.until(() -> sent[0] == 2);
        assertFalse(config.active || Preferences.isUserHelperActive(profile));
        assertEquals(Arrays.asList(2, 7), config.categoryIds);
    }

    @Test
    public void helperOnWithoutLocationAsksForIt() throws Exception {
        Activity profile = openOwn(false);
        CompoundButton helper = (CompoundButton) profile.findViewById(R.id.user_details_helper_activation_switch);
        // With GPS off the tap is refused: the switch stays off, the configuration stays hidden,
        // and a dialog is shown.
        helper.performClick();
        assertFalse(helper.isChecked());
        assertEquals(View.GONE, profile.findViewById(R.id.user_details_helper_config_layout).getVisibility());
        // Accepting the dialog opens the system location settings, while the server's helper flag
        // stays off.
        UserProfileTest.press(AlertDialog.BUTTON_POSITIVE);
        Intent[] settings = new Intent[1];
        AppRun.until(() -> (settings[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings[0].getAction());
        assertFalse(run.server.getState().users.values().iterator().next().helper.active);
    }

    /** Lets the clock run on, and any request it would start reach the server. */
    private static void pause(long ms) throws InterruptedException {
        // idleFor moves the main looper's clock forward and runs whatever falls due. The real 300
        // ms sleep then gives a request running outside the looper time to reach the stub server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(300);
    }

    /**
     * Returns the first child of the HelperCategorySwitchView row with this category id, which is
     * the view the test taps. An unknown id fails the test with an AssertionError.
     */
    private static View category(Activity profile, int categoryId) {
        ViewGroup rows = (ViewGroup) profile.findViewById(R.id.user_details_helper_config_category_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((HelperCategorySwitchView) rows.getChildAt(i)).getCategoryId() == categoryId) {
                return ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no category " + categoryId);
    }
}

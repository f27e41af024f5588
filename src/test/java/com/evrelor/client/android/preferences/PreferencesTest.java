/*
 * Exercises the preferences helper on the base Application. One test shows the last-launch time
 * moving from a legacy SharedPreferences file into the database: it is copied once and not
 * re-read. The other shows that helper-active and tutorial flags are stored and read
 * independently.
 */
package com.evrelor.client.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrelor.client.R;
import com.evrelor.client.android.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The platform's plain Application is used instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesTest {

    /**
     * AppState resets the stored app state around each test.
     */
    @Rule
    public AppState state = new AppState();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lastLaunchTimeIsRecoveredFromTheLegacyFileIntoTheDatabase() {
        // Checks the process name resource that the location service runs under.
        assertEquals(":location", context.getString(R.string.service_loc_process));
        // When nothing is stored, the result is 0, not null.
        assertEquals(Long.valueOf(0), Preferences.getAppLastLaunchTimeMs(context));

        // Writes the value under the legacy file and key names that the helper recovers from.
        context.getSharedPreferences("com.evrelor.client.prefs.app", Context.MODE_PRIVATE).edit()
                .putLong("com.evrelor.client.prefs.app.last.launch.time.ms", 1234L).commit();
        // The first read picks up 1234 from the legacy file.
        assertEquals(Long.valueOf(1234L), Preferences.getAppLastLaunchTimeMs(context));

        // Now in the database: a newer legacy value no longer wins.
        context.getSharedPreferences("com.evrelor.client.prefs.app", Context.MODE_PRIVATE).edit()
                .putLong("com.evrelor.client.prefs.app.last.launch.time.ms", 99L).commit();
        // Once migrated, the stored 1234 is returned, and the legacy 99 is ignored.
        assertEquals(Long.valueOf(1234L), Preferences.getAppLastLaunchTimeMs(context));
    }

    @Test
    public void sharedFlagsAndDatabaseValuesAreKeptApart() {
        assertFalse(Preferences.isUserHelperActive(context));
        Preferences.setUserHelperActive(context, true);
        assertTrue(Preferences.isUserHelperActive(context));

        assertFalse(Preferences.isTutoMenuHasAlreadyBeSeen(context));
        Preferences.recordTutoMenuHasAlreadyBeSeen(context);
        assertTrue(Preferences.isTutoMenuHasAlreadyBeSeen(context));
        // Recording the menu tutorial leaves the launch tutorial unseen, so each flag has its own
        // key.
        assertFalse(Preferences.isTutoLaunchHasAlreadyBeSeen(context));
    }
}

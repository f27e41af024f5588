/*
 * Starts the location service with a simulated GPS fix and follows the last location stored on the
 * device and the location held by the server for the signed-in user. The tests advance the main
 * looper's clock to show local storage on every move, server updates spaced five minutes apart for
 * an active helper, and no server updates after ten days without a launch or for a user who is not
 * an active helper.
 */
package com.evrelor.client.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The location service stores where the device is and tells the server where an active helper is. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * AppRun provides the server whose state the assertions read.
     */
    @Rule
    public AppRun run = new AppRun();
    /**
     * AppState signs users in and resets stored preferences per test.
     */
    @Rule
    public AppState fresh = new AppState();

    private final Context app = AppState.context();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Stamps the fix with both the wall-clock time and the elapsed-realtime time of now, so the
     * fix carries current times on both clocks.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void startService(Location last) {
        // The last known fix is set before the service is created, so the service can read it at
        // startup.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Runs the work that creating and starting the service posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activeHelperIsLocatedOnTheServerAtMostEveryFiveMinutes() {
        // Token valid for 30 days, so the sends are not blocked by expiry.
        State.User ann = AppState.signIn(run.server.getState(), "ann@x.com", "pw", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        Preferences.setUserHelperActive(app, true);
        startService(at(48.85, 2.35));
        // The first fix reaches the server without waiting, and until polls because the send is
        // asynchronous.
        AppRun.until(() -> Double.valueOf(48.85).equals(ann.helper.locLatitude));
        assertEquals(Double.valueOf(2.35), ann.helper.locLongitude);

        // A move is stored at once and sent once 5 minutes have passed since the last call.
        shadowOf(locations).simulateLocation(at(45.76, 4.83));
        // Four minutes: the move is stored locally, but the server still holds 48.85.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertArrayEquals(new double[] {45.76, 4.83}, Preferences.getUserLocalization(app), 0);
        assertEquals(Double.valueOf(48.85), ann.helper.locLatitude);
        // The fifth minute completes the interval, and the server then receives 45.76.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppRun.until(() -> Double.valueOf(45.76).equals(ann.helper.locLatitude));

        // Unused for more than 10 days: the moves are stored only.
        Preferences.setAppLastLaunchTimeMs(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11));
        // Waiting six minutes first means the interval alone would allow a send, so the only thing
        // holding back the next move is the inactivity limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        shadowOf(locations).simulateLocation(at(43.30, 5.37));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertArrayEquals(new double[] {43.30, 5.37}, Preferences.getUserLocalization(app), 0);
        // The server keeps the previous latitude even though the device stored the new one.
        assertEquals(Double.valueOf(45.76), ann.helper.locLatitude);
    }

    @Test
    public void locationOfAUserWhoIsNoActiveHelperStaysOnTheDevice() throws Exception {
        State.User ann = AppState.signIn(run.server.getState(), "ann@x.com", "pw", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        startService(at(48.85, 2.35));
        // Polls until the service has stored the first fix.
        AppRun.until(() -> Preferences.getUserLocalization(app) != null);
        assertArrayEquals(new double[] {48.85, 2.35}, Preferences.getUserLocalization(app), 0);
        // Gives any background send a second to arrive before checking that the server got
        // nothing.
        Thread.sleep(1000);
        assertNull(ann.helper.locLatitude);
    }
}

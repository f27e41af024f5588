/*
 * Robolectric test of the offline screen reached when the app launches with no active network.
 * With the launch tutorial seen and the shadow connectivity manager reporting no network,
 * launching leads to OfflineActivity. The test advances the main looper's clock to show the screen
 * stays while the network is missing or only connecting. It then reports a connected Wi-Fi network
 * and expects the splash and then the main screen.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Started offline, the app waits on the offline screen and starts again once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Rule
    public AppRun run = new AppRun();
    @Rule
    public AppState fresh = new AppState();

    @Test
    public void offlineScreenReturnsToTheSplashOnceOnline() throws Exception {
        Context app = AppState.context();
        // Marking the launch tutorial as seen lets the launch go straight to the network check.
        Preferences.recordTutoLaunchHasAlreadyBeSeen(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the launch count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity offline = AppRun.next(AppRun.launch());
        assertEquals(OfflineActivity.class, offline.getClass());
        // After 25 seconds of looper time with no network, nothing is started and the screen is
        // not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertFalse(offline.isFinishing());

        // A network that is there but not connected yet still counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // Another 11 seconds (36 in all) with a network that is only connecting still starts
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(offline).getNextStartedActivity());

        // A connected Wi-Fi network is what lets the screen move on.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The offline screen starts the splash by itself and finishes, and the splash then goes on
        // to the main screen.
        Activity splash = AppRun.next(offline);
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(offline.isFinishing());
        assertEquals(MainActivity.class, AppRun.next(splash).getClass());
    }
}

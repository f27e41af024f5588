/*
 * Robolectric test of the update screen reached when the stub server asks for a higher minimum
 * version. With the launch tutorial marked seen, launching leads to ForceUpdateActivity, whose
 * button first starts a market link. Once Robolectric is told to check that started intents
 * resolve, and only a browser answers the web store link, the same button starts that web link
 * instead.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update screen that a refused version lands on opens the app's store page. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @Rule
    public AppRun run = new AppRun();
    @Rule
    public AppState fresh = new AppState();

    @Test
    public void updateButtonOpensTheStoreAppElseTheWebStore() throws Exception {
        // Marking the launch tutorial as seen lets the launch go straight to the screen checked
        // below.
        Preferences.recordTutoLaunchHasAlreadyBeSeen(AppState.context());
        // A minimum of 100 is above the app's own version code, so the launch lands on the update
        // screen.
        run.server.getState().minVersionCode = 100;
        Activity update = AppRun.next(AppRun.launch());
        assertEquals(ForceUpdateActivity.class, update.getClass());

        update.findViewById(R.id.force_update_button).performClick();
        // The first click targets the store app through the market scheme, naming the app's
        // package.
        assertEquals("market://details?id=com.evrelor.client", shadowOf(update).getNextStartedActivity().getDataString());

        // Without a store app, only the web store answers the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that no activity resolves cannot be started, so the
        // market link fails and the button falls back to this web link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evrelor.client"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A fake browser is registered as the only activity that answers the web link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        update.findViewById(R.id.force_update_button).performClick();
        // Only the data is compared, since the button's intent is built separately from this one.
        assertEquals(web.getData(), shadowOf(update).getNextStartedActivity().getData());
    }
}

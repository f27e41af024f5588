/*
 * Checks the share entry point. A share from a plain activity opens a screen that logs in when
 * needed, posts the message, shows a toast and finishes. Credentials are kept in the
 * "facebook-credentials" preferences as an access token plus an expiry in milliseconds. The expiry
 * decides whether the kept token is reused or a new log-in happens.
 */
package com.evrelor.client.activity.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evrelor.client.AppRun;
import com.evrelor.client.activity.V1Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareOnFacebookTest {


    private static SharedPreferences credentials() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
    }

    private static Activity share(String message) throws Exception {
        Activity origin = Robolectric.setupActivity(Activity.class);
        ShareOnFacebook.share(origin, message, "http://example.org/task/1", "Moving boxes", "Help wanted");
        return AppRun.next(origin);
    }

    @Test
    public void aShareLogsInOnceThenPostsWithTheKeptSession() throws Exception {
        Activity first = share("Who can help?");
        assertTrue(first.isFinishing());
        assertEquals("Message posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
        String token = credentials().getString("access_token", null);
        assertTrue(token != null && credentials().getLong("expires_in", 0) > System.currentTimeMillis());

        // Lets the clock move on before the next share.
        Thread.sleep(2);
        assertTrue(share("Still looking").isFinishing());
        // An unexpired token is reused, so no new log-in took place.
        assertEquals(token, credentials().getString("access_token", null));

        // Setting the expiry one millisecond in the past makes the next share log in again and
        // store a different token.
        credentials().edit().putLong("expires_in", System.currentTimeMillis() - 1).commit();
        Thread.sleep(2);
        assertTrue(share("Last call").isFinishing());
        assertNotEquals(token, credentials().getString("access_token", null));
    }

    @Test
    public void withoutAMessageItOnlyLogsInAndCloses() throws Exception {
        // Starts without credentials, so the token checked below comes from this share's log-in.
        credentials().edit().clear().commit();
        ShadowToast.reset();
        Activity screen = share(null);
        assertTrue(screen.isFinishing());
        assertTrue(credentials().getString("access_token", null) != null);
        // A null message posts nothing, so no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

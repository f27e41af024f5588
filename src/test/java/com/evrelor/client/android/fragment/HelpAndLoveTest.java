/*
 * Drives the help and love pages of MainActivity under Robolectric and checks the intents their
 * buttons start. Each test opens MainActivity on one page through open, which hands the page extra
 * to MainScreenTest.main. click then presses a button and pops the next started intent from the
 * activity's shadow, and chosen unwraps the intent a chooser carries. The store test presses the
 * rate button a second time after making the application check activities, so the web-page
 * fallback is exercised. The heart test advances the main looper by hand, so the timing between
 * taps is exact.
 */
package com.evrelor.client.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.MainScreenTest;
import com.evrelor.client.android.activity.TutorialActivity;
import com.evrelor.client.android.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Help (tutorial, FAQ, contact) and "Love" (store, mail, share, Facebook, Twitter, the hidden heart). */
@RunWith(RobolectricTestRunner.class)
public class HelpAndLoveTest {

    /**
     * JUnit 4 requires rule fields to be public; AppRun and AppState are set up around each test.
     */
    @Rule
    public AppRun run = new AppRun();

    @Rule
    public AppState state = new AppState();

    private static MainActivity open(MainActivity.MainFragmentPage page) throws Exception {
        return MainScreenTest.main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, page));
    }

    /**
     * Each call pops one intent from the shadow's queue of started activities and returns null
     * when the click started nothing. A caller that dereferences the result then fails with a
     * NullPointerException rather than an assertion message.
     */
    private static Intent click(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent a chooser offers. */
    private static Intent chosen(Intent chooser) {
        // Fails at once if the button started its target directly instead of wrapping it in a
        // chooser; a chooser's EXTRA_INTENT holds the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void helpOpensTheTutorialTheFaqAndAMailToUs() throws Exception {
        MainActivity main = open(MainActivity.MainFragmentPage.HELP);
        assertTrue(AppRun.texts(main).stream().anyMatch(t -> t.contains("contact@evrelor.example")));
        assertEquals(TutorialActivity.class.getName(), click(main, R.id.help_tutorial_button).getComponent().getClassName());
        assertEquals(Uri.parse("https://www.evrelor.example/faq"), click(main, R.id.help_faq_button).getData());
        // getSchemeSpecificPart drops the scheme, so only the address part of the data URI is
        // compared.
        assertEquals("contact@evrelor.example", chosen(click(main, R.id.help_contact_button)).getData().getSchemeSpecificPart());
    }

    @Test
    public void loveOpensTheStoreMailAndShares() throws Exception {
        MainActivity main = open(MainActivity.MainFragmentPage.LOVE_HELPY);
        assertEquals(Uri.parse("market://details?id=com.evrelor.client"), click(main, R.id.love_helpy_rate_store_button).getData());
        Intent friends = chosen(click(main, R.id.love_helpy_share_friend_button));
        assertEquals("Try Evrelor", friends.getStringExtra(Intent.EXTRA_SUBJECT));
        // Unlike the friend share, the global share is not wrapped in a chooser, so its action and
        // text are read directly.
        Intent share = click(main, R.id.love_helpy_share_global_button);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I use Evrelor"));
        assertEquals("www.facebook.com", click(main, R.id.love_helpy_share_facebook_button).getData().getHost());
        Uri tweet = click(main, R.id.love_helpy_share_twitter_button).getData();
        assertEquals("I get help from people nearby with Evrelor", tweet.getQueryParameter("text"));
        assertEquals("contact@evrelor.example", chosen(click(main, R.id.love_helpy_contact_button)).getData().getSchemeSpecificPart());

        // no store app on the device: the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // market URI can no longer be started. Registering a browser for this web intent lets it
        // resolve, and the assertion holds only if the rate button then falls back to it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evrelor.client"));
        // The package and class names are arbitrary; what matters is that a ResolveInfo is
        // registered for this intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), click(main, R.id.love_helpy_rate_store_button).getData());
    }

    @Test
    public void fifteenQuickTapsOnTheHeartTurnAnalyticsOff() throws Exception {
        MainActivity main = open(MainActivity.MainFragmentPage.LOVE_HELPY);
        // a pause of a second starts the count again
        tapHeart(main, 14);
        // Fourteen taps 200 ms apart, then 1.5 s of idle time, which is longer than the one-second
        // pause. The next tap therefore starts a new count and the flag stays on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        tapHeart(main, 1);
        assertTrue(Preferences.getFlurryEnabled(main));
        // A second pause resets the count before a fresh run of 14 taps. The toast after the 14th
        // reads "1", and the 15th, still inside the window, turns the flag off and shows ":-)".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        tapHeart(main, 14);
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.getFlurryEnabled(main));
        tapHeart(main, 1);
        assertEquals(":-)", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.getFlurryEnabled(main));
    }

    /**
     * Each tap is followed by 200 ms of main-looper time. Consecutive taps stay inside the
     * one-second window, and any delayed work a click posts runs before the next tap.
     */
    private static void tapHeart(MainActivity main, int taps) {
        for (int i = 0; i < taps; i++) {
            main.findViewById(R.id.love_helpy_heart_image).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}

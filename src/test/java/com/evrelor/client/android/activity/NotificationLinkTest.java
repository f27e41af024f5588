/*
 * Robolectric tests of NotificationActivity, started with an alert link string in
 * GcmIntentService.EXTRA_ALERT_LINK_DATA the way a notification tap starts it. Links are a kind
 * followed by colon-separated ids: "profile:<user>" opens UserDetailsActivity, and
 * "task_chat:<task>:<chat>" opens TaskDetailsActivity with both ids. Signed out, a chat link shows
 * a dialog asking to log in and the activity closes once it is dismissed. Malformed or unknown
 * links close at once with nothing started.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.service.GcmIntentService;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The links of the alerts that the notification's tap hands to NotificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLinkTest {

    @Rule
    public AppRun run = new AppRun();
    @Rule
    public AppState fresh = new AppState();

    /**
     * Starts NotificationActivity with the link in the extra that a notification tap sets.
     */
    private static Activity tap(String link) throws Exception {
        return AppRun.start(new Intent(AppState.context(), NotificationActivity.class)
                .putExtra(GcmIntentService.EXTRA_ALERT_LINK_DATA, link));
    }

    @Test
    public void profileAndTaskChatLinksOpenTheirScreens() throws Exception {
        // The user is signed in with a token that expires an hour (3600000 ms) from now.
        State.User ann = AppState.signIn(run.server.getState(), "ann@x.com", "pw", System.currentTimeMillis() + 3600000);

        // A link to the signed-in user's own id passes their short name, here "Ann L.".
        Activity own = AppRun.next(tap("profile:" + ann.id));
        assertEquals(UserDetailsActivity.class, own.getClass());
        assertEquals("Ann L.", own.getIntent().getStringExtra(UserDetailsActivity.INTENT_USER_SHORTNAME));
        // For another id the user id is passed and the short name is an empty string.
        Activity other = AppRun.next(tap("profile:12345"));
        assertEquals(12345L, other.getIntent().getLongExtra(UserDetailsActivity.INTENT_USER_ID, -1));
        assertEquals("", other.getIntent().getStringExtra(UserDetailsActivity.INTENT_USER_SHORTNAME));

        // "task_chat:7:8" gives task 7 and chat 8.
        Activity chat = AppRun.next(tap("task_chat:7:8"));
        assertEquals(TaskDetailsActivity.class, chat.getClass());
        assertEquals(7L, chat.getIntent().getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));
        assertEquals(8L, chat.getIntent().getLongExtra(TaskDetailsActivity.INTENT_TASK_CHAT_TO_OPEN, -1));
    }

    @Test
    public void chatLinkSignedOutAsksToLogInAndAnUnknownLinkJustCloses() throws Exception {
        // Nothing signs in here, so the chat link is handled while signed out.
        Activity signedOut = tap("task_chat:7:8");
        // Idling lets the activity show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(signedOut.getString(R.string.notification_link_need_login_label),
                ((TextView) dialog.findViewById(R.id.dialog_message_textview)).getText().toString());
        // The activity stays open while the dialog is shown and only finishes once it is
        // dismissed, starting nothing.
        assertFalse(signedOut.isFinishing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedOut.isFinishing());
        assertNull(shadowOf(signedOut).getNextStartedActivity());

        // "task_chat:12" has no chat id, "offer:3" is a kind the activity does not open, and
        // "none" has no ids at all.
        for (String link : new String[] {"task_chat:12", "offer:3", "none"}) {
            Activity closed = tap(link);
            assertTrue(closed.isFinishing());
            assertNull(shadowOf(closed).getNextStartedActivity());
        }
    }
}

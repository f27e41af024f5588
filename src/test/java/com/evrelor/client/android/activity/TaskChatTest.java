/*
 * Drives the task chat screen through the TaskRun helpers. Each test seeds the server State, signs
 * one user in and opens the task's details. It then taps buttons, answers dialogs and waits with
 * AppRun.until for the server state or the message list to change. Some tests let the app create
 * the chat with its first message, while others open and post into a chat directly on State. The
 * AppRun rule supplies the server, and OneApp calls AppRun.reset before and after each test.
 */
package com.evrelor.client.android.activity;

import static com.evrelor.client.android.activity.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The task chat, its offers and feedback, as owner and helper run them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskChatTest {

    /**
     * Provides run.server, whose State every test reads and edits.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * Calls AppRun.reset both before and after each test.
     */
    @Rule
    public TaskRun.OneApp oneApp = new TaskRun.OneApp();

    /**
     * Set by seed, which every test calls first: the owner, the helper and the owner's task, with
     * no chat yet.
     */
    private State state;
    private State.User anna, bob;
    private State.Task task;

    /**
     * Reads the State only once the rules have run. The task is in category 0 at 48.85, 2.35 with
     * a budget of 40, which later shows as the helper's starting offer.
     */
    private void seed() {
        state = run.server.getState();
        anna = user(state, "Anna", "Smith");
        bob = user(state, "Bob", "Jones");
        task = state.addTask(anna, "Gardening", "Mow the lawn", 0, 48.85, 2.35, 40f);
    }

    /**
     * Formats the latest message as type:message, the same form TaskRun.messages gives, so a
     * message with no text reads as "MakePurpose:null". The chat must hold at least one message.
     */
    private String lastEvent(State.Chat chat) {
        State.Message m = chat.messages.get(chat.messages.size() - 1);
        return m.type + ":" + m.message;
    }

    @Test
    public void helperContactsTheOwnerAndMakesAnOffer() throws Exception {
        seed();
        signIn(state, bob);
        Activity details = details(task.id);
        // Contacting opens the chat page, whose list starts with the task's description alone
        // before anything is sent.
        click(details, R.id.task_details_contact_button);
        AppRun.until(() -> messages(details).equals(Arrays.asList("TextMessage:Mow the lawn")));

        // contact data is kept out of the chat until an offer is accepted
        type(details, R.id.task_chat_send_message_edittext, "Write to bob@mail.example");
        // A message holding an e-mail address is stopped by a warning dialog. Once it is dismissed
        // the server still has no chat, so nothing was posted.
        click(details, R.id.task_chat_send_message_button);
        assertEquals("Please do not share e-mail addresses or phone numbers before the task owner accepts your offer.",
                ((TextView) dialog(details).findViewById(R.id.dialog_message_textview)).getText().toString());
        answer(details, DialogInterface.BUTTON_POSITIVE);
        assertTrue(state.chats.isEmpty());

        type(details, R.id.task_chat_send_message_edittext, "I can come on Saturday");
        click(details, R.id.task_chat_send_message_button);
        // The first message let through creates the one chat on the server, with the helper
        // recorded as contacter.
        AppRun.until(() -> state.chats.size() == 1);
        State.Chat chat = state.chats.values().iterator().next();
        assertEquals(bob.id, chat.contacterUserId);
        assertEquals("TextMessage:I can come on Saturday", lastEvent(chat));

        // the offer starts from the owner's budget
        AppRun.until(() -> "40".equals(((TextView) details.findViewById(R.id.task_chat_bottom_purpose_buget_edit_text)).getText().toString()));
        // The offer field starts at the task's budget of 40 from seed. Typing 35, offering and
        // confirming the dialog sets the chat's currentPurposePrice to 35.
        type(details, R.id.task_chat_bottom_purpose_buget_edit_text, "35");
        click(details, R.id.task_chat_offer_make_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> Float.valueOf(35f).equals(chat.currentPurposePrice));
        // An offer is a MakePurpose message carrying a price and no text, so the list shows it as
        // "MakePurpose:null".
        AppRun.until(() -> messages(details).contains("MakePurpose:null"));
        type(details, R.id.task_chat_send_message_edittext, "Saturday at nine then");
        click(details, R.id.task_chat_send_message_button);
        AppRun.until(() -> lastEvent(chat).equals("TextMessage:Saturday at nine then"));
        // Messages after the offer go into the same chat rather than opening a second one.
        assertEquals(1, state.chats.size());
    }

    @Test
    public void ownerAsksAcceptsCancelsAndLeavesFeedback() throws Exception {
        seed();
        // Opens the chat on the server with a first text from the helper, so the owner's details
        // page lists it and its first row opens it.
        State.Chat chat = state.openChat(task, bob, bob.id);
        state.post(chat, bob, "TextMessage", "Hello", null);
        signIn(state, anna);
        Activity details = details(task.id);
        AppRun.until(() -> shown(details, R.id.task_details_chat_linearlayout));
        ((ViewGroup) details.findViewById(R.id.task_details_chat_linearlayout)).getChildAt(0).performClick();

        // no offer yet: the helper is asked for one
        click(details, R.id.task_chat_offer_accept_button);
        // Accepting with no offer on record asks the helper for one, which posts an AskForPurpose
        // message once confirmed. The dialog names the helper by first name and last initial.
        assertEquals("Bob J. has made no offer yet: we asked for one.",
                ((TextView) dialog(details).findViewById(R.id.dialog_message_textview)).getText().toString());
        answer(details, DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> lastEvent(chat).equals("AskForPurpose:null"));

        // the helper's offer comes with the refresh that follows an action
        State.Message offer = state.post(chat, bob, "MakePurpose", null, 30f);
        // Both the last-offer flag and the chat's price are set so that the accept dialog quotes
        // 30€.
        offer.isLastPurpose = true;
        chat.currentPurposePrice = 30f;
        AppRun.until(() -> messages(details).contains("MakePurpose:null"));
        click(details, R.id.task_chat_offer_accept_button);
        assertEquals("Accept the offer of Bob J. at 30€?",
                ((TextView) dialog(details).findViewById(R.id.dialog_message_textview)).getText().toString());
        answer(details, DialogInterface.BUTTON_POSITIVE);
        // Accepting records the helper as the task's selected user.
        AppRun.until(() -> bob.id.equals(task.selectedUserId));

        // Cancelling clears the selection. Accepting again restores it, so the feedback steps run
        // with the helper selected.
        click(details, R.id.task_chat_offer_cancel_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> task.selectedUserId == null);
        click(details, R.id.task_chat_offer_accept_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> bob.id.equals(task.selectedUserId));

        // feedback on the helper: a missing rating is asked for first
        click(details, R.id.task_chat_leave_feedback_button);
        type(details, R.id.leave_feedback_input_edittext, "Quick and careful");
        // Sending without a rating only shows the missing-rating notice. With 4 stars the helper's
        // average becomes 4 over a count of 1, this being the first feedback.
        click(details, R.id.leave_feedback_send_button);
        assertTrue(shown(details, R.id.leave_feedback_missing_rating_textview));
        ((RatingBar) details.findViewById(R.id.leave_feedback_rating_bar)).setRating(4);
        click(details, R.id.leave_feedback_send_button);
        AppRun.until(() -> bob.feedbackAvgNote == 4f);
        assertEquals(1, (int) bob.feedbackCount);
        assertEquals("Quick and careful", state.feedbacks.get(0).comment);
    }

    @Test
    public void ownerContactsAMatchedHelper() throws Exception {
        seed();
        // An active helper profile in category 0, the task's category, makes the helper one of the
        // owner's matches. The profile's about-me text becomes the chat's first entry.
        bob.aboutMe = "Gardener for ten years";
        bob.helper.active = true;
        bob.helper.categoryIds.add(0);
        signIn(state, anna);
        Activity details = details(task.id);
        // Taps the match list, then its first row, to open a chat with that helper.
        click(details, R.id.task_details_helper_match_linearlayout);
        ((ViewGroup) details.findViewById(R.id.task_details_helper_match_linearlayout)).getChildAt(0).performClick();
        AppRun.until(() -> messages(details).equals(Arrays.asList("TextMessage:Gardener for ten years")));
        type(details, R.id.task_chat_send_message_edittext, "Are you free on Sunday?");
        click(details, R.id.task_chat_send_message_button);
        AppRun.until(() -> state.chats.size() == 1);
        State.Chat chat = state.chats.values().iterator().next();
        // A chat started by the owner has the owner as creator and the helper as contacter.
        assertEquals(anna.id, chat.createByUserId);
        assertEquals(bob.id, chat.contacterUserId);
    }

    @Test
    public void acceptedHelperAsksForFeedbackSeesRepliesAndBlocks() throws Exception {
        seed();
        // Builds an accepted offer on the server: a last offer at 40, the owner's AcceptPurpose,
        // and the helper set as selected user.
        State.Chat chat = state.openChat(task, bob, bob.id);
        state.post(chat, bob, "MakePurpose", null, 40f).isLastPurpose = true;
        state.post(chat, anna, "AcceptPurpose", null, 40f);
        task.selectedUserId = bob.id;
        signIn(state, bob);
        Activity details = details(task.id);
        AppRun.until(() -> shown(details, R.id.task_details_chat_linearlayout));
        ((ViewGroup) details.findViewById(R.id.task_details_chat_linearlayout)).getChildAt(0).performClick();

        click(details, R.id.task_chat_ask_for_feedback_button);
        // Asking for feedback posts an AskForFeedbackAboutHelper message with no text.
        AppRun.until(() -> lastEvent(chat).equals("AskForFeedbackAboutHelper:null"));
        // the periodic refresh brings the owner's reply
        state.post(chat, anna, "TextMessage", "Thanks, I will", null);
        // Nothing is tapped between the post and this wait, so the reply must come through the
        // screen's own refresh.
        AppRun.until(() -> messages(details).contains("TextMessage:Thanks, I will"));

        click(details, R.id.task_chat_block_user_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        // Blocking adds the owner's id to the helper's blocked list and takes the screen back to
        // the task details layout.
        AppRun.until(() -> bob.blocked.contains(anna.id));
        AppRun.until(() -> shown(details, R.id.task_details_layout));
    }

    @Test
    public void signingInFromTheChatSendsTheMessage() throws Exception {
        // No one is signed in here, so sending shows a dialog, and confirming it starts
        // ConnectActivity for a result.
        seed();
        Activity details = details(task.id);
        click(details, R.id.task_details_contact_button);
        type(details, R.id.task_chat_send_message_edittext, "Hello, I can help");
        click(details, R.id.task_chat_send_message_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        Intent connect = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());

        // the connect screen signs in and gives back what the chat asked it to keep
        signIn(state, bob);
        // The result hands back the bundle the chat put in its request under
        // EXTRA_ORIGIN_CALL_DATA_KEY. With the account stored by signIn, the chat then sends the
        // kept message.
        shadowOf(details).receiveResult(connect, Activity.RESULT_OK,
                new Intent().putExtra(ConnectActivity.EXTRA_ORIGIN_CALL_DATA_KEY, connect.getBundleExtra(ConnectActivity.EXTRA_ORIGIN_CALL_DATA_KEY)));
        AppRun.until(() -> state.chats.size() == 1);
        // The message sent after sign-in is the one typed before it.
        assertEquals("TextMessage:Hello, I can help", lastEvent(state.chats.values().iterator().next()));
    }
}

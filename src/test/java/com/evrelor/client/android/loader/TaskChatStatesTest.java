/*
 * Drives the task chat loader against the in-process server and reads its four chat flags after
 * each message posted to the chat. The loader is called synchronously and rebuilt from the server
 * each time, so each assertion reflects exactly the messages and task fields set up to that point.
 */
package com.evrelor.client.android.loader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.activity.TaskRun;
import com.evrelor.client.android.fragment.TaskDetailsChatFragment;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat states the chat page shows its buttons by: "has offer" and "offer accepted". */
@RunWith(RobolectricTestRunner.class)
public class TaskChatStatesTest {

    /**
     * AppRun supplies the running server that the app talks to.
     */
    @Rule
    public AppRun run = new AppRun();

    @Rule
    public TaskRun.OneApp oneApp = new TaskRun.OneApp();

    @Test
    public void offerStatesFollowTheEventsInOrder() throws Exception {
        // Server state is changed directly, without going through the app.
        State state = run.server.getState();
        State.User anna = TaskRun.user(state, "Anna", "Smith"), bob = TaskRun.user(state, "Bob", "Jones");
        // The last argument is 0f, and with it the budget flag reads false until priceRangeMax is
        // set below.
        State.Task task = state.addTask(anna, "Gardening", "Mow the lawn", 0, 48.85, 2.35, 0f);
        // The chat is opened on the owner's task by the second user, who is the one that will make
        // offers.
        State.Chat chat = state.openChat(task, bob, bob.id);
        // Signed in as the task's creator, so every state reads owner.
        TaskRun.signIn(state, anna);
        TaskDetailsActivity details = (TaskDetailsActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
                .putExtra(TaskDetailsActivity.INTENT_TASK_ID, (long) task.id));
        // The loader is built from a real details activity plus a fragment opened on this chat,
        // with category 0.
        TaskDetailsChatLoader loader = new TaskDetailsChatLoader(details, TaskDetailsChatFragment.newInstanceOpeningChat(
                CategoryDatastore.with(details).getById(0), chat.id, false));

        assertEquals("owner, no offer, not accepted, no budget", states(loader));
        state.post(chat, bob, "TextMessage", "Hello", null);
        // A plain text message changes nothing, while MakePurpose with 30 turns the offer flag on.
        state.post(chat, bob, "MakePurpose", null, 30f);
        assertEquals("owner, has offer, not accepted, no budget", states(loader));
        state.post(chat, anna, "AcceptPurpose", null, 30f);
        assertEquals("owner, has offer, accepted, no budget", states(loader));
        // Cancelling the current purpose clears the accepted flag but keeps the offer.
        state.post(chat, anna, "CancelCurrentPurpose", null, null);
        assertEquals("owner, has offer, not accepted, no budget", states(loader));
        state.post(chat, anna, "AcceptPurpose", null, 30f);
        // The server's task object is edited in place, so the next load sees a maximum of 25 and
        // reports a budget.
        task.priceRangeMax = 25f;
        assertEquals("owner, has offer, accepted, budget", states(loader));
    }

    /**
     * Runs loadInBackground on the test thread and condenses the four flags into one comparable
     * string.
     */
    private static String states(TaskDetailsChatLoader loader) {
        TaskDetailsChatLoader.TaskChatData data = loader.loadInBackground();
        return (data.isUserOwner ? "owner" : "helper") + (data.isChatHasPurpose ? ", has offer" : ", no offer")
                + (data.isChatPurposeIsAccepted ? ", accepted" : ", not accepted") + (data.isOwnerHasBudget ? ", budget" : ", no budget");
    }
}

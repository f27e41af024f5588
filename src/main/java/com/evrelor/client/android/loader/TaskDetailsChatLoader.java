/*
 * Builds the data for one task's chat screen on a background thread, with the delayed progress
 * view shown meanwhile. When the fragment gives a chat id and an account is signed in, it fetches
 * the task, chat and messages from the secure server and derives the purpose flags from the
 * message types. It then marks the chat read in a separate AsyncTask. Otherwise it reads only the
 * task, through getServer(). In both cases a synthetic message describing the task or a helper is
 * placed at the head of the list.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.fragment.TaskDetailsChatFragment;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.webservice.model.HelperDisplayResult;
import com.evrelor.client.webservice.model.TaskChatResult;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.model.V2EvrelorTaskChat;
import com.evrelor.client.webservice.model.V2EvrelorTaskChatMess;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetailsChatLoader extends ContentProgressLoader<TaskDetailsChatLoader.TaskChatData> {

    private final static String LOG_TAG = TaskDetailsChatLoader.class.getSimpleName();

    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_CHAT_DISPLAY_NEED_REFRESH");
    }

    /**
     * Queried on every load for the chat id and for how the screen was opened, so a reload sees
     * whatever the fragment holds at that moment.
     */
    private final TaskDetailsChatFragment mTaskDetailsChatFragment;
    /**
     * Read from the activity's intent, with -1 when the extra is absent; used only in the branch
     * where no chat exists yet.
     */
    private final long mTaskId;

    public TaskDetailsChatLoader(TaskDetailsActivity taskDetailsActivity, TaskDetailsChatFragment taskDetailsChatFragment) {
        super(taskDetailsActivity.getApplicationContext(), sIntentFilter, taskDetailsActivity.findViewById(R.id.activity_progress));
        mTaskId = taskDetailsActivity.getIntent().getLongExtra("TaskDetailsActivity.task.id", -1);
        mTaskDetailsChatFragment = taskDetailsChatFragment;
    }


    /**
     * Result handed to the fragment. All flags start false and are set only by loadInBackground().
     */
    public static class TaskChatData {
        public V2EvrelorTask task;
        public V2EvrelorTaskChat chat;
        public List<V2EvrelorTaskChatMess> messages;
        public boolean isUserOwner = false;
        public boolean isChatHasPurpose = false;
        public boolean isChatPurposeIsAccepted = false;
        public boolean isOwnerHasBudget = false;
        public boolean isUserConnected = false;
        public boolean isFeedbackOnHelperIsDone = false;
        public boolean hasOtherUserResponse = false;

        @Override
        public String toString() {
            return "{"
                    +" isUserOwner:"+isUserOwner
                    +", isChatHasPurpose:"+isChatHasPurpose
                    +", isChatPurposeIsAccepted:"+isChatPurposeIsAccepted
                    +", isOwnerHasBudget:"+isOwnerHasBudget
                    +", isUserConnected:"+isUserConnected
                    +"}";
        }
    }

    @Override
    public TaskChatData loadInBackground() {
        // Posted before any work, so the indicator appears only if the load lasts past half a
        // second.
        showProgressView();
        TaskChatData taskChatData = null;
        try {
            long chatId = mTaskDetailsChatFragment.getChatId();
            Log.v(LOG_TAG, "Load Chat Data - chatId: " + chatId);

            EvrelorAccount userAccount = EvrelorAccountManager.get(getContext()).getAccount();

            taskChatData = new TaskChatData();
            taskChatData.messages = new ArrayList<>();
            taskChatData.isUserOwner = false;
            taskChatData.isUserConnected = (userAccount != null);
            // A chat id of -1 means the chat does not exist yet. A signed-out user also takes the
            // else branch, even when a real chat id is available.
            if (chatId != -1 && taskChatData.isUserConnected) {

                TaskChatResult taskChatResult = EvrelorGae.build(getContext())
                        .getSecureServer().taskChatData(chatId);
                taskChatData.task = taskChatResult.getTask();
                taskChatData.chat = taskChatResult.getChat();
                taskChatData.isFeedbackOnHelperIsDone = taskChatResult.getIsFeedbackOnHelperIsDone();
                taskChatData.isUserOwner = isUserTaskOwner(userAccount.userId, taskChatData.task);

                taskChatData.messages.addAll(taskChatResult.getMessages());
                V2EvrelorTaskChatMess.Type messType;
                // The loop walks the server's own list, so the synthetic head message inserted
                // later never affects the flags.
                for (V2EvrelorTaskChatMess chatMess : taskChatResult.getMessages()) {
                    // A missing type counts as a text message. An unknown type name makes valueOf
                    // throw, which the catch below turns into a null result.
                    messType = (chatMess.getType() != null) ? V2EvrelorTaskChatMess.Type.valueOf(chatMess.getType()) : V2EvrelorTaskChatMess.Type.TextMessage;
                    // Flags accumulate with OR, so a single matching message sets them;
                    // hasOtherUserResponse turns true as soon as any message has another author.
                    taskChatData.isChatHasPurpose |= (messType == V2EvrelorTaskChatMess.Type.MakePurpose);
                    taskChatData.isChatPurposeIsAccepted |= (messType == V2EvrelorTaskChatMess.Type.AcceptPurpose);
                    taskChatData.hasOtherUserResponse |= (chatMess.getAuthorId() != userAccount.userId);
                    // Message order decides the accepted flag. Accept then Cancel gives false,
                    // while Accept, Cancel, Accept gives true. A cancel leaves isChatHasPurpose
                    // untouched.
                    if (messType == V2EvrelorTaskChatMess.Type.CancelCurrentPurpose) {
                        taskChatData.isChatPurposeIsAccepted = false;
                    }
                }

                // When the signed-in owner created this chat, the head message describes the
                // helper from the result; otherwise it carries the task description. The null
                // check on the creator id comes first because unboxing a null would throw.
                if (taskChatData.isUserOwner
                        && taskChatData.chat.getCreateByUserId() != null
                        && userAccount.userId == taskChatData.chat.getCreateByUserId()) {
                    taskChatData.messages.add (0, getHelperDescriptionFirstMessage(taskChatResult.getHelper()));
                } else {
                    taskChatData.messages.add(0, getTaskDescriptionFirstMessage(taskChatData.task));
                }

                // Runs in its own AsyncTask, so a failure is only logged there and does not
                // discard the loaded data.
                new MarkAsReadAsyncTask(getContext()).execute(chatId);
            } else {
                Log.v(LOG_TAG, "Chat screen is opened as a creation step, chat doesnt exist yet.");

                taskChatData.task = EvrelorGae.build(getContext())
                        .getServer().taskDataRead(mTaskId).getTask();

                // When the screen was opened to contact a helper from the match list, that
                // helper's description heads the list.
                if (mTaskDetailsChatFragment.isOpenContactingHelperFromMatchList()) {
                    taskChatData.messages.add(0, getHelperDescriptionFirstMessage(mTaskDetailsChatFragment.getHelperDisplayResult()));
                } else {
                    taskChatData.messages.add(0, getTaskDescriptionFirstMessage(taskChatData.task));
                }

                // Short-circuits for a signed-out user, since userAccount is then null and reading
                // userId would throw.
                taskChatData.isUserOwner = (taskChatData.isUserConnected) && isUserTaskOwner(userAccount.userId, taskChatData.task);
            }

            // Shared by both branches. A budget means a non-null maximum price above zero, so 0 or
            // null gives false.
            taskChatData.isOwnerHasBudget = (taskChatData.task.getPriceRangeMax() != null
                        && taskChatData.task.getPriceRangeMax() > 0);

            hideProgressView();
        }
        catch (Exception e) {
            // Any exception, not only network errors, hides the progress view and yields null, and
            // the base class then forces a reload on the next start.
            Log.w(LOG_TAG, "Error when loading chat data.", e);
            hideProgressView();
            taskChatData = null;
        }

        return taskChatData;
    }

    private boolean isUserTaskOwner(long userId, V2EvrelorTask task) {
        return (((task != null) && (userId == task.getOwnerUserId())));
    }

    /**
     * Turns the task into a text message by the owner, dated at task creation and holding the task
     * description.
     */
    private V2EvrelorTaskChatMess getTaskDescriptionFirstMessage(V2EvrelorTask task) {
        final V2EvrelorTaskChatMess taskChatMess = new V2EvrelorTaskChatMess();
        taskChatMess.setType(V2EvrelorTaskChatMess.Type.TextMessage.name());
        taskChatMess.setAuthorId(task.getOwnerUserId());
        taskChatMess.setAuthorShortName(task.getOwnerShortName());
        taskChatMess.setIsLastPurpose(false);
        taskChatMess.setMessage(task.getDescription());
        taskChatMess.setPostDate(task.getCreationDate());
        return taskChatMess;
    }

    private V2EvrelorTaskChatMess getHelperDescriptionFirstMessage(HelperDisplayResult helper) {
        final V2EvrelorTaskChatMess taskChatMess = new V2EvrelorTaskChatMess();
        taskChatMess.setType(V2EvrelorTaskChatMess.Type.TextMessage.name());
        taskChatMess.setAuthorId(helper.getUserId());
        taskChatMess.setAuthorShortName(helper.getUserShortName());
        taskChatMess.setIsLastPurpose(false);
        // A null or empty description falls back to the default helper-match text resource.
        if (!TextUtils.isEmpty(helper.getUserDescription())) {
            taskChatMess.setMessage(helper.getUserDescription());
        } else {
            String message = getContext().getString(R.string.task_helper_match_default_description);
            taskChatMess.setMessage(message);
        }
        // Dated at the helper's last connection, read as epoch milliseconds.
        taskChatMess.setPostDate(new Date(helper.getLastConnectTimeMs()));
        return taskChatMess;
    }

    /**
     * Static, so it holds only the context it is given and no reference to the loader.
     */
    private static class MarkAsReadAsyncTask extends AsyncTask<Long, Void, Void> {

        private final Context mContext;

        public MarkAsReadAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Long... params) {
            try {
                EvrelorGae.build(mContext).getSecureServer().taskChatMarkAsRead(params[0]);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when marking chat as read.", e);
            }
            return null;
        }
    }
}

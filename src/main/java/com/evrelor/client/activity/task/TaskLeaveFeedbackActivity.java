/*
 * Lets the user rate and comment on the handler of a finished task passed in through the static
 * taskDto. onCreate fills the header from the task, and the send button validates the trimmed
 * comment. It then builds the static feedback with the task id, handler id, owner id, rounded
 * rating and comment, and launches FeedbackSubmitTask. Confirming dialog 581 returns RESULT_OK and
 * closes the screen, while back returns RESULT_CANCELED, and both the send button and back only
 * act when isClickAllowed() is true.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.component.UserAvatarView;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.object.EvrelorTaskFeedback;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.android.utils.StringUtils;
import com.evrelor.client.util.NameFormatter;
import com.priretec.fwk.activity.base.BaseAsyncActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TaskLeaveFeedbackActivity extends BaseAsyncActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Filled by start rather than by intent extras, so start must run before this activity is
     * created. A static is reset when the process restarts, which leaves the screen empty and
     * sending a no-op.
     */
    private static EvrelorTaskDTO taskDto = null;
    /**
     * Package-private and static, so FeedbackSubmitTask in this package can reach the feedback
     * built by submitFeedback; each send replaces it.
     */
    static EvrelorTaskFeedback feedback = null;

    /**
     * Stores the task in the static before launching with request code 580, so the task is already
     * in place when onCreate runs.
     */
    public static void start(Activity parent, EvrelorTaskDTO pTaskDto){
        Intent myIntent = new Intent(parent.getApplicationContext(), TaskLeaveFeedbackActivity.class);
        taskDto = pTaskDto;
        parent.startActivityForResult(myIntent, 580);
    }

    /**
     * Fills the header only when a handler is present. The date shows the "as soon as possible"
     * label or the formatted date in lower case, and the avatar is bound before updateViews
     * redraws it.
     */
    private void bindTaskDetails(){
       if (taskDto != null && taskDto.getUserHandler() != null){
           String userFullName = NameFormatter.format(taskDto.getUserHandler().getFirstName(), taskDto.getUserHandler().getLastName());
           ((TextView)findViewById(R.id.task_leave_feedback_title)).setText(getString(R.string.task_leave_feedback_title_label, userFullName));
           ((TextView)findViewById(R.id.task_leave_feedback_user_name_text_view)).setText(userFullName);
           DateFormat formater = new SimpleDateFormat(this.getResources().getString(R.string.evrelor_date_pattern_leave_feedback));
           ((TextView)findViewById(R.id.task_leave_feedback_date_text_view)).setText(taskDto.getTimeExecAsap() ? getString(R.string.task_details_exec_asap_label) : formater.format(taskDto.getTimeExecDate()).toLowerCase());

           ((UserAvatarView)findViewById(R.id.task_leave_feedback_avatar_view)).setAvatarData(taskDto.getUserHandler().getId(), taskDto.getUserHandler().getFeedbackCount(), taskDto.getUserHandler().getFeedbackAvgNote());
           ((UserAvatarView)findViewById(R.id.task_leave_feedback_avatar_view)).updateViews(TaskLeaveFeedbackActivity.this);

           String cat = CategoryProvider.getInstance(this).getCategoryName(taskDto.getCategoryId());
           ((TextView)findViewById(R.id.task_leave_feedback_category_text_view)).setText(cat);

       }
    }

    /**
     * A comment that fails isChatMessageValid shows error dialog -1, which no handler here reacts
     * to. A valid comment with a null taskDto does nothing.
     */
    private void submitFeedback(){
        String comment = ((EditText)findViewById(R.id.task_leave_feedback_message_edit_text)).getText().toString().trim();

        if (StringUtils.isChatMessageValid(comment)){

            if (taskDto != null){
                showLoading();
                feedback = new EvrelorTaskFeedback();
                feedback.setTaskId(taskDto.getId());
                feedback.setUserHandlerId(taskDto.getUserHandlerId());
                feedback.setUserOwnerId(taskDto.getUserOwnerId());
                // The rating bar gives a float and Math.round turns it into a whole note: 3.5
                // becomes 4 and 2.4 becomes 2.
                feedback.setNote(Math.round(((RatingBar)findViewById(R.id.task_leave_feedback_rating_bar)).getRating()));
                feedback.setComment(comment);

                // The async task takes this activity twice, as context and as its second argument,
                // plus the spinner drawable. showLoading() has already run so the screen shows it
                // is busy.
                FeedbackSubmitTask feedbackTask = new FeedbackSubmitTask(this, this, R.drawable.ic_spinner_evrelor);
                feedbackTask.launch();
            }
        }else{
            showDialog(Integer.valueOf(-1), R.string.common_label_error, R.string.common_label_moderation_message, new int[]{R.string.common_label_ok});
        }
    }
    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    /**
     * Only dialog 581 closes the screen, with RESULT_OK, so the caller of request 580 knows the
     * feedback went through.
     */
    @Override
    protected void onDialogConfirmed(int dialogId) {
        switch (dialogId){
            case 581:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onActionBarItemSelected(Integer itemId) {
        switch (itemId.intValue()){
            case R.id.action_bar_help:
                TutorialActivity.start(this, 5);
                break;
        }
    }

    @Override
    public void onActionBarMenuClosed() {

    }

    /**
     * Ignored while isClickAllowed() is false, so the user cannot leave in the middle of a send;
     * otherwise the caller receives RESULT_CANCELED.
     */
    public void onBackPressed(){
        if (isClickAllowed()){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public void onClick(View view){
        if (isClickAllowed()){
            switch (view.getId()){
                case R.id.task_leave_feedback_send_button:
                    submitFeedback();
                    break;
            }
        }
    }

    /**
     * The action bar is set up before bindTaskDetails, and the send button's listener is set
     * before the fields are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_task_leave_feedback);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.task_leave_feedback_action_bar));
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setListener(this);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setLogoVisible(false);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setBackVisible(true);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setTitle(this.getResources().getString(R.string.task_leave_feedback_action_bar_label));
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().addAction(Integer.valueOf(R.id.action_bar_help), Integer.valueOf(R.drawable.ic_ab_help), "help");
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().refresh();

        findViewById(R.id.task_leave_feedback_send_button).setOnClickListener(this);

        bindTaskDetails();
    }


}

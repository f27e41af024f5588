/*
 * Sends the feedback held in TaskLeaveFeedbackActivity.feedback to the feedback-create service
 * and, once the call returns, shows the thanks dialog with id 581 on the feedback screen.
 */
package com.evrelor.client.activity.task;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.taskFeedback.IEvrelorTaskFeedbackCreate;
import com.evrelor.client.reslet.object.EvrelorTaskFeedback;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Sends the owner's rating and comment on the helper, then thanks the owner (dialog 581).
 */
public class FeedbackSubmitTask extends BackgroundTask<EvrelorTaskFeedback> {

    /**
     * Kept typed as the feedback screen so that showDialog can be called on it without a cast.
     */
    private TaskLeaveFeedbackActivity screen;

    public FeedbackSubmitTask(TaskLeaveFeedbackActivity owner, TaskLeaveFeedbackActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        screen = owner;
    }

    @Override
    protected EvrelorTaskFeedback doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorTaskFeedbackCreate.class)).wrap(IEvrelorTaskFeedbackCreate.class)
                .create(TaskLeaveFeedbackActivity.feedback);
    }

    @Override
    protected void onSuccess(EvrelorTaskFeedback result) {
        // The returned feedback is not read here; reaching this point is enough to thank the
        // owner.
        screen.showDialog(581, R.string.common_label_information, R.string.task_leave_feedback_dialog_thanks, new int[]{R.string.common_label_ok});
    }
}

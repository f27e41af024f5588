/*
 * Builds a proposal in the constructor from the task id, the user's id, the chosen price and the
 * trimmed message field, then sends it to the proposal-create service. The proposal the server
 * returns is stored in TaskMakePropActivity.taskProp before the success screen opens for the same
 * task.
 */
package com.evrelor.client.activity.task;

import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCreate;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Sends the helper's proposal (price and message) for the task, then shows the "sent" screen.
 */
public class SpinnerTask extends BackgroundTask<EvrelorTaskProp> {

    private final EvrelorTaskProp prop = new EvrelorTaskProp();

    /**
     * Every field is read here, at construction, so the request carries the price and message on
     * screen at that moment; later edits do not reach it.
     */
    public SpinnerTask(TaskMakePropActivity owner, TaskMakePropActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        prop.setTaskId(TaskMakePropActivity.task.getId());
        prop.setUserHandlerId(TaskMakePropActivity.user.getId());
        prop.setPrice(TaskMakePropActivity.price);
        prop.setComment(((TextView) owner.findViewById(R.id.task_make_prop_message_edit_text)).getText().toString().trim());
    }

    @Override
    protected EvrelorTaskProp doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorTaskPropCreate.class)).wrap(IEvrelorTaskPropCreate.class).create(prop);
    }

    @Override
    protected void onSuccess(EvrelorTaskProp result) {
        TaskMakePropActivity.taskProp = result;
        TaskMakePropSuccessActivity.launch(activity, TaskMakePropActivity.task);
    }
}

package com.evrelor.client.activity.task;

import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropAccept;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskPropDTO;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Accepts a proposal (keeping the other helpers or not); its helper becomes the task's handler and
 * the contact screen opens.
 */
public class TaskSelectPropTask extends BackgroundTask<EvrelorUser> {

    private final EvrelorTaskPropDTO prop;
    private final boolean keepOther;

    public TaskSelectPropTask(TaskListPropActivity owner, TaskListPropActivity host, int spinnerRes, EvrelorTaskPropDTO prop, boolean keepOther) {
        super(owner, spinnerRes);
        this.prop = prop;
        this.keepOther = keepOther;
    }

    @Override
    protected EvrelorUser doInBackground() throws Exception {
        Boolean accepted = new ClientResource(UrlBuilder.build(IEvrelorTaskPropAccept.class)).wrap(IEvrelorTaskPropAccept.class)
                .accept(new EvrelorTaskAcceptPropDTO(prop.getId(), keepOther));
        return Boolean.TRUE.equals(accepted)
                ? new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class).getById(prop.getUserHandlerId())
                : null;
    }

    @Override
    protected void onSuccess(EvrelorUser handler) {
        if (handler != null) {
            prop.setAccepted(true);
            TaskListPropActivity.taskDto.setUserHandlerId(handler.getId());
            TaskListPropActivity.taskDto.setUserHandler(handler);
            TaskListPropActivity.taskDto.setStatusId(2);
            TaskUserContactActivity.startAsHandler(activity, TaskListPropActivity.taskDto);
        }
    }
}

/*
 * Sends an EvrelorTaskFeedback by HTTP PUT to create it and receives an EvrelorTaskFeedback in
 * reply.
 */
package com.evrelor.client.reslet.controller.evrelor.taskFeedback;

import com.evrelor.client.reslet.object.EvrelorTaskFeedback;

import org.restlet.resource.Put;

public interface IEvrelorTaskFeedbackCreate {

    @Put
    public EvrelorTaskFeedback create(EvrelorTaskFeedback feedback);

}

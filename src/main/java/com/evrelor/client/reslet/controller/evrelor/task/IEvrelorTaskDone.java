/*
 * Sends a task id by HTTP PUT through done and receives an EvrelorTask in reply.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import com.evrelor.client.reslet.object.EvrelorTask;

import org.restlet.resource.Put;

public interface IEvrelorTaskDone {

    @Put
    public EvrelorTask done(Long id);

}

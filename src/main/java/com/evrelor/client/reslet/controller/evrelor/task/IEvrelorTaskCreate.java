/*
 * Sends an EvrelorTask by HTTP PUT through create and receives an EvrelorTask in reply.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import com.evrelor.client.reslet.object.EvrelorTask;

import org.restlet.resource.Put;

public interface IEvrelorTaskCreate {

    @Put
    public EvrelorTask create(EvrelorTask task);

}

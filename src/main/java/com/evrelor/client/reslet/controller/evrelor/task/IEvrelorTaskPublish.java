/*
 * Sends a task id by HTTP PUT through publish. The method is void, so nothing is returned.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import org.restlet.resource.Put;

public interface IEvrelorTaskPublish {

    @Put
    public void publish(Long id);

}

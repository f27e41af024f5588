/*
 * Sends a task id by HTTP PUT to cancel it and gets a Boolean back.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import org.restlet.resource.Put;

public interface IEvrelorTaskCancel {

    @Put
    public Boolean cancel(Long id);

}

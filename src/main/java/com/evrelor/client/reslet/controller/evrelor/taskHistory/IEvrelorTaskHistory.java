/*
 * Sends an id by HTTP PUT through remove and gets a Boolean result back.
 */
package com.evrelor.client.reslet.controller.evrelor.taskHistory;

import org.restlet.resource.Put;

public interface IEvrelorTaskHistory {

    @Put
    public Boolean remove(Long id);

}

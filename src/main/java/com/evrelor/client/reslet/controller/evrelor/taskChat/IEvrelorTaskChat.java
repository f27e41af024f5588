/*
 * Fetches an EvrelorTaskChat by id, with the id sent as the body of an HTTP PUT.
 */
package com.evrelor.client.reslet.controller.evrelor.taskChat;

import com.evrelor.client.reslet.object.EvrelorTaskChat;

import org.restlet.resource.Put;

public interface IEvrelorTaskChat {

    @Put
    public EvrelorTaskChat getById(Long id);

}

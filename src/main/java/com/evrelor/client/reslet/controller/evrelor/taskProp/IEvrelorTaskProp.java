/*
 * Fetches an EvrelorTaskProp by id, with the id sent as the body of an HTTP PUT.
 */
package com.evrelor.client.reslet.controller.evrelor.taskProp;

import com.evrelor.client.reslet.object.EvrelorTaskProp;

import org.restlet.resource.Put;

public interface IEvrelorTaskProp {

    @Put
    public EvrelorTaskProp getById(Long id);

}

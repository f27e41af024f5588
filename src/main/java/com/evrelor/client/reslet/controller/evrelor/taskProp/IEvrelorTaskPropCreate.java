/*
 * Sends an EvrelorTaskProp by HTTP PUT through create and receives an EvrelorTaskProp in response.
 */
package com.evrelor.client.reslet.controller.evrelor.taskProp;

import com.evrelor.client.reslet.object.EvrelorTaskProp;

import org.restlet.resource.Put;

public interface IEvrelorTaskPropCreate {

    @Put
    public EvrelorTaskProp create(EvrelorTaskProp prop);

}

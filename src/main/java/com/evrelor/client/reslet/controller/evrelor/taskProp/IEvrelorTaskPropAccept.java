/*
 * Sends an EvrelorTaskAcceptPropDTO by HTTP PUT through accept and reads back a Boolean result.
 */
package com.evrelor.client.reslet.controller.evrelor.taskProp;

import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;

import org.restlet.resource.Put;

public interface IEvrelorTaskPropAccept {

    @Put
    public Boolean accept(EvrelorTaskAcceptPropDTO dto);

}

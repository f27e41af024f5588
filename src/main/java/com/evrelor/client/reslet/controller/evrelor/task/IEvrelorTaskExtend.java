/*
 * Sends an EvrelorTaskExtendDTO by HTTP PUT through extend. The method is void, so no response
 * body is read.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import com.evrelor.client.reslet.dto.EvrelorTaskExtendDTO;

import org.restlet.resource.Put;

public interface IEvrelorTaskExtend {

    @Put
    public void extend(EvrelorTaskExtendDTO request);

}

/*
 * Sends an EvrelorTaskCancelPropDTO by HTTP PUT through cancel. The method is void, so no result
 * is read.
 */
package com.evrelor.client.reslet.controller.evrelor.taskProp;

import com.evrelor.client.reslet.dto.EvrelorTaskCancelPropDTO;

import org.restlet.resource.Put;

public interface IEvrelorTaskPropCancel {

    @Put
    public void cancel(EvrelorTaskCancelPropDTO dto);

}

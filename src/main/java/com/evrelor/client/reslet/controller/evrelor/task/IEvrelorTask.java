/*
 * Fetches an EvrelorTaskDTO by id, with the id sent as the body of an HTTP PUT.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import com.evrelor.client.reslet.dto.EvrelorTaskDTO;

import org.restlet.resource.Put;

public interface IEvrelorTask {

    @Put
    public EvrelorTaskDTO getById(Long id);

}

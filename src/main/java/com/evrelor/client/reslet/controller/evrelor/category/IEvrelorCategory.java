/*
 * Restlet proxy contract: an HTTP GET on the resource returns the categories wrapped in a
 * ContainerDTO.
 */
package com.evrelor.client.reslet.controller.evrelor.category;

import com.evrelor.client.reslet.dto.ContainerDTO;

import org.restlet.resource.Get;

public interface IEvrelorCategory {

    @Get
    public ContainerDTO getAll();

}

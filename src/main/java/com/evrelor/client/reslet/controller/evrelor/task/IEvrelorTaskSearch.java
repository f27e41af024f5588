/*
 * Sends an EvrelorTaskFilterDTO as the body of an HTTP POST and receives the search results
 * wrapped in a ContainerDTO.
 */
package com.evrelor.client.reslet.controller.evrelor.task;

import com.evrelor.client.reslet.dto.ContainerDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;

import org.restlet.resource.Post;

public interface IEvrelorTaskSearch {

    @Post
    public ContainerDTO getSearchResult(EvrelorTaskFilterDTO filter);

}

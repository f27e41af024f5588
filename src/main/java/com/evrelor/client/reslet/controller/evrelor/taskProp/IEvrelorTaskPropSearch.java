/*
 * Sends a task id as the body of an HTTP POST and receives the results wrapped in a ContainerDTO.
 */
package com.evrelor.client.reslet.controller.evrelor.taskProp;

import com.evrelor.client.reslet.dto.ContainerDTO;

import org.restlet.resource.Post;

public interface IEvrelorTaskPropSearch {

    @Post
    public ContainerDTO getByTaskId(Long id);

}

/*
 * Sends an EvrelorTaskFeedbackFilterDTO by HTTP PUT and receives the matching user feedback
 * wrapped in a ContainerDTO.
 */
package com.evrelor.client.reslet.controller.evrelor.taskFeedback;

import com.evrelor.client.reslet.dto.ContainerDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskFeedbackFilterDTO;

import org.restlet.resource.Put;

public interface IEvrelorTaskFeedbackUser {

    @Put
    public ContainerDTO getUserFeedback(EvrelorTaskFeedbackFilterDTO dto);

}

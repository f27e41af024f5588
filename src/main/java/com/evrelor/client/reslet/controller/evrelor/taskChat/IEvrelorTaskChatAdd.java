/*
 * Sends an EvrelorTaskChatAddDTO by HTTP PUT through add and gets back a primitive boolean.
 */
package com.evrelor.client.reslet.controller.evrelor.taskChat;

import com.evrelor.client.reslet.dto.EvrelorTaskChatAddDTO;

import org.restlet.resource.Put;

public interface IEvrelorTaskChatAdd {

    @Put
    public boolean add(EvrelorTaskChatAddDTO chat);

}

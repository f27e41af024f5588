/*
 * Restlet contract that sends a mail address by HTTP PUT and gets a Boolean result back.
 */
package com.evrelor.client.reslet.controller.evrelor.checkContact;

import org.restlet.resource.Put;

public interface IEvrelorSendMail {

    @Put
    public Boolean sendMail(String mail);

}

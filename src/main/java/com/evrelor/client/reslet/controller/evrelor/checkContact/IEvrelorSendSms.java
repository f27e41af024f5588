/*
 * Restlet contract that sends a phone number by HTTP PUT and gets a Boolean result back.
 */
package com.evrelor.client.reslet.controller.evrelor.checkContact;

import org.restlet.resource.Put;

public interface IEvrelorSendSms {

    @Put
    public Boolean sendSms(String phone);

}

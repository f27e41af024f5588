/*
 * Restlet contract that sends a phone verification code by HTTP PUT and gets a Boolean result.
 */
package com.evrelor.client.reslet.controller.evrelor.checkContact;

import org.restlet.resource.Put;

public interface IEvrelorCheckPhoneCode {

    @Put
    public Boolean checkCode(final String code);

}

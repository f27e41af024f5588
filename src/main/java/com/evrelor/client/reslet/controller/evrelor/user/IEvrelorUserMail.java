/*
 * Restlet contract binding getMailAddress to HTTP PUT: a user id in, a String out.
 */
package com.evrelor.client.reslet.controller.evrelor.user;

import org.restlet.resource.Put;

public interface IEvrelorUserMail {
  @Put
  public String getMailAddress(Long userId);
}

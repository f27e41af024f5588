/*
 * Restlet contract binding userLogin to HTTP PUT: a login String in, a Boolean out.
 */
package com.evrelor.client.reslet.controller.security;

import org.restlet.resource.Put;

public interface ISecurityCheck {
  @Put
  public Boolean userLogin(String login);
}

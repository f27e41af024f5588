/*
 * Restlet contract binding reinitPassword to HTTP PUT: a login String in, a Boolean out.
 */
package com.evrelor.client.reslet.controller.security;

import org.restlet.resource.Put;

public interface ISecurityReinitPassword {
  @Put
  public Boolean reinitPassword(String login);
}

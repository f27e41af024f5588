/*
 * Restlet contract binding change to HTTP PUT: a password String in, a Boolean out.
 */
package com.evrelor.client.reslet.controller.security;

import org.restlet.resource.Put;

public interface ISecurityChangePassword {
  @Put
  public Boolean change(String password);
}

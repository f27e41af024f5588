/*
 * Restlet contract binding login to HTTP PUT: the framework LoginPwd in, a Long out.
 */
package com.evrelor.client.reslet.controller.security;

import com.priretec.fwk.server.security.model.model.LoginPwd;

import org.restlet.resource.Put;

public interface ISecurityLogin {
  @Put
  public Long login(LoginPwd loginPwd);
}

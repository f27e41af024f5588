/*
 * Restlet contract binding addNewUserLoginPwd to HTTP PUT; it takes the framework LoginPwd type
 * but returns this client's own LoginPwd class.
 */
package com.evrelor.client.reslet.controller.security;

import com.evrelor.client.reslet.object.LoginPwd;

import org.restlet.resource.Put;

public interface ISecurityAddUser {
  @Put
  public LoginPwd addNewUserLoginPwd(com.priretec.fwk.server.security.model.model.LoginPwd loginPwd);
}

/*
 * Restlet contract binding update to HTTP PUT: an EvrelorUser in, a Boolean result out.
 */
package com.evrelor.client.reslet.controller.evrelor.user;

import com.evrelor.client.reslet.object.EvrelorUser;

import org.restlet.resource.Put;

public interface IEvrelorUserUpdate {
  @Put
  public Boolean update(EvrelorUser user);
}

/*
 * Restlet contract binding create to HTTP PUT: an EvrelorUser goes in and an EvrelorUser comes
 * back.
 */
package com.evrelor.client.reslet.controller.evrelor.user;

import com.evrelor.client.reslet.object.EvrelorUser;

import org.restlet.resource.Put;

public interface IEvrelorUserCreate {
  @Put
  public EvrelorUser create(EvrelorUser user);
}

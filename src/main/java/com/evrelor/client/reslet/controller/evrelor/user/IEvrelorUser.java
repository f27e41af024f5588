/*
 * Restlet contract binding getById to HTTP PUT: a user id in, an EvrelorUser out.
 */
package com.evrelor.client.reslet.controller.evrelor.user;

import com.evrelor.client.reslet.object.EvrelorUser;

import org.restlet.resource.Put;

public interface IEvrelorUser {
  @Put
  public EvrelorUser getById(Long userId);
}

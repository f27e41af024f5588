/*
 * Restlet contract binding getById to HTTP PUT: a user id in, an EvrelorUserStatus out.
 */
package com.evrelor.client.reslet.controller.evrelor.userStatus;

import com.evrelor.client.reslet.object.EvrelorUserStatus;

import org.restlet.resource.Put;

public interface IEvrelorUserStatus {
  @Put
  public EvrelorUserStatus getById(Long userId);
}

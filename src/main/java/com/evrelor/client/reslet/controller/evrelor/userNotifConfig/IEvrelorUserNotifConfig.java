/*
 * Restlet contract binding getById to HTTP PUT: a user id in, an EvrelorUserNotifConfig out.
 */
package com.evrelor.client.reslet.controller.evrelor.userNotifConfig;

import com.evrelor.client.reslet.object.EvrelorUserNotifConfig;

import org.restlet.resource.Put;

public interface IEvrelorUserNotifConfig {
  @Put
  public EvrelorUserNotifConfig getById(Long userId);
}

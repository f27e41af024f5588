/*
 * Restlet contract binding update to HTTP PUT: an EvrelorUserNotifConfig goes in and a Boolean
 * result comes back.
 */
package com.evrelor.client.reslet.controller.evrelor.userNotifConfig;

import com.evrelor.client.reslet.object.EvrelorUserNotifConfig;

import org.restlet.resource.Put;

public interface IEvrelorUserNotifConfigUpdate {
  @Put
  public Boolean update(EvrelorUserNotifConfig userConfig);
}

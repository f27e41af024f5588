/*
 * Restlet contract binding getNeedFeedback to HTTP PUT: a user id in, a Boolean out.
 */
package com.evrelor.client.reslet.controller.evrelor.user;

import org.restlet.resource.Put;

public interface IEvrelorUserNeedFeedback {
  @Put
  public Boolean getNeedFeedback(Long userId);
}

/*
 * Restlet contract binding get to HTTP POST rather than PUT: a user id in, a ContainerDTO out.
 */
package com.evrelor.client.reslet.controller.notification;

import com.evrelor.client.reslet.dto.ContainerDTO;

import org.restlet.resource.Post;

public interface INotificationPull {
  @Post
  public ContainerDTO get(Long userId);
}

/*
 * Carries a task proposition id and a message String through plain getters and setters.
 */
package com.evrelor.client.reslet.dto;

public class EvrelorTaskCancelPropDTO {

  private long   evrelorTaskPropId;
  /**
   * Starts as an empty String with the no-argument constructor; the two-argument constructor and
   * the setter store whatever they are given, null included.
   */
  private String message = "";

  public EvrelorTaskCancelPropDTO() {

  }

  public EvrelorTaskCancelPropDTO(long evrelorTaskPropId, String message) {
    this.evrelorTaskPropId = evrelorTaskPropId;
    this.message = message;

  }

  public long getEvrelorTaskPropId() {
    return this.evrelorTaskPropId;
  }

  public String getMessage() {
    return this.message;
  }

  public void setEvrelorTaskPropId(long evrelorTaskPropId) {
    this.evrelorTaskPropId = evrelorTaskPropId;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}

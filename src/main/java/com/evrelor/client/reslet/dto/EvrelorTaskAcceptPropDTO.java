/*
 * Carries a task proposition id together with a keepOtherHandler flag, read and written through
 * plain getters and setters.
 */
package com.evrelor.client.reslet.dto;

public class EvrelorTaskAcceptPropDTO {
  private long    evrelorTaskPropId;
  /**
   * Starts true, so an object made with the no-argument constructor keeps it true until the setter
   * says otherwise.
   */
  private boolean keepOtherHandler = true;

  public EvrelorTaskAcceptPropDTO() {

  }
  
  public EvrelorTaskAcceptPropDTO(long evrelorTaskPropId, boolean keepOtherHandler) {
    this.evrelorTaskPropId = evrelorTaskPropId;
    this.keepOtherHandler = keepOtherHandler;
  }

  public long getEvrelorTaskPropId() {
    return this.evrelorTaskPropId;
  }

  public boolean isKeepOtherHandler() {
    return this.keepOtherHandler;
  }

  public void setEvrelorTaskPropId(long evrelorTaskPropId) {
    this.evrelorTaskPropId = evrelorTaskPropId;
  }

  public void setKeepOtherHandler(boolean keepOtherHandler) {
    this.keepOtherHandler = keepOtherHandler;
  }
}

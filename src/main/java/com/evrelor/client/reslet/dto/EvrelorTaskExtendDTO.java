/*
 * Carries a task id and a day count nbrDay through plain getters and setters.
 */
package com.evrelor.client.reslet.dto;

public class EvrelorTaskExtendDTO {
  private long    evrelorTaskId;
  /**
   * Zero with the no-argument constructor; no range check is made anywhere, so a negative count is
   * stored as given.
   */
  private int nbrDay = 0;

  public EvrelorTaskExtendDTO() {

  }
  public EvrelorTaskExtendDTO(long evrelorTaskId, int nbrDay) {
    this.evrelorTaskId = evrelorTaskId;
    this.nbrDay = nbrDay;
  }

  public long getEvrelorTaskId() {
    return this.evrelorTaskId;
  }

  public int getNbrDay() {
    return this.nbrDay;
  }

  public void setEvrelorTaskId(long evrelorTaskId) {
    this.evrelorTaskId = evrelorTaskId;
  }

  public void setNbrDay(int nbrDay) {
    this.nbrDay = nbrDay;
  }
}

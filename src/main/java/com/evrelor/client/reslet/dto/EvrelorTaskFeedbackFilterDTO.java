/*
 * Holds the user id and paging window of a feedback request; offset and limit start at 0 rather
 * than null, so an unset page carries zeros.
 */
package com.evrelor.client.reslet.dto;

/**
 * One page of the feedback received by a user.
 */
public class EvrelorTaskFeedbackFilterDTO {
  private Long    userId;
  private Integer offset = 0;
  private Integer limit  = 0;

  public Long getUserId() {
    return this.userId;
  }

  public Integer getOffset() {
    return this.offset;
  }

  public Integer getLimit() {
    return this.limit;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setLimit(Integer limit) {
    this.limit = limit;
  }
}

/*
 * Extends EvrelorTaskProp with user first and last names plus a feedback average note and count,
 * and can be built from a plain EvrelorTaskProp by copying its fields through the inherited
 * setters.
 */
package com.evrelor.client.reslet.dto;

import com.evrelor.client.reslet.object.EvrelorTaskProp;

import org.codehaus.jackson.annotate.JsonIgnore;

public class EvrelorTaskPropDTO extends EvrelorTaskProp {

  @JsonIgnore
  private String  userFirstName;
  @JsonIgnore
  private String  userLastName;

  @JsonIgnore
  private Float   userFeedbackAvgNote;
  @JsonIgnore
  private Integer userFeedbackCount;

  public EvrelorTaskPropDTO() {

  }

  /**
   * Copies id, task, handler, price, comment, accepted, cancel and date fields from prop; the four
   * extra fields stay null, and a null prop throws NullPointerException.
   */
  public EvrelorTaskPropDTO(EvrelorTaskProp prop) {
    this.setId(prop.getId());
    this.setTaskId(prop.getTaskId());
    this.setUserHandlerId(prop.getUserHandlerId());

    this.setPrice(prop.getPrice());
    this.setComment(prop.getComment());

    this.setAccepted(prop.getAccepted());

    this.setCancel(prop.getCancel());
    this.setCancelComment(prop.getCancelComment());

    this.setCreationDate(prop.getCreationDate());
    this.setUpdateDate(prop.getUpdateDate());
  }

  public Float getUserFeedbackAvgNote() {
    return this.userFeedbackAvgNote;
  }

  public Integer getUserFeedbackCount() {
    return this.userFeedbackCount;
  }

  public String getUserFirstName() {
    return this.userFirstName;
  }

  public String getUserLastName() {
    return this.userLastName;
  }

  public void setUserFeedbackAvgNote(Float userFeedbackAvgNote) {
    this.userFeedbackAvgNote = userFeedbackAvgNote;
  }

  public void setUserFeedbackCount(Integer userFeedbackCount) {
    this.userFeedbackCount = userFeedbackCount;
  }

  public void setUserFirstName(String userFirstName) {
    this.userFirstName = userFirstName;
  }

  public void setUserLastName(String userLastName) {
    this.userLastName = userLastName;
  }
}

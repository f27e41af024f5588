/*
 * Extends EvrelorTaskFeedback with author first and last names, and offers a static factory that
 * builds one from a String-keyed map of values. The copy constructor copies the base feedback
 * fields from another instance through the inherited setters.
 */
package com.evrelor.client.reslet.dto;

import com.evrelor.client.util.LongConverter;
import com.evrelor.client.reslet.object.EvrelorTaskFeedback;

import java.util.Date;
import java.util.LinkedHashMap;

public class EvrelorTaskFeedbackDTO extends EvrelorTaskFeedback {

  /**
   * Reads only id, owner id, author names, note, comment and creation date; a null map yields a
   * new DTO with none of them set.
   */
  public static EvrelorTaskFeedbackDTO getEvrelorTaskFeedbackForListDisplay(LinkedHashMap<String, Object> MapTaskFB) {
    EvrelorTaskFeedbackDTO evrelorTaskFeedback = new EvrelorTaskFeedbackDTO();
    if (MapTaskFB != null) {
      evrelorTaskFeedback.setId(LongConverter.toLong(MapTaskFB.get("id")));
      evrelorTaskFeedback.setUserOwnerId(LongConverter.toLong(MapTaskFB.get("userOwnerId")));
      // Plain casts: a value of another type under these keys throws ClassCastException, while a
      // missing key just gives null.
      evrelorTaskFeedback.setAuthorFirstName((String) MapTaskFB.get("authorFirstName"));
      evrelorTaskFeedback.setAuthorLastName((String) MapTaskFB.get("authorLastName"));
      evrelorTaskFeedback.setNote((Integer) MapTaskFB.get("note"));
      evrelorTaskFeedback.setComment((String) MapTaskFB.get("comment"));
      // The value is read as milliseconds since the epoch, so 1000 gives one second past it; if
      // LongConverter.toLong returns null, longValue() throws NullPointerException.
      evrelorTaskFeedback.setCreationDate(new Date(LongConverter.toLong(MapTaskFB.get("creationDate")).longValue()));
    }
    return evrelorTaskFeedback;
  }
  private String authorFirstName;
  private String authorLastName;

  public EvrelorTaskFeedbackDTO() {

  }

  public EvrelorTaskFeedbackDTO(EvrelorTaskFeedbackDTO evrelorTaskFeedback) {
    super();
    this.setId(evrelorTaskFeedback.getId());
    this.setTaskId(evrelorTaskFeedback.getTaskId());
    this.setUserHandlerId(evrelorTaskFeedback.getUserHandlerId());
    this.setUserOwnerId(evrelorTaskFeedback.getUserOwnerId());
    this.setNote(evrelorTaskFeedback.getNote());
    this.setComment(evrelorTaskFeedback.getComment());
    this.setActived(evrelorTaskFeedback.getActived());
    this.setCreationDate(evrelorTaskFeedback.getCreationDate());

  }

  public String getAuthorFirstName() {
    return this.authorFirstName;
  }

  public String getAuthorLastName() {
    return this.authorLastName;
  }

  public void setAuthorFirstName(String authorFirstName) {
    this.authorFirstName = authorFirstName;
  }

  public void setAuthorLastName(String authorLastName) {
    this.authorLastName = authorLastName;
  }
}

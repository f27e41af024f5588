/*
 * Extends EvrelorTask with the owner and handler EvrelorUser objects, a list of EvrelorTaskPropDTO
 * propositions and an EvrelorTaskFeedback, so a single object can carry a task together with its
 * related records. The copy constructor turns a plain EvrelorTask into this type by calling each
 * base setter with the matching getter's value; the four extra references are set separately
 * through their own setters.
 */
package com.evrelor.client.reslet.dto;

import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorTaskFeedback;
import com.evrelor.client.reslet.object.EvrelorUser;

import java.util.List;

public class EvrelorTaskDTO extends EvrelorTask {

  /**
   * Full user objects held beside the ids inherited from EvrelorTask; nothing in this class keeps
   * the two in step, so userOwner can disagree with getUserOwnerId().
   */
  private EvrelorUser                  userOwner;
  private EvrelorUser                  userHandler;
  /**
   * The setter stores the caller's list reference and the getter hands that same reference back,
   * so changes made to the list show up in this DTO.
   */
  private List<EvrelorTaskPropDTO>     taskPropositions;
  private EvrelorTaskFeedback taskFeedback;

  public EvrelorTaskDTO() {

  }

  /**
   * Copies every base field from task, so a field added to EvrelorTask must be copied here too.
   * The four extra references stay null.
   */
  public EvrelorTaskDTO(EvrelorTask task) {
    // Builds an empty base first; a null task then throws NullPointerException at the first getter
    // call below.
    super();
    this.setActived(task.getActived());
    this.setCategoryId(task.getCategoryId());
    this.setCreationDate(task.getCreationDate());
    this.setDescription(task.getDescription());
    this.setFlaged(task.getFlaged());
    this.setId(task.getId());
    this.setLenghtExecMinute(task.getLenghtExecMinute());
    this.setLocAddress(task.getLocAddress());
    this.setLocLatitude(task.getLocLatitude());
    this.setLocLongitude(task.getLocLongitude());
    this.setCurrencyCode(task.getCurrencyCode());
    this.setPriceRangeMax(task.getPriceRangeMax());
    this.setPriceRangeMin(task.getPriceRangeMin());
    this.setPriceValidate(task.getPriceValidate());
    this.setPriceDisplay(task.getPriceDisplay());
    this.setStatusId(task.getStatusId());
    this.setTimeExecAsap(task.getTimeExecAsap());
    this.setTimeExecDate(task.getTimeExecDate());
    this.setUserHandlerId(task.getUserHandlerId());
    this.setUserOwnerId(task.getUserOwnerId());
    this.setUserOwnerShortName(task.getUserOwnerShortName());
    this.setTypeId(task.getTypeId());
    this.setHistoryLog(task.getHistoryLog());
    this.setUpdateDate(task.getUpdateDate());
    this.setLocCountryCode(task.getLocCountryCode());
    this.setHistoryOwner(task.getHistoryOwner());
    this.setHistoryHandler(task.getHistoryHandler());
    this.setDeleted(task.getDeleted());
    this.setExtraData(task.getExtraData());
  }

  public EvrelorTaskFeedback getTaskFeedback() {
    return this.taskFeedback;
  }

  public List<EvrelorTaskPropDTO> getTaskPropositions() {
    return this.taskPropositions;
  }

  public EvrelorUser getUserHandler() {
    return this.userHandler;
  }

  public EvrelorUser getUserOwner() {
    return this.userOwner;
  }

  public void setTaskFeedback(EvrelorTaskFeedback taskFeedback) {
    this.taskFeedback = taskFeedback;
  }

  public void setTaskPropositions(List<EvrelorTaskPropDTO> taskPropositions) {
    this.taskPropositions = taskPropositions;
  }

  public void setUserHandler(EvrelorUser userHandler) {
    this.userHandler = userHandler;
  }

  public void setUserOwner(EvrelorUser userOwner) {
    this.userOwner = userOwner;
  }

}

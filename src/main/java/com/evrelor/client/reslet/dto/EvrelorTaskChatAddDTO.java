package com.evrelor.client.reslet.dto;

/**
 * A question or answer added to the chat of a task by a user.
 */
public class EvrelorTaskChatAddDTO {
  private Long   taskId;
  private Long   userId;
  private String content;

  public Long getTaskId() {
    return this.taskId;
  }

  public Long getUserId() {
    return this.userId;
  }

  public String getContent() {
    return this.content;
  }

  public void setTaskId(Long taskId) {
    this.taskId = taskId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public void setContent(String content) {
    this.content = content;
  }
}

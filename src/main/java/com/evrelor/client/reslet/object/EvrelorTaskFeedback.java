/*
 * Holds one feedback record tied to a task, its handler and its owner, with a numeric note, an
 * optional comment and a creation date. All access goes through plain getters and setters.
 */
package com.evrelor.client.reslet.object;

import java.util.Date;

public class EvrelorTaskFeedback {

	private Long id;
	private Long taskId;
	private Long userHandlerId;
	private Long userOwnerId;
	/**
	 * The note starts at 0 and the record starts active, so until a setter stores null, these two
	 * never read as null.
	 */
	private Integer note = 0;
	private String comment;
	private Date creationDate;
	private Boolean actived = true;

	public Boolean getActived() {
		return actived;
	}

	public String getComment() {
		return comment;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Long getId() {
		return id;
	}

	public Integer getNote() {
		return note;
	}

	public Long getTaskId() {
		return taskId;
	}

	public Long getUserHandlerId() {
		return userHandlerId;
	}

	public Long getUserOwnerId() {
		return userOwnerId;
	}

	public void setActived(Boolean actived) {
		this.actived = actived;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNote(Integer note) {
		this.note = note;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public void setUserHandlerId(Long userHandlerId) {
		this.userHandlerId = userHandlerId;
	}

	public void setUserOwnerId(Long userOwnerId) {
		this.userOwnerId = userOwnerId;
	}
}

/*
 * Holds a record tied to a task and a handler user. It carries a price, a comment, accepted and
 * cancel flags, a cancel comment, and creation and update dates, all reached through plain getters
 * and setters with no logic between them.
 */
package com.evrelor.client.reslet.object;

import java.util.Date;

public class EvrelorTaskProp {

	private Long id;
	private Long taskId;
	private Long userHandlerId;
	/**
	 * The price starts at zero and both flags at false, so a fresh record reads as not accepted
	 * and not cancelled until the setters change them.
	 */
	private Float price = 0f;
	private String comment;
	private Boolean accepted = false;
	private Boolean cancel = false;
	/**
	 * cancelComment has no default and stays null unless set, unlike the flags above it.
	 */
	private String cancelComment;
	private Date creationDate;
	private Date updateDate;

	public Boolean getAccepted() {
		return accepted;
	}

	public Boolean getCancel() {
		return cancel;
	}

	public String getCancelComment() {
		return cancelComment;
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

	public Float getPrice() {
		return price;
	}

	public Long getTaskId() {
		return taskId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public Long getUserHandlerId() {
		return userHandlerId;
	}

	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	public void setCancel(Boolean cancel) {
		this.cancel = cancel;
	}

	public void setCancelComment(String cancelComment) {
		this.cancelComment = cancelComment;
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

	public void setPrice(Float price) {
		this.price = price;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUserHandlerId(Long userHandlerId) {
		this.userHandlerId = userHandlerId;
	}
}

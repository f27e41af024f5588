/*
 * Models one chat tied to a task by id. It holds the task's type, the users involved, the
 * contacter's last message, the current proposal (price, date and accepted flag), currency and
 * language codes, a read flag for each side and a last update date. Accessors store and return
 * values without checks.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.Date;

/**
 * No field has a default, unlike V2EvrelorTask. Every field, the read flags included, is null
 * until set.
 */
public class V2EvrelorTaskChat implements Serializable {
	/**
	 * Java serialization rejects streams written with a different value, so changing this breaks
	 * reading existing serialized chats.
	 */
	private static final long serialVersionUID = -5387254737404482185L;

	private Long id;
	/**
	 * Only ids are stored: taskId and the user ids refer to tasks and users without holding them.
	 */
	private Long taskId;
	/**
	 * Nothing in this class compares it with TaskType's Need (0) or Purpose (1); any Integer or
	 * null is kept.
	 */
	private Integer taskType;

	private Long createByUserId;
	private Long ownerUserId;
	private String contacterLastMessage;

	/**
	 * The three proposal fields are set independently, so a price may be present with no date or
	 * accepted flag.
	 */
	private Float currentPurposePrice;
	private Date currentPurposeDate;
	/**
	 * Boolean, so it has three states: null, true and false. Unboxing it in a condition while it
	 * is null throws a NullPointerException.
	 */
	private Boolean currentPurposeAccepted;

	private String currencyCode;
	private String langCode;

	private Long contacterUserId;
	private String contacterUserShortName;
	/**
	 * Each side has its own read flag; setting one leaves the other unchanged.
	 */
	private Boolean ownerMarkAsRead;
	private Boolean contacterMarkAsRead;
	/**
	 * The Date is stored and returned by reference, so a caller changing the returned object
	 * changes this chat without calling the setter.
	 */
	private Date lastUpdateDate;

	public Long getId() {
		return id;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	public Long getCreateByUserId() {
		return createByUserId;
	}

	public void setCreateByUserId(Long createByUserId) {
		this.createByUserId = createByUserId;
	}

	public Long getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(Long ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getContacterLastMessage() {
		return contacterLastMessage;
	}

	public void setContacterLastMessage(String contacterLastMessage) {
		this.contacterLastMessage = contacterLastMessage;
	}

	public Float getCurrentPurposePrice() {
		return currentPurposePrice;
	}

	public void setCurrentPurposePrice(Float currentPurposePrice) {
		this.currentPurposePrice = currentPurposePrice;
	}

	public Date getCurrentPurposeDate() {
		return currentPurposeDate;
	}

	public void setCurrentPurposeDate(Date currentPurposeDate) {
		this.currentPurposeDate = currentPurposeDate;
	}

	public Boolean getCurrentPurposeAccepted() {
		return currentPurposeAccepted;
	}

	public void setCurrentPurposeAccepted(Boolean currentPurposeAccepted) {
		this.currentPurposeAccepted = currentPurposeAccepted;
	}

	public Long getContacterUserId() {
		return contacterUserId;
	}

	public void setContacterUserId(Long contacterUserId) {
		this.contacterUserId = contacterUserId;
	}

	public String getContacterUserShortName() {
		return contacterUserShortName;
	}

	public void setContacterUserShortName(String contacterUserShortName) {
		this.contacterUserShortName = contacterUserShortName;
	}

	public Boolean getOwnerMarkAsRead() {
		return ownerMarkAsRead;
	}

	public void setOwnerMarkAsRead(Boolean ownerMarkAsRead) {
		this.ownerMarkAsRead = ownerMarkAsRead;
	}

	public Boolean getContacterMarkAsRead() {
		return contacterMarkAsRead;
	}

	public void setContacterMarkAsRead(Boolean contacterMarkAsRead) {
		this.contacterMarkAsRead = contacterMarkAsRead;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}
}

/*
 * Serializable holder for one chat event. type is a plain string, so comparing it with the nested
 * enum goes through the constant's name, e.g. Type.MakePurpose.name(). purposePrice and
 * purposeDate have getters only, so they can be filled only by field access such as
 * deserialization.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One event of a task chat: a text message or a step of an offer. type holds the name of a
 * {@link Type} constant.
 */
public class V2EvrelorTaskChatMess implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The names that type may hold; a type string that matches no constant makes Type.valueOf
	 * throw.
	 */
	public enum Type {
		TextMessage, MakePurpose, AcceptPurpose, CancelCurrentPurpose, AskForPurpose, AskForFeedbackAboutHelper
	}

	private String type;
	private Long authorId;
	private String authorShortName;
	private String message;
	private Date postDate;
	private Float purposePrice;
	private Date purposeDate;
	/**
	 * Boxed, so a flag absent from the data stays null rather than false.
	 */
	private Boolean isLastPurpose;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(Long authorId) {
		this.authorId = authorId;
	}

	public String getAuthorShortName() {
		return authorShortName;
	}

	public void setAuthorShortName(String authorShortName) {
		this.authorShortName = authorShortName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getPostDate() {
		return postDate;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	public Float getPurposePrice() {
		return purposePrice;
	}

	public Date getPurposeDate() {
		return purposeDate;
	}

	public Boolean getIsLastPurpose() {
		return isLastPurpose;
	}

	public void setIsLastPurpose(Boolean isLastPurpose) {
		this.isLastPurpose = isLastPurpose;
	}
}

/*
 * Read-only serializable holder of one feedback entry. With getters only, its fields are filled
 * solely through field access such as deserialization.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A feedback left on a user about a task.
 */
public class V2UserFeedback implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long taskId;
	private Long authorUserId;
	private String authorShortName;
	private String comment;
	/**
	 * Boxed, so a missing note stays null instead of reading as 0.
	 */
	private Integer note;
	private Date creationDate;
	/**
	 * The false default applies when the object is built through its constructor and the data
	 * leaves the field out.
	 */
	private Boolean answerEnabled = false;

	public Long getId() {
		return id;
	}

	public Long getTaskId() {
		return taskId;
	}

	public Long getAuthorUserId() {
		return authorUserId;
	}

	public String getAuthorShortName() {
		return authorShortName;
	}

	public String getComment() {
		return comment;
	}

	public Integer getNote() {
		return note;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Boolean getAnswerEnabled() {
		return answerEnabled;
	}
}

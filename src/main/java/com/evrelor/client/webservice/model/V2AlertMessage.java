package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An alert of the user's inbox. iconData is "app_icon" or "user:&lt;id&gt;"; linkData is "none",
 * "profile:&lt;userId&gt;", "task:&lt;taskId&gt;" or "task_chat:&lt;taskId&gt;:&lt;chatId&gt;".
 */
public class V2AlertMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String message;
	private Date creationDate;
	private boolean markAsRead;
	private String iconData;
	private String linkData;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public boolean getMarkAsRead() {
		return markAsRead;
	}

	public String getIconData() {
		return iconData;
	}

	public String getLinkData() {
		return linkData;
	}
}

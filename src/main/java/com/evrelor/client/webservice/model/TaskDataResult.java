/*
 * Gathers a task with its chats, helper summaries and owner user, plus three booleans for what the
 * connected user may see. All fields start null or false. They are set through plain setters, or
 * directly from within the package, since none is private.
 */
package com.evrelor.client.webservice.model;

import com.evrelor.client.reslet.object.EvrelorUser;

import java.io.Serializable;
import java.util.List;

public class TaskDataResult implements Serializable {
	V2EvrelorTask task;
	List<V2EvrelorTaskChat> chats;
	List<HelperDisplayResult> helpers;

	EvrelorUser ownerUser;

	// visibility helpers
	boolean owner = false; // connected user is owner of task
	boolean contacter = false; // connected user contacted the task
	/**
	 * Starts false like the two flags above. Nothing here derives it from owner or contacter, so
	 * whoever fills this object must set each of the three itself.
	 */
	boolean feedbackButtonVisible = false;

	public void setTask(V2EvrelorTask task) {
		this.task = task;
	}

	public V2EvrelorTask getTask() {
		return task;
	}

	public List<V2EvrelorTaskChat> getChats() {
		return chats;
	}

	public void setChats(List<V2EvrelorTaskChat> chats) {
		this.chats = chats;
	}

	public List<HelperDisplayResult> getHelpers() {
		return helpers;
	}

	public void setHelpers(List<HelperDisplayResult> helpers) {
		this.helpers = helpers;
	}

	public EvrelorUser getOwnerUser() {
		return ownerUser;
	}

	public void setOwnerUser(EvrelorUser ownerUser) {
		this.ownerUser = ownerUser;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public boolean isContacter() {
		return contacter;
	}

	public void setContacter(boolean contacter) {
		this.contacter = contacter;
	}

	public boolean isFeedbackButtonVisible() {
		return feedbackButtonVisible;
	}

	public void setFeedbackButtonVisible(boolean feedbackButtonVisible) {
		this.feedbackButtonVisible = feedbackButtonVisible;
	}
}

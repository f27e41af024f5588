/*
 * Bundles a task, a chat, a list of chat messages, a helper summary and a feedback-done flag, each
 * with a plain getter and setter.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.List;

public class TaskChatResult implements Serializable {
	/**
	 * These fields have package access, so classes in this package can read or set them without
	 * the accessors.
	 */
	V2EvrelorTask task;
	V2EvrelorTaskChat chat;
	List<V2EvrelorTaskChatMess> messages;
	HelperDisplayResult helper;
	/**
	 * Primitive, so it reads false until setIsFeedbackOnHelperIsDone is called with true.
	 */
	boolean isFeedbackOnHelperIsDone;

	public V2EvrelorTask getTask() {
		return task;
	}

	public void setTask(V2EvrelorTask task) {
		this.task = task;
	}

	public V2EvrelorTaskChat getChat() {
		return chat;
	}

	public void setChat(V2EvrelorTaskChat chat) {
		this.chat = chat;
	}

	public List<V2EvrelorTaskChatMess> getMessages() {
		return messages;
	}

	public void setMessages(List<V2EvrelorTaskChatMess> messages) {
		this.messages = messages;
	}

	public HelperDisplayResult getHelper() {
		return helper;
	}

	public void setHelper(HelperDisplayResult helper) {
		this.helper = helper;
	}

	public boolean getIsFeedbackOnHelperIsDone() {
		return isFeedbackOnHelperIsDone;
	}

	public void setIsFeedbackOnHelperIsDone(boolean feedbackOnHelperIsDone) {
		isFeedbackOnHelperIsDone = feedbackOnHelperIsDone;
	}
}

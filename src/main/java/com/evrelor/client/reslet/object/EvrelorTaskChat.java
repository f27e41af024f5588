package com.evrelor.client.reslet.object;

import java.util.List;

/**
 * Model object for chat messages on a task
 */
public class EvrelorTaskChat {
	
	private Long taskId;
	/**
	 * The setter stores the given list itself, not a copy, so later changes to that list show
	 * through getUserIds.
	 */
	private List<Long> userIds;
	private String content;

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	
	/**
	 * @return the taskId
	 */
	public Long getTaskId() {
		return taskId;
	}

	public List<Long> getUserIds() {
		return userIds;
	}

	/**
	 * @param mContent
	 *            the content to set
	 */
	public void setContent(String mContent) {
		this.content = mContent;
	}
	/**
	 * @param mTaskId
	 *            the taskId to set
	 */
	public void setTaskId(Long mTaskId) {
		this.taskId = mTaskId;
	}
	/**
	 * @param mUserIds
	 *            the userIds to set
	 */
	public void setUserIds(List<Long> mUserIds) {
		this.userIds = mUserIds;
	}
}

/*
 * Carries what is shown about one helper: an id, a short name, a description, the last connection
 * time, feedback and task counters, a country code and category ids. Each field has a plain getter
 * and setter with no checks, and toString prints all ten on one line.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.List;

public class HelperDisplayResult implements Serializable {
	/**
	 * A Long, so it stays null until set, while the primitive counters below read 0 instead.
	 */
	private Long userId;
	private String userShortName;
	private String userDescription;
	private long lastConnectTimeMs;

	private int feedbackCount;
	/**
	 * Stored as given: nothing bounds it or ties it to feedbackCount, so a count of 0 can sit
	 * beside any average.
	 */
	private float feedbackAvgNote;
	private int taskDoneCount;
	private int taskContactCount;
	private String countryCode;

	/**
	 * Null until setCategoryIds; the list is kept by reference, so later changes to it show here
	 * and in toString.
	 */
	private List<Integer> categoryIds;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserShortName() {
		return userShortName;
	}

	public void setUserShortName(String userShortName) {
		this.userShortName = userShortName;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public long getLastConnectTimeMs() {
		return lastConnectTimeMs;
	}

	public void setLastConnectTimeMs(long lastConnectTimeMs) {
		this.lastConnectTimeMs = lastConnectTimeMs;
	}

	public int getFeedbackCount() {
		return feedbackCount;
	}

	public void setFeedbackCount(int feedbackCount) {
		this.feedbackCount = feedbackCount;
	}

	public float getFeedbackAvgNote() {
		return feedbackAvgNote;
	}

	public void setFeedbackAvgNote(float feedbackAvgNote) {
		this.feedbackAvgNote = feedbackAvgNote;
	}

	public int getTaskDoneCount() {
		return taskDoneCount;
	}

	public void setTaskDoneCount(int taskDoneCount) {
		this.taskDoneCount = taskDoneCount;
	}

	public int getTaskContactCount() {
		return taskContactCount;
	}

	public void setTaskContactCount(int taskContactCount) {
		this.taskContactCount = taskContactCount;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and the others are not, so a null name prints
		// as userShortName='null' while a null id prints as userId=null.
		return "HelperDisplayResult{" +
				"userId=" + userId +
				", userShortName='" + userShortName + '\'' +
				", userDescription='" + userDescription + '\'' +
				", lastConnectTimeMs=" + lastConnectTimeMs +
				", feedbackCount=" + feedbackCount +
				", feedbackAvgNote=" + feedbackAvgNote +
				", taskDoneCount=" + taskDoneCount +
				", taskContactCount=" + taskContactCount +
				", countryCode='" + countryCode + '\'' +
				", categoryIds=" + categoryIds +
				'}';
	}
}

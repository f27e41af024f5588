/*
 * Holds a user's helper settings: active flag, last connection time, average note, task counters,
 * category ids, alert flag, alert distance, coordinates and a country code. The user id doubles as
 * the object's id, so getId and getUserId return the same value and setUserId sets both. toString
 * prints every field.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.List;

public class V2UserHelperConfig implements Serializable {
	private static final long serialVersionUID = -395916282072506552L;

	private Long userId;
	/**
	 * The primitives here read false or 0 until set, while the alert distance and coordinates
	 * below are wrappers and read null.
	 */
	private boolean active;
	private long lastConnectTimeMs;

	private float averageNote;
	private int taskDoneCount;
	private int taskContactCount;

	private List<Integer> categoryIds;

	/* Alerte */
	boolean alertNotifEnabled;
	/**
	 * An Integer, so unlike publicAlertDistanceKm in V2UserAlertSettings it can be null; unboxing
	 * a null value into an int throws a NullPointerException.
	 */
	private Integer alertDistanceKm;
	private Double locLatitude;
	private Double locLongitude;

	/* localisation address */
	private String locCountryCode;

	public Long getId() {
		return userId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long id) {
		this.userId = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The field behind this pair has package access, unlike the other fields, so code in this
	 * package can change it without either accessor.
	 */
	public boolean isAlertNotifEnabled() {
		return alertNotifEnabled;
	}

	public void setAlertNotifEnabled(boolean alertNotifEnabled) {
		this.alertNotifEnabled = alertNotifEnabled;
	}

	public long getLastConnectTimeMs() {
		return lastConnectTimeMs;
	}

	public void setLastConnectTimeMs(long lastConnectTimeMs) {
		this.lastConnectTimeMs = lastConnectTimeMs;
	}

	public float getAverageNote() {
		return averageNote;
	}

	public void setAverageNote(float averageNote) {
		this.averageNote = averageNote;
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

	/**
	 * The list is returned by reference, so changes made to it after setCategoryIds show here and
	 * in toString.
	 */
	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
	}

	public Integer getAlertDistanceKm() {
		return alertDistanceKm;
	}

	public void setAlertDistanceKm(Integer alertDistanceKm) {
		this.alertDistanceKm = alertDistanceKm;
	}

	public Double getLocLatitude() {
		return locLatitude;
	}

	public void setLocLatitude(Double locLatitude) {
		this.locLatitude = locLatitude;
	}

	public Double getLocLongitude() {
		return locLongitude;
	}

	public void setLocLongitude(Double locLongitude) {
		this.locLongitude = locLongitude;
	}

	public String getLocCountryCode() {
		return locCountryCode;
	}

	public void setLocCountryCode(String locCountryCode) {
		this.locCountryCode = locCountryCode;
	}

	@Override
	public String toString() {
		// Fields print in a different order than declared, with locCountryCode before the
		// coordinates; a null list or wrapper prints as null.
		return "V2UserHelperConfig [userId=" + userId + ", active=" + active + ", lastConnectTimeMs=" + lastConnectTimeMs + ", averageNote="
				+ averageNote + ", taskDoneCount=" + taskDoneCount + ", taskContactCount=" + taskContactCount + ", categoryIds=" + categoryIds
				+ ", alertNotifEnabled=" + alertNotifEnabled + ", alertDistanceKm=" + alertDistanceKm + ", locCountryCode=" + locCountryCode
				+ ", locLatitude=" + locLatitude + ", locLongitude=" + locLongitude + "]";
	}
}

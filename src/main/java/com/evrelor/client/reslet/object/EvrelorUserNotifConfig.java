/*
 * Carries a user's new-task notification settings as a bean: an on/off switch, a centre point with
 * a radius, and either every category or a list of category codes.
 */
package com.evrelor.client.reslet.object;

import java.util.List;

/**
 * Where and for which categories a user wants to be told of new tasks. distance is in metres.
 */
public class EvrelorUserNotifConfig {

	private Long userId;
	private boolean active;
	/**
	 * Boxed, so the position can be left null when none is set.
	 */
	private Double latitude;
	private Double longitude;
	private Integer distance;
	/**
	 * Starts true for a new object, while active starts false.
	 */
	private boolean allCategories = true;
	private List<String> categCodes;

	public Long getUserId() {
		return userId;
	}

	public boolean isActive() {
		return active;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Integer getDistance() {
		return distance;
	}

	public boolean isAllCategories() {
		return allCategories;
	}

	public List<String> getCategCodes() {
		return categCodes;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public void setAllCategories(boolean allCategories) {
		this.allCategories = allCategories;
	}

	public void setCategCodes(List<String> categCodes) {
		this.categCodes = categCodes;
	}
}

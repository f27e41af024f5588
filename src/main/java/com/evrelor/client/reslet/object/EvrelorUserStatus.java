package com.evrelor.client.reslet.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for evrelor user statuts
 */
public class EvrelorUserStatus {

	private Long userId;
	/**
	 * level and points start at 0 and both lists start empty. The getters return null only after a
	 * setter was given null.
	 */
	private Integer level=0;
	private Integer points=0;
	private List<String> badges = new ArrayList<String>();
	private List<String> currents = new ArrayList<String>();
	
	
	/**
	 * her badges as a list of code (use for ResourceId localisation)
	 * @return 
	 */
	public List<String> getBadges() {
		// The internal list is returned, not a copy, so edits by the caller change this status.
		return badges;
	}


	/**
	 * her current event as a list of code (use for ResourceId localisation)
	 * @return
	 */
	public List<String> getCurrents() {
		return currents;
	}


	public Integer getLevel() {
		return level;
	}


	public Integer getPoints() {
		return points;
	}


	public Long getUserId() {
		return userId;
	}

	/**
	 * her badges as a list of code (use for ResourceId localisation)
	 * @param badges
	 */
	public void setBadges(List<String> badges) {
		this.badges = badges;
	}

	/**
	 * her current event as a list of code (use for ResourceId localisation)
	 * @param currents
	 */
	public void setCurrents(List<String> currents) {
		this.currents = currents;
	}



	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}

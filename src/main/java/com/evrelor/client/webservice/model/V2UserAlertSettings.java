/*
 * Holds alert settings: an id, whether public alerts are on, and an int distance. All three are
 * primitives, so they read 0 or false until set and can never be null.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;

public class V2UserAlertSettings implements Serializable {
	private static final long serialVersionUID = 1928500272949014323L;

	private long id;

	private boolean publicAlertEnabled;
	/**
	 * No bound is checked, so a negative distance is kept as given.
	 */
	private int publicAlertDistanceKm;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isPublicAlertEnabled() {
		return publicAlertEnabled;
	}

	public void setPublicAlertEnabled(boolean publicAlertEnabled) {
		this.publicAlertEnabled = publicAlertEnabled;
	}

	public int getPublicAlertDistanceKm() {
		return publicAlertDistanceKm;
	}

	public void setPublicAlertDistanceKm(int publicAlertDistanceKm) {
		this.publicAlertDistanceKm = publicAlertDistanceKm;
	}
}

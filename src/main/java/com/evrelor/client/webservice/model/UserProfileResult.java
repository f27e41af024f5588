/*
 * Groups a user, a helper configuration and a list of feedback entries, each null until its setter
 * is called.
 */
package com.evrelor.client.webservice.model;

import com.evrelor.client.reslet.object.EvrelorUser;

import java.io.Serializable;
import java.util.List;

public class UserProfileResult implements Serializable {
	EvrelorUser user;
	V2UserHelperConfig helperConfig;
	/**
	 * Kept by reference as given, so an empty list and null stay distinct.
	 */
	List<V2UserFeedback> feedbacks;

	public EvrelorUser getUser() {
		return user;
	}

	public void setUser(EvrelorUser user) {
		this.user = user;
	}

	public V2UserHelperConfig getHelperConfig() {
		return helperConfig;
	}

	public void setHelperConfig(V2UserHelperConfig helperConfig) {
		this.helperConfig = helperConfig;
	}

	public List<V2UserFeedback> getFeedbacks() {
		return feedbacks;
	}

	public void setFeedbacks(List<V2UserFeedback> feedbacks) {
		this.feedbacks = feedbacks;
	}
}

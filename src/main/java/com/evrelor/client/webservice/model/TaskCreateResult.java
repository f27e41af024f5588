/*
 * Carries a success flag, a task and a list of helper summaries, each set and read through plain
 * accessors.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.List;

public class TaskCreateResult implements Serializable {
	/**
	 * Reads false until setSucceed(true) is called, so an unfilled result counts as failed.
	 */
	boolean succeed;
	V2EvrelorTask task;
	List<HelperDisplayResult> helpers;

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public V2EvrelorTask getTask() {
		return task;
	}

	public void setTask(V2EvrelorTask task) {
		this.task = task;
	}

	public List<HelperDisplayResult> getHelpers() {
		return helpers;
	}

	public void setHelpers(List<HelperDisplayResult> helpers) {
		this.helpers = helpers;
	}
}

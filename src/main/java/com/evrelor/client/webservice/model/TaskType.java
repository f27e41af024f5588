package com.evrelor.client.webservice.model;

// global type Int value
public abstract class TaskType {
	/**
	 * The codes must stay distinct because they are compared as plain ints.
	 */
	public static final int Need = 0;
	public static final int Purpose = 1;
}

/*
 * Holds one option of a sub-category: an id, a label, a label for each of the yes and no answers,
 * and a boolean default. All values come from the constructor, since the class has no setters.
 */
package com.evrelor.client.data.category.model;

public class Option implements java.io.Serializable {
	private int id;
	private String label;
	private String ifYesLabel;
	private String ifNoLabel;
	/**
	 * Primitive, so an Option always has a default of true or false, never null.
	 */
	private boolean defaultValue;

	public Option(int id, String label, String ifYesLabel, String ifNoLabel, boolean defaultValue) {
		this.id = id;
		this.label = label;
		this.ifYesLabel = ifYesLabel;
		this.ifNoLabel = ifNoLabel;
		this.defaultValue = defaultValue;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getIfYesLabel() {
		return ifYesLabel;
	}

	public String getIfNoLabel() {
		return ifNoLabel;
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}
}

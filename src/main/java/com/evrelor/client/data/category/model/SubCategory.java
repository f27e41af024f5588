/*
 * Describes a sub-category: an id fixed at construction, plus labels, hour and price arrays and a
 * list of Option. Each of these is set through a setter that returns the same object, so calls
 * chain, as in new SubCategory(3).setLabel(a).setPrices(p).
 */
package com.evrelor.client.data.category.model;

import java.util.List;

public class SubCategory implements java.io.Serializable {
	private final int id;
	private String label;

	private String taskDescriptionHint;
	private String addressTitleLabel;

	/**
	 * Both arrays are stored and returned by reference, so a change to an array after setNbHours,
	 * setPrices or a getter shows in this object. Nothing ties the lengths of the two arrays
	 * together.
	 */
	private int[] nbHours;
	private int[] prices;
	private String priceMentionLabel;

	/**
	 * Null until setOptions is called; the list is stored as given, not copied.
	 */
	private List<Option> options;

	public SubCategory(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public SubCategory setLabel(String label) {
		this.label = label;
		return this;
	}

	public String getTaskDescriptionHint() {
		return taskDescriptionHint;
	}

	public SubCategory setTaskDescriptionHint(String taskDescriptionHint) {
		this.taskDescriptionHint = taskDescriptionHint;
		return this;
	}

	public String getAddressTitleLabel() {
		return addressTitleLabel;
	}

	public SubCategory setAddressTitleLabel(String addressTitleLabel) {
		this.addressTitleLabel = addressTitleLabel;
		return this;
	}

	public int[] getNbHours() {
		return nbHours;
	}

	public SubCategory setNbHours(int[] nbHours) {
		this.nbHours = nbHours;
		return this;
	}

	public int[] getPrices() {
		return prices;
	}

	public SubCategory setPrices(int[] prices) {
		this.prices = prices;
		return this;
	}

	public String getPriceMentionLabel() {
		return priceMentionLabel;
	}

	public SubCategory setPriceMentionLabel(String priceMentionLabel) {
		this.priceMentionLabel = priceMentionLabel;
		return this;
	}

	public List<Option> getOptions() {
		return options;
	}

	public SubCategory setOptions(List<Option> options) {
		this.options = options;
		return this;
	}
}

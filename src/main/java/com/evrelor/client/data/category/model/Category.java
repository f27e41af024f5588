/*
 * Holds a task category's display data, icon and image resources, default price and optional
 * sub-categories as a plain bean. It implements Serializable so the whole category, with its
 * sub-category list, can travel through fragment arguments.
 */
package com.evrelor.client.data.category.model;

import java.io.Serializable;
import java.util.List;

/**
 * A task category as CategoryDatastore builds it from the resources. Serializable, since
 * fragments put it in their arguments (its sub-categories and options too).
 */
public class Category implements Serializable {
	/**
	 * Fixed, so a serialized category reads back as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String label;
	private String sublabel;
	private String taskTitle;
	private int defaultPrice;
	private int color;
	/**
	 * Android drawable resource ids, read through getIconResId and getImageResId.
	 */
	private int iconResId;
	private int imageResId;
	/** Null for a category without sub-categories. */
	private List<SubCategory> subCategories;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSublabel() {
		return sublabel;
	}

	public void setSublabel(String sublabel) {
		this.sublabel = sublabel;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public void setDefaultPrice(int defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public List<SubCategory> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(List<SubCategory> subCategories) {
		this.subCategories = subCategories;
	}
}

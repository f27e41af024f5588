/*
 * Models a task as a serializable bean: id, type, text, dates, pricing, location, owner and
 * selected user, category and four status flags. Every field is a wrapper, String or Date, so each
 * can be set to null. Several fields start with defaults: the currency code is EUR and all three
 * prices are 0. Accessors only store and return values; none checks ranges or consistency.
 */
package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.Date;

public class V2EvrelorTask implements Serializable {
	/**
	 * Java serialization compares this value when reading a stream, so changing it makes streams
	 * written with the previous value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8427069545720339832L;

	private Long id;
	/**
	 * TaskType in this package declares Need as 0 and Purpose as 1, but setType accepts any
	 * Integer, null included.
	 */
	private Integer type;
	private String title;
	private String description;
	/**
	 * Date is mutable, and both dates are stored and returned by reference, so changing a returned
	 * Date changes this task.
	 */
	private Date limitExecDate;
	private Date creationDate;

	private String currencyCode = "EUR";
	/**
	 * Wrappers: after setPriceValidate(null), a caller that unboxes, as in float p =
	 * task.getPriceValidate(), gets a NullPointerException. Nothing keeps priceRangeMin at or
	 * below priceRangeMax.
	 */
	private Float priceValidate = 0f;
	private Float priceRangeMin = 0f;
	private Float priceRangeMax = 0f;

	/**
	 * Null until set; unlike the price fields, location has no default.
	 */
	private Double locLatitude;
	private Double locLongitude;
	private String locZipCode;
	private String locCountry;

	private Long ownerUserId;
	private String ownerShortName;

	private Integer categoryId;
	private Long selectedUserId;
	private String selectedShortName;

//	side infos
	private Boolean actived = true;
	/**
	 * Each flag can still be set to null, after which a check such as if (task.getFlaged()) throws
	 * a NullPointerException.
	 */
	private Boolean flaged = false;
	private Boolean premium = false;
	private Boolean publicVisible = true;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getLimitExecDate() {
		return limitExecDate;
	}

	public void setLimitExecDate(Date limitExecDate) {
		this.limitExecDate = limitExecDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Float getPriceValidate() {
		return priceValidate;
	}

	public void setPriceValidate(Float priceValidate) {
		this.priceValidate = priceValidate;
	}

	public Float getPriceRangeMin() {
		return priceRangeMin;
	}

	public void setPriceRangeMin(Float priceRangeMin) {
		this.priceRangeMin = priceRangeMin;
	}

	public Float getPriceRangeMax() {
		return priceRangeMax;
	}

	public void setPriceRangeMax(Float priceRangeMax) {
		this.priceRangeMax = priceRangeMax;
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

	public String getLocZipCode() {
		return locZipCode;
	}

	public void setLocZipCode(String locZipCode) {
		this.locZipCode = locZipCode;
	}

	public Long getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(Long ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getOwnerShortName() {
		return ownerShortName;
	}

	public void setOwnerShortName(String ownerShortName) {
		this.ownerShortName = ownerShortName;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Long getSelectedUserId() {
		return selectedUserId;
	}

	public void setSelectedUserId(Long selectedUserId) {
		this.selectedUserId = selectedUserId;
	}

	public String getSelectedShortName() {
		return selectedShortName;
	}

	public void setSelectedShortName(String selectedShortName) {
		this.selectedShortName = selectedShortName;
	}

	public Boolean getActived() {
		return actived;
	}

	public void setActived(Boolean actived) {
		this.actived = actived;
	}

	public Boolean getFlaged() {
		return flaged;
	}

	/**
	 * The premium setter sits between the flaged getter and setter, but each accessor touches only
	 * its own field.
	 */
	public void setPremium(Boolean premium) {
		this.premium = premium;
	}

	public Boolean getPremium() {
		return premium;
	}

	public void setFlaged(Boolean flaged) {
		this.flaged = flaged;
	}

	public Boolean getPublicVisible() {
		return publicVisible;
	}

	public void setPublicVisible(Boolean publicVisible) {
		this.publicVisible = publicVisible;
	}

	public String getLocCountry() {
		return locCountry;
	}

	public void setLocCountry(String locCountry) {
		this.locCountry = locCountry;
	}
}

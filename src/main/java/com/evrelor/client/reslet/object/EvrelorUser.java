/*
 * Holds a user profile with identity, contact details, verification flags, currency and feedback
 * totals, and is serializable so it can pass through Java serialization. Its two constructors
 * differ only in whether the id is set; every other field changes through setters.
 */
package com.evrelor.client.reslet.object;

import java.io.Serializable;

/**
 * Model object for Evrelor users
 */
public class EvrelorUser implements Serializable {

	/**
	 * A fixed version id keeps serialized users readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Name, country, zip code, about text, phone and mail have no defaults and read as null until
	 * set.
	 */
	private String firstName;
	private String lastName;
	private String country;
	private String zipCode;
	private String aboutMe;
	private String phoneNumber;
	private String mail;
	/** Null counts as false. */
	private Boolean helperActive;
	/**
	 * The mail and phone checks start false, so an unset user reads as unverified.
	 */
	private Boolean mailCheck = false;
	private Boolean phoneCheck = false;
	
	/**
	 * currencyCode defaults to "EUR" until set, the same default as EvrelorTask.
	 */
	private String currencyCode = "EUR";
	
	/**
	 * Feedback totals start at a zero count and a zero average, and the flags at no pending
	 * feedback, active and unflagged, so a new user reads no null here until a setter stores one.
	 */
	private Integer feedbackCount = 0;
	private Float feedbackAvgNote = 0f;
	private Boolean needDoFeedback = false;
	private Boolean actived = true;
	private Boolean flaged = false;
	
	
	public EvrelorUser() {
		super();
	}
	
	/**
	 * New object builder
	 * @param id
	 */
	public EvrelorUser(Long id) {
		// Sets only the id; every other field keeps its declared default, the same as with the
		// no-argument constructor.
		super();
		this.id = id;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public Boolean getActived() {
		return actived;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public Float getFeedbackAvgNote() {
		return feedbackAvgNote;
	}

	public Integer getFeedbackCount() {
		return feedbackCount;
	}

	public String getFirstName() {
		return firstName;
	}

	public Boolean getFlaged() {
		return flaged;
	}

	public Long getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public Boolean getMailCheck() {
		return mailCheck;
	}

	public Boolean getNeedDoFeedback() {
		return needDoFeedback;
	}

	public Boolean getPhoneCheck() {
		return phoneCheck;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public void setActived(Boolean actived) {
		this.actived = actived;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setFeedbackAvgNote(Float feedbackAvgNote) {
		this.feedbackAvgNote = feedbackAvgNote;
	}

	public void setFeedbackCount(Integer feedbackCount) {
		this.feedbackCount = feedbackCount;
	}


	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFlaged(Boolean flaged) {
		this.flaged = flaged;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMailCheck(Boolean mailCheck) {
		this.mailCheck = mailCheck;
	}

	public void setNeedDoFeedback(Boolean needDoFeedback) {
		this.needDoFeedback = needDoFeedback;
	}

	public void setPhoneCheck(Boolean phoneCheck) {
		this.phoneCheck = phoneCheck;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public Boolean getHelperActive() {
		return helperActive;
	}

	public void setHelperActive(Boolean helperActive) {
		this.helperActive = helperActive;
	}

}

/*
 * Serializable record pairing a login with a security key, plus an id, creation date and last
 * login date. The annotations map the fields for Objectify indexing, JPA columns and Jackson JSON
 * names. Both argument constructors stamp creationDate with the current time, while the
 * no-argument constructor leaves every field null.
 */
package com.priretec.fwk.server.security.model.model;

import com.googlecode.objectify.annotation.Indexed;
import com.googlecode.objectify.annotation.Unindexed;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginPwd implements Serializable {
	private static final long serialVersionUID = -7643394466281113654L;
	/**
	 * Indexed so that datastore queries can filter on it; the column is declared unique and
	 * non-null.
	 */
	@JsonProperty("login")
	@Indexed
	@Column(unique = true, nullable = false)
    private String login;
	
	@JsonProperty("securityKey")
	@Unindexed
	@Column(nullable = false)
    private String securityKey;

	/**
	 * Left null by the two-argument constructor.
	 */
	@Id
	@Column(unique = true)
	private Long id;
	
	@Unindexed
	@Column(nullable = false)
	private Date creationDate;
	
	/**
	 * Public and never set by any constructor; only setLastLoginDate changes it.
	 */
	@Unindexed
	public Date lastLoginDate;

	public LoginPwd() {
		super();
	}
	
	public LoginPwd(String login, String securityKey) {
		super();
		this.login = login;
		this.securityKey = securityKey;
		this.creationDate= new Date();
	}
	
	public LoginPwd(Long id, String login, String securityKey) {
		super();
		this.id = id;
		this.login = login;
		this.securityKey = securityKey;
		this.creationDate= new Date();
	}

	public Long getId() {
		return id;
	}
	
	public String getLogin() {
		return login;
	}

	public String getSecurityKey() {
		return securityKey;
	}
	
	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}
	
	
}

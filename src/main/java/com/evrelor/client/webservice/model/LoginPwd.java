/*
 * Pairs a login with a security key and an optional Long id; it can be built empty, from the two
 * strings or from all three. It does not implement Serializable.
 */
package com.evrelor.client.webservice.model;

public class LoginPwd {
	/**
	 * Left null by the two-argument constructor, so a LoginPwd can exist without an id.
	 */
	private Long id;
	private String login;
	private String securityKey;

	public LoginPwd() {
	}

	public LoginPwd(String login, String securityKey) {
		this.login = login;
		this.securityKey = securityKey;
	}

	public LoginPwd(Long id, String login, String securityKey) {
		this.id = id;
		this.login = login;
		this.securityKey = securityKey;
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

	public void setId(Long id) {
		this.id = id;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}
}

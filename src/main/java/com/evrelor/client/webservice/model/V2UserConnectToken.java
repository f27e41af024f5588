package com.evrelor.client.webservice.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Answer of a token request: when succeed, the token, its expiry and the user id.
 */
public class V2UserConnectToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean succeed;
	private String token;
	private Date expireDate;
	private long userId;

	public boolean isSucceed() {
		return succeed;
	}

	public String getToken() {
		return token;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public long getUserId() {
		return userId;
	}
}

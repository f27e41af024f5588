package com.evrelor.client.connect.external;

import com.evrelor.client.webservice.service.EvrelorGae;

/**
 * Supported social providers with their callback and cancel URIs.
 *
 */
public enum ConnectProvider {
	// @formatter:off
	HDZ_FACEBOOK(
			"facebook",
			"fbconnect://success",
			"fbconnect://success?error_reason"),
	/**
	 * The Twitter and Google URIs are built from EvrelorGae when the enum class is first
	 * initialised.
	 */
	HDZ_TWITTER(
			"twitter",
			EvrelorGae.obtainSecurityOAuthCallback() + "?res=Succeed",
			EvrelorGae.obtainSecurityOAuthCallback() + "?res=failed"),
	HDZ_GOOGLEPLUS(
			"googleplus",
			EvrelorGae.obtainSecurityOAuthCallback(),
			EvrelorGae.obtainSecurityOAuthCallback() + "?res=failed"),
	GENERIC(
			"",
			"",
			"");
	// @formatter:on

	private String name;
	private String cancelUri;
	private String callbackUri;

	private ConnectProvider(String name, String callbackUri, String cancelUri) {
		this.name = name;
		this.cancelUri = cancelUri;
		this.callbackUri = callbackUri;
	}

	public String getCancelUri() {
		return cancelUri;
	}
	
	public String getCallBackUri() {
		return callbackUri;
	}
	
	/**
	 * The setters change a shared enum constant, so every user of that provider sees the new
	 * value.
	 */
	public void setCallBackUri(String callbackUri) {
		this.callbackUri = callbackUri;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name returned here is what signout passes to the adapter. GENERIC returns an empty
	 * string.
	 */
	@Override
	public String toString() {
		return name;
	}
}

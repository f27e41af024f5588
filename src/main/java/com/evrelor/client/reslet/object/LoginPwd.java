package com.evrelor.client.reslet.object;

/**
 * Model object for login pwd
 */
public class LoginPwd {
	
	private Long id;
	private String login;
	/**
	 * The security key is held exactly as given; nothing here transforms it.
	 */
	private String securityKey;


	
	public LoginPwd(Long id, String login, String securityKey) {
		super();
		this.id = id;
		this.login = login;
		this.securityKey = securityKey;
	}
	
	public LoginPwd(String login, String securityKey) {
		// id is left null here; only the three-argument constructor or setId fills it.
		super();
		this.login = login;
		this.securityKey = securityKey;
	}
	
	public LoginPwd() {
		super();
	}



	

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}



	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}



	/**
	 * Get the security key
	 * 
	 * @return
	 */
	public String getSecurityKey() {
		return securityKey;
	}



	/**
	 * @param mId the id to set
	 */
	public void setId(Long mId) {
		this.id = mId;
	}



	/**
	 * @param mLogin the login to set
	 */
	public void setLogin(String mLogin) {
		this.login = mLogin;
	}



	/**
	 * Set the security key
	 * 
	 * @param securityKey
	 */
	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}


	
	
}

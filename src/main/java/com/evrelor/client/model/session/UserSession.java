package com.evrelor.client.model.session;

/**
 * The signed-in account of the older screens: server user id, login e-mail, password hash (as
 * sent to the server) and whether the user stays logged in.
 */
public class UserSession {

	private Long userId;
	private String email;
	private String password;
	private boolean loggedIn;

	public UserSession(Long userId, String email, String password, boolean loggedIn) {
		this.userId = userId;
		this.email = email;
		this.password = password;
		this.loggedIn = loggedIn;
	}

	public Long getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	/** @return the password hash */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}

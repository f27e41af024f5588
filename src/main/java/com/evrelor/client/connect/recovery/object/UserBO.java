/*
 * Holds one user's stored account fields as a serializable bean: a local id, a server id, a login,
 * a hashed password and a stay-logged-on flag, each read and written through its own getter and
 * setter.
 */
package com.evrelor.client.connect.recovery.object;

import java.io.Serializable;

/**
 * UserBO Business Object
 * 
 * 
 */
public class UserBO implements Serializable{
	private static final long serialVersionUID = 4737546555534618725L;
	
	private Long id;
	private Long serverId;
	private String serverLogin;
    private String serverHashPassword;
    /**
     * Starts as false rather than null, so a freshly built object reports the flag off until a
     * setter replaces it; the setter still accepts null.
     */
    private Boolean settingStayLogon = false;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getServerId() {
		return serverId;
	}
	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}
	public String getServerLogin() {
		return serverLogin;
	}
	public void setServerLogin(String serverLogin) {
		this.serverLogin = serverLogin;
	}
	public String getServerHashPassword() {
		return serverHashPassword;
	}
	public void setServerHashPassword(String serverHashPassword) {
		this.serverHashPassword = serverHashPassword;
	}
	public Boolean getSettingStayLogon() {
		return settingStayLogon;
	}
	public void setSettingStayLogon(Boolean settingStayLogon) {
		this.settingStayLogon = settingStayLogon;
	}
}

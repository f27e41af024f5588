package com.evrelor.client.reslet.object;

import com.evrelor.client.util.LongConverter;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class Notification implements Serializable {

	/**
	 * This value must stay fixed so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -105522389385352252L;

	private Long id;
	private Long userId;
	private Date creationDate;
	private String code;
	private List<Object> params;

	/**
	 * A null map leaves every field null.
	 */
	public Notification(LinkedHashMap<String, Object> notificationMap) {

		// manual conversion from generic Json to Object
		if (notificationMap != null) {
			this.id = LongConverter.toLong(notificationMap.get("id"));
			this.userId = LongConverter.toLong(notificationMap.get("userId"));
			this.code = (String) notificationMap.get("code");
			// The params list from the map is kept by reference. The cast is unchecked: a value
			// that is not a List fails here, but element types are never checked.
			this.params = (List<Object>) notificationMap.get("params");
			// creationDate is taken as milliseconds since the epoch, so 86400000 becomes one day
			// after it.
			this.creationDate = new Date(LongConverter.toLong(notificationMap.get("creationDate")));
		}
	}

	public Notification() {
		super();
	}

	/**
	 * code of notification
	 * 
	 * @return the code of notification
	 */
	public String getCode() {
		return code;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Long getId() {
		return id;
	}

	/**
	 * params of notification
	 * 
	 * @return the params of notification
	 */
	public List<Object> getParams() {
		return params;
	}

	public Long getUserId() {
		return userId;
	}

	/**
	 * Set code of notification
	 * 
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Set params of notification
	 * 
	 * @param params
	 */
	public void setParams(List<Object> params) {
		this.params = params;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}

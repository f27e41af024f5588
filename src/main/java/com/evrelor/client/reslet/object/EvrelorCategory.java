/*
 * Holds a category record with an id, an optional parent id, a type id, a code and an active flag.
 * It is filled either through setters or from a generic JSON map by the map constructor, and
 * labelResId is only ever set through its setter.
 */
package com.evrelor.client.reslet.object;

import com.evrelor.client.util.LongConverter;

import java.util.LinkedHashMap;

/**
 * Model object for Evrelor category
 */
public class EvrelorCategory {

	private Long id;
	private Long parentId;
	private Integer typeId;// type of category
	private String code;
	private Boolean actived = true;
	
	private Integer labelResId;//not return by server used to display label resId

	/**
	 * Reads id, parentId, typeId, code and actived from the map. A null map leaves every field at
	 * its default, and a value of the wrong type fails the casts with a ClassCastException.
	 */
	public EvrelorCategory(LinkedHashMap<String, Object> catMap) {
		
		//manual conversion from generic Json to Object
		if (catMap != null) {
			
			this.id = LongConverter.toLong(catMap.get("id"));
			// parentId is converted only when present, so a category without one keeps a null
			// parent.
			if(catMap.get("parentId")!=null){
				this.parentId = LongConverter.toLong(catMap.get("parentId"));
			}
			this.typeId = (Integer) catMap.get("typeId");
			this.code = (String) catMap.get("code");
			// A map without an "actived" key replaces the true default with null.
			this.actived = (Boolean) catMap.get("actived");
		}
		
	}
	
	public EvrelorCategory() {
		super();
	}

	public Boolean getActived() {
		return actived;
	}

	public String getCode() {
		return code;
	}

	public Long getId() {
		return id;
	}

	public Integer getLabelResId() {
		return labelResId;
	}

	public Long getParentId() {
		return parentId;
	}

	public Integer getTypeId() {
		return typeId;
	}
	
	public void setActived(Boolean actived) {
		this.actived = actived;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setLabelResId(Integer labelResId) {
		this.labelResId = labelResId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
	
}

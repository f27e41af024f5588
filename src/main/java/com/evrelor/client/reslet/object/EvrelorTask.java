/*
 * Holds a task record exchanged with the server: owner and handler ids, type and status codes,
 * timing, price and location. Its static helpers turn a status code into a localized label through
 * Android resources and build a task from the generic JSON map used for list display. The isStatut
 * checks compare the stored status with the same four status constants. Most fields start with
 * defaults, so a fresh task is available, unflagged and priced at zero in EUR.
 */
package com.evrelor.client.reslet.object;

import android.content.Context;

import com.evrelor.client.R;
import com.evrelor.client.util.LongConverter;

import java.util.Date;
import java.util.LinkedHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Model object for Evrelor tasks
 */
public class EvrelorTask {

	/**
	 * Type codes 1 to 8 for typeId; no method in this class reads them.
	 */
	public static final int TYPE_OTHERGUY = 1;
	public static final int TYPE_DELIVERY = 2;
	public static final int TYPE_SHOPPING = 3;
	public static final int TYPE_HOUSEGARDEN = 4;
	public static final int TYPE_SKILLS = 5;
	public static final int TYPE_SHORTRENT = 6;
	public static final int TYPE_FOODKITCHEN = 7;
	public static final int TYPE_MISCELL = 8;

	/**
	 * Status codes stored in statusId; getStatusLabel and the isStatut checks compare against
	 * exactly these four values.
	 */
	public static final int AVAI_ST = 1;
	public static final int INPR_ST = 2;
	public static final int DONE_ST = 3;
	public static final int DELT_ST = 4;

	private Long id;
	/**
	 * New tasks start as available (1) until a setter or the map factory changes the status.
	 */
	private Integer statusId  = EvrelorTask.AVAI_ST;
	private Long categoryId;
	private Long userOwnerId;
	private String userOwnerShortName = "";
	private Long userHandlerId;

	private Date creationDate;
	private Date updateDate;
	private Integer typeId;
	private String description;
	private Integer lenghtExecMinute;// duration
	private Boolean timeExecAsap = false;
	private Date timeExecDate;
	/**
	 * The currency defaults to "EUR" and the price fields to zero, so price fields that were never
	 * set read as zero rather than null.
	 */
	private String currencyCode = "EUR";
	private String priceDisplay = "";
	private Float priceValidate = 0f;
	private Float priceRangeMin = 0f;
	private Float priceRangeMax = 0f;
	private String locCountryCode;
	private String locAddress;
	private Double locLatitude;
	private Double locLongitude;
	/**
	 * These flags default to kept in both histories, active, unflagged and not deleted. The map
	 * factory does not read them, so tasks built from it keep these values.
	 */
	private Boolean historyOwner = true;
	private Boolean historyHandler = true;
	private Boolean actived = true;
	private Boolean flaged = false;
	private Boolean deleted = false;
	private String historyLog = "";
	private String extraData = "";

	/**
	 * Utility method to get the label of a status
	 * 
	 * @param ctx
	 * @param statusId
	 * @return the label, or an empty string for an unknown status
	 */
	public static String getStatusLabel(Context ctx, int statusId) {
		// Compares the int against each status constant in turn; any other id, such as 0 or 5,
		// falls through to the empty string.
		if (statusId == EvrelorTask.AVAI_ST) {
			return ctx.getResources().getString(R.string.task_status_avai_label);
		} else if (statusId == EvrelorTask.INPR_ST) {
			return ctx.getResources().getString(R.string.task_status_inpr_label);
		} else if (statusId == EvrelorTask.DONE_ST) {
			return ctx.getResources().getString(R.string.task_status_done_label);
		} else if (statusId == EvrelorTask.DELT_ST) {
			return ctx.getResources().getString(R.string.task_status_delt_label);
		}
		return "";
	}

	/**
	 * Get a EvrelorTask object from a raw generic LinkedHashMap about a
	 * EvrelorTask created by Json conversion
	 * 
	 * @param hTaskMap
	 * @return
	 */
	public static EvrelorTask getEvrelorTaskForListDisplay(
			LinkedHashMap<String, Object> hTaskMap) {
		// Starts from a default task, so any field the map does not cover (description, dates,
		// handler, address, country, price range, flags) keeps its initial value.
		EvrelorTask task = new EvrelorTask();
		if (hTaskMap != null) {
			// Each key is read directly. A missing or null value for userOwnerShortName,
			// currencyCode, priceValidate, priceDisplay or extraData throws NullPointerException
			// on toString(), and a value of another type fails the casts.
			task.setId(LongConverter.toLong(hTaskMap.get("id")));
			task.setStatusId((Integer)(hTaskMap.get("statusId")));
			task.setCategoryId(LongConverter.toLong(hTaskMap.get("categoryId")));
			task.setUserOwnerId(LongConverter.toLong(hTaskMap.get("userOwnerId")));
			task.setUserOwnerShortName(hTaskMap.get("userOwnerShortName").toString());
			task.setTypeId((Integer)(hTaskMap.get("typeId")));
			task.setCurrencyCode(hTaskMap.get("currencyCode").toString());
			// The number must arrive as a Double and is passed through its string form to reach a
			// Float; for example, 12.5 becomes "12.5" and then 12.5f.
			task.setPriceValidate(Float.parseFloat(((Double)hTaskMap.get("priceValidate")).toString()));
			task.setPriceDisplay(hTaskMap.get("priceDisplay").toString());
			task.setLenghtExecMinute((Integer)(hTaskMap.get("lenghtExecMinute")));
			task.setTimeExecAsap((Boolean)(hTaskMap.get("timeExecAsap")));
			// Date takes the converted long as milliseconds since the epoch.
			task.setTimeExecDate(new Date(LongConverter.toLong(hTaskMap.get("timeExecDate")).longValue()));
			task.setLocLatitude((Double)(hTaskMap.get("locLatitude")));
			task.setLocLongitude((Double)(hTaskMap.get("locLongitude")));
			task.setExtraData(hTaskMap.get("extraData").toString());
		}
		return task;
	}

	/**
	 * Leaves every field at its declared default; the map factory builds on this constructor.
	 */
	public EvrelorTask() {
		super();
	}

	public Boolean getActived() {
		return actived;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	/**
	 * Date of creation of the task
	 * 
	 * @return
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public String getDescription() {
		return description;
	}

	public String getExtraData() {
		return extraData;
	}

	public Boolean getFlaged() {
		return flaged;
	}

	public Boolean getHistoryHandler() {
		return historyHandler;
	}

	public String getHistoryLog() {
		return historyLog;
	}

	public Boolean getHistoryOwner() {
		return historyOwner;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Duration in minutes
	 * 
	 * @return Duration in minutes
	 */
	public Integer getLenghtExecMinute() {
		return lenghtExecMinute;
	}

	public String getLocAddress() {
		return locAddress;
	}

	/**
	 * Country code of the task location
	 * 
	 * @return
	 */
	public String getLocCountryCode() {
		return locCountryCode;
	}

	public Double getLocLatitude() {
		return locLatitude;
	}

	public Double getLocLongitude() {
		return locLongitude;
	}

	public String getPriceDisplay() {
		return priceDisplay;
	}

	public Float getPriceRangeMax() {
		return priceRangeMax;
	}

	public Float getPriceRangeMin() {
		return priceRangeMin;
	}

	public Float getPriceValidate() {
		return priceValidate;
	}

	public Integer getStatusId() {
		return statusId;
	}

	/**
	 * @param context
	 * @return
	 */
	@JsonIgnore
	public String getStatusLabel(Context context) {
		// statusId is unboxed to int for the static overload, so a task whose status was set to
		// null throws NullPointerException here; any other unknown id gives an empty label.
		return getStatusLabel(context, statusId);
	}

	/**
	 * Whether the task is to be executed as soon as possible
	 * 
	 * @return
	 */
	public Boolean getTimeExecAsap() {
		return timeExecAsap;
	}

	/**
	 * Date de début d'éxecution de la tache
	 * 
	 * @return
	 */
	public Date getTimeExecDate() {
		return timeExecDate;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public Long getUserHandlerId() {
		return userHandlerId;
	}

	public Long getUserOwnerId() {
		return userOwnerId;
	}
	
	
	public String getUserOwnerShortName() {
		return userOwnerShortName;
	}
	

	public void setActived(Boolean actived) {
		this.actived = actived;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setFlaged(Boolean flaged) {
		this.flaged = flaged;
	}

	public void setHistoryHandler(Boolean historyHandler) {
		this.historyHandler = historyHandler;
	}

	public void setHistoryLog(String historyLog) {
		this.historyLog = historyLog;
	}

	public void setHistoryOwner(Boolean historyOwner) {
		this.historyOwner = historyOwner;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Duration in minutes
	 * 
	 * @param lenghtExecMinute
	 *            Duration in minutes
	 */
	public void setLenghtExecMinute(Integer lenghtExecMinute) {
		this.lenghtExecMinute = lenghtExecMinute;
	}

	public void setLocAddress(String locAddress) {
		this.locAddress = locAddress;
	}

	/**
	 * Country code of the task location
	 * 
	 * @param locCountryCode
	 */
	public void setLocCountryCode(String locCountryCode) {
		this.locCountryCode = locCountryCode;
	}

	public void setLocLatitude(Double locLatitude) {
		this.locLatitude = locLatitude;
	}

	public void setLocLongitude(Double locLongitude) {
		this.locLongitude = locLongitude;
	}

	public void setPriceDisplay(String priceDisplay) {
		this.priceDisplay = priceDisplay;
	}

	public void setPriceRangeMax(Float priceRangeMax) {
		this.priceRangeMax = priceRangeMax;
	}

	public void setPriceRangeMin(Float priceRangeMin) {
		this.priceRangeMin = priceRangeMin;
	}

	public void setPriceValidate(Float priceValidate) {
		this.priceValidate = priceValidate;
	}

	public void setStatusId(Integer statusId) {
		// Accepts null; after that, the instance getStatusLabel throws while every isStatut check
		// returns false.
		this.statusId = statusId;
	}

	/**
	 * Whether the task is to be executed as soon as possible
	 * 
	 * @param timeExecAsap
	 *            the timeExecAsap to set
	 */
	public void setTimeExecAsap(Boolean timeExecAsap) {
		this.timeExecAsap = timeExecAsap;
	}

	/**
	 * Date de début d'éxecution de la tache
	 * 
	 * @param timeExecDate
	 *            the timeExecDate to set
	 */
	public void setTimeExecDate(Date timeExecDate) {
		this.timeExecDate = timeExecDate;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUserHandlerId(Long userHandlerId) {
		this.userHandlerId = userHandlerId;
	}

	public void setUserOwnerId(Long userOwnerId) {
		this.userOwnerId = userOwnerId;
	}
	
	public void setUserOwnerShortName(String userOwnerShortName) {
		this.userOwnerShortName = userOwnerShortName;
	}

	/**
	 * The JsonIgnore annotation keeps these derived checks out of Jackson's property handling.
	 */
	@JsonIgnore
	public Boolean isStatutAvailable() {
		// The null check must come first, because comparing the Integer with the int constant
		// unboxes it and would throw on null. Unboxing also makes this a value comparison rather
		// than a reference one, and the three checks below follow the same pattern.
		return (getStatusId() != null && getStatusId() == AVAI_ST);
	}

	@JsonIgnore
	public Boolean isStatutDelete() {
		return (getStatusId() != null && getStatusId() == DELT_ST);
	}

	@JsonIgnore
	public Boolean isStatutDone() {
		return (getStatusId() != null && getStatusId() == DONE_ST);
	}

	@JsonIgnore
	public Boolean isStatutInProgress() {
		return (getStatusId() != null && getStatusId() == INPR_ST);
	}
}

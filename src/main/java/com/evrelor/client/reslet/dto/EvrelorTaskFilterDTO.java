/*
 * Holds task filter settings: owner or handler id, paging through offset and limit, flags for
 * history, availability, deleted tasks and ordering, a nearby position with country code and mode,
 * and a forceRefresh flag. It has only the implicit constructor, so each object starts from the
 * field defaults below and is changed only through the setters.
 */
package com.evrelor.client.reslet.dto;

public class EvrelorTaskFilterDTO {

  /**
   * Both ids stay null unless their setters are called.
   */
  private Long    userHandlerId;
  private Long    userOwnerId;

  /**
   * These boxed defaults start non-null, but each setter accepts null, so code that unboxes a
   * getter result, as in if (getShowHistory()), can then throw NullPointerException.
   */
  private Boolean showHistory     = false;
  private Integer offset          = 0;
  private Integer limit           = 0;
  private Boolean onlyAvailable   = false;
  private Boolean noDeleted       = false;
  /**
   * Of the six Boolean flags, only orderByDate starts true.
   */
  private Boolean orderByDate     = true;
  private Boolean orderByDistance = false;

  /**
   * Country code and both coordinates start null, while nearbyMode starts as an empty String.
   */
  private String  nearbyCountryCode;
  private Double  nearbyPosLatitude;
  private Double  nearbyPosLongitude;
  private String  nearbyMode      = "";

  private Boolean forceRefresh    = false;

  public Boolean getForceRefresh() {
    return this.forceRefresh;
  }

  public Integer getLimit() {
    return this.limit;
  }

  public String getNearbyCountryCode() {
    return this.nearbyCountryCode;
  }

  public String getNearbyMode() {
    return this.nearbyMode;
  }

  public Double getNearbyPosLatitude() {
    return this.nearbyPosLatitude;
  }

  public Double getNearbyPosLongitude() {
    return this.nearbyPosLongitude;
  }

  public Boolean getNoDeleted() {
    return this.noDeleted;
  }

  public Integer getOffset() {
    return this.offset;
  }

  public Boolean getOnlyAvailable() {
    return this.onlyAvailable;
  }

  public Boolean getOrderByDate() {
    return this.orderByDate;
  }

  public Boolean getOrderByDistance() {
    return this.orderByDistance;
  }

  public Boolean getShowHistory() {
    return this.showHistory;
  }

  public Long getUserHandlerId() {
    return this.userHandlerId;
  }

  public Long getUserOwnerId() {
    return this.userOwnerId;
  }

  public void setForceRefresh(Boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
  }

  public void setLimit(Integer limit) {
    this.limit = limit;
  }

  public void setNearbyCountryCode(String nearbyCountryCode) {
    this.nearbyCountryCode = nearbyCountryCode;
  }

  public void setNearbyMode(String nearbyMode) {
    this.nearbyMode = nearbyMode;
  }

  public void setNearbyPosLatitude(Double nearbyPosLatitude) {
    this.nearbyPosLatitude = nearbyPosLatitude;
  }

  public void setNearbyPosLongitude(Double nearbyPosLongitude) {
    this.nearbyPosLongitude = nearbyPosLongitude;
  }

  public void setNoDeleted(Boolean noDeleted) {
    this.noDeleted = noDeleted;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setOnlyAvailable(Boolean onlyAvailable) {
    this.onlyAvailable = onlyAvailable;
  }

  public void setOrderByDate(Boolean orderByDate) {
    this.orderByDate = orderByDate;
  }

  public void setOrderByDistance(Boolean orderByDistance) {
    this.orderByDistance = orderByDistance;
  }

  public void setShowHistory(Boolean showHistory) {
    this.showHistory = showHistory;
  }

  public void setUserHandlerId(Long userHandlerId) {
    this.userHandlerId = userHandlerId;
  }

  public void setUserOwnerId(Long userOwnerId) {
    this.userOwnerId = userOwnerId;
  }

}

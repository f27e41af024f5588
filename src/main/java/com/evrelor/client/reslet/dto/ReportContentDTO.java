/*
 * Carries a report type code and a content id.
 */
package com.evrelor.client.reslet.dto;

public class ReportContentDTO {
  /**
   * reportType is a plain int with no check against these codes; the no-argument constructor
   * leaves it 0, which matches neither.
   */
  public static final int REPORT_TYPE_PROFILE_CONTENT = 1;
  public static final int REPORT_TYPE_TASK_CONTENT = 2;

  private int             reportType;
  private long            contentId;

  public ReportContentDTO() {

  }

  public ReportContentDTO(int type, long contentId) {
    this.reportType = type;
    this.contentId = contentId;
  }

  public long getContentId() {
    return this.contentId;
  }

  public int getReportType() {
    return this.reportType;
  }

  public void setContentId(long contentId) {
    this.contentId = contentId;
  }

  public void setReportType(int type) {
    this.reportType = type;
  }

}

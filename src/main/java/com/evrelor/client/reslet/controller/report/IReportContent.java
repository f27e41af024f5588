/*
 * Restlet contract binding report to HTTP PUT: a ReportContentDTO goes in and no result comes
 * back.
 */
package com.evrelor.client.reslet.controller.report;

import com.evrelor.client.reslet.dto.ReportContentDTO;

import org.restlet.resource.Put;

public interface IReportContent {
  @Put
  public void report(ReportContentDTO report);
}

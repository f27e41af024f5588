package com.evrelor.client.activity.profile;

import com.evrelor.client.reslet.controller.report.IReportContent;
import com.evrelor.client.reslet.dto.ReportContentDTO;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Reports the shown profile to the moderators; the call runs on its own thread.
 */
public class ReportProfileTask implements Runnable {

    private final long userId;

    public ReportProfileTask(ProfileActivity activity) {
        userId = ProfileActivity.user.getId();
    }

    @Override
    public void run() {
        new Thread() {
            @Override
            public void run() {
                try {
                    new ClientResource(UrlBuilder.build(IReportContent.class)).wrap(IReportContent.class)
                            .report(new ReportContentDTO(ReportContentDTO.REPORT_TYPE_PROFILE_CONTENT, userId));
                } catch (RuntimeException e) {
                    // the report is lost; the screen already shows it as sent
                }
            }
        }.start();
    }
}

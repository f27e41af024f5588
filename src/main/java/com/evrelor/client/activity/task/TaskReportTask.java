package com.evrelor.client.activity.task;

import com.evrelor.client.reslet.controller.report.IReportContent;
import com.evrelor.client.reslet.dto.ReportContentDTO;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Reports the shown task to the moderators; the call runs on its own thread.
 */
public class TaskReportTask implements Runnable {

	private final long taskId;

	public TaskReportTask(TaskDetailsActivity activity) {
		taskId = TaskDetailsActivity.taskId;
	}

	@Override
	public void run() {
		new Thread() {
			@Override
			public void run() {
				try {
					new ClientResource(UrlBuilder.build(IReportContent.class)).wrap(IReportContent.class)
							.report(new ReportContentDTO(ReportContentDTO.REPORT_TYPE_TASK_CONTENT, taskId));
				} catch (RuntimeException e) {
					// the report is lost; the screen already shows it as sent
				}
			}
		}.start();
	}
}

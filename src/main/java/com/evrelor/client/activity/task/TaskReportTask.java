package com.evrelor.client.activity.task;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.report.IReportContent;
import com.evrelor.client.reslet.dto.ReportContentDTO;
import com.evrelor.client.reslet.error.ResletClientErrorDisplay;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Reports the shown task to the moderators; the call runs on its own thread.
 */
public class TaskReportTask implements Runnable {

	private final TaskDetailsActivity activity;
	private final long taskId;
	private final Boolean wasFlaged;

	public TaskReportTask(TaskDetailsActivity activity) {
		this.activity = activity;
		taskId = TaskDetailsActivity.taskId;
		wasFlaged = TaskDetailsActivity.task.getFlaged();
	}

	@Override
	public void run() {
		new Thread() {
			@Override
			public void run() {
				try {
					new ClientResource(UrlBuilder.build(IReportContent.class)).wrap(IReportContent.class)
							.report(new ReportContentDTO(ReportContentDTO.REPORT_TYPE_TASK_CONTENT, taskId));
				} catch (final RuntimeException e) {
					// The report did not reach the moderators: the task shows its earlier state again,
					// and the error.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TaskDetailsActivity.task.setFlaged(wasFlaged);
							activity.findViewById(R.id.task_details_report_button).setSelected(wasFlaged);
							ResletClientErrorDisplay.displayErrorDialog(activity, e);
						}
					});
				}
			}
		}.start();
	}
}

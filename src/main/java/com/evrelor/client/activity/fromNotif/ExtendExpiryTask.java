/*
 * Sends the id of NotifTaskExpiredActivity's static notifiedTask to the extend service, together
 * with the day count given at construction. On success, the screen finishes with RESULT_OK so the
 * activity that started it can tell the extension went through.
 */
package com.evrelor.client.activity.fromNotif;

import android.app.Activity;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskExtend;
import com.evrelor.client.reslet.dto.EvrelorTaskExtendDTO;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Extends the expired task by the chosen number of days, then closes the screen.
 */
public class ExtendExpiryTask extends BackgroundTask<Void> {

	private NotifTaskExpiredActivity activity;
	private int days;

	public ExtendExpiryTask(NotifTaskExpiredActivity owner, NotifTaskExpiredActivity host, int spinnerRes, int days) {
		super(owner, spinnerRes);
		activity = owner;
		this.days = days;
	}

	@Override
	protected Void doInBackground() throws Exception {
		// notifiedTask must be set before this task runs, because its id is read here.
		new ClientResource(UrlBuilder.build(IEvrelorTaskExtend.class)).wrap(IEvrelorTaskExtend.class)
				.extend(new EvrelorTaskExtendDTO(NotifTaskExpiredActivity.notifiedTask.getId(), days));
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}

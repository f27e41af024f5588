package com.evrelor.client.activity.fromNotif;

import android.app.Activity;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskExtend;
import com.evrelor.client.reslet.dto.EvrelorTaskExtendDTO;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.task.BaseTask;

import org.restlet.resource.ClientResource;

/**
 * Extends the expired task by the chosen number of days, then closes the screen.
 */
public class ExtendExpiryTask extends BaseTask {

	private NotifTaskExpiredActivity activity;
	private int days;

	public ExtendExpiryTask(NotifTaskExpiredActivity owner, NotifTaskExpiredActivity host, int spinnerRes, int days) {
		super(owner, host, spinnerRes);
		activity = owner;
		this.days = days;
	}

	@Override
	protected Object doInBackground() throws Exception {
		new ClientResource(UrlBuilder.build(IEvrelorTaskExtend.class)).wrap(IEvrelorTaskExtend.class)
				.extend(new EvrelorTaskExtendDTO(NotifTaskExpiredActivity.notifiedTask.getId(), days));
		return null;
	}

	@Override
	protected void onSuccess(Object result) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	protected void onFailure(Exception e) {
		activity.unlockClicks();
		super.onFailure(e);
	}
}

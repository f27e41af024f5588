package com.evrelor.client.activity.task;

import android.widget.Toast;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUserMail;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Fetches the counterpart's mail address and current phone in the background, then shows the
 * contact details. No spinner: the screen is already showing the name.
 */
public class UserContactLoadTask {

	private final TaskUserContactActivity activity;

	public UserContactLoadTask(TaskUserContactActivity owner, TaskUserContactActivity host) {
		activity = owner;
	}

	public void launch() {
		final Long userId = TaskUserContactActivity.user.getId();
		new Thread() {
			@Override
			public void run() {
				final String mail;
				final EvrelorUser fresh;
				try {
					mail = new ClientResource(UrlBuilder.build(IEvrelorUserMail.class)).wrap(IEvrelorUserMail.class).getMailAddress(userId);
					fresh = new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class).getById(userId);
				} catch (Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, R.string.common_server_error_communication_message, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TaskUserContactActivity.email = mail;
						TaskUserContactActivity.user = fresh;
						activity.bindContactInfo();
					}
				});
			}
		}.start();
	}
}

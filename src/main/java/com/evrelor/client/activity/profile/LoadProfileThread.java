/*
 * Fetches the user again in a plain thread; if the fetch throws, the thread just ends. On success,
 * only the phone and mail check flags are copied into ProfileEditActivity's static user, on the UI
 * thread. The avatar is loaded into photoView only while avatarChanged is false.
 */
package com.evrelor.client.activity.profile;

import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.util.AvatarLoader;

import org.restlet.resource.ClientResource;

/**
 * Fetches the stored profile and avatar of the user being edited; the form's fields stay as typed.
 */
public class LoadProfileThread extends Thread {

	private ProfileEditActivity activity;
	private Long userId;

	public LoadProfileThread(ProfileEditActivity activity, Long userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void run() {
		final EvrelorUser fresh;
		try {
			fresh = new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class).getById(userId);
		} catch (Exception e) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProfileEditActivity.user.setPhoneCheck(fresh.getPhoneCheck());
				ProfileEditActivity.user.setMailCheck(fresh.getMailCheck());
				if (!ProfileEditActivity.avatarChanged) {
					AvatarLoader.load(activity, ProfileEditActivity.photoView, userId);
				}
			}
		});
	}
}

/*
 * Works entirely from ProfileEditActivity's static state: the screen mode picks create or update,
 * and the avatarChanged flag decides whether the photo view's bitmap is uploaded after the profile
 * is saved. Exceptions from either call go to the caller.
 */
package com.evrelor.client.activity.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUserCreate;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUserUpdate;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.webservice.utils.AvatarApiUtils;

import org.restlet.resource.ClientResource;

/**
 * Sends the profile (created or updated) and, when it changed, the avatar. Runs on the calling
 * thread.
 */
public class SaveProfileRunnable implements Runnable {

	public SaveProfileRunnable(ProfileEditActivity activity) {
	}

	@Override
	public void run() {
		if (ProfileEditActivity.screenMode == ProfileEditMode.CREATE) {
			// Create replaces the static user with the server's reply, so the avatar upload below
			// uses the id the server assigned. On update, the returned value is not read.
			ProfileEditActivity.user = new ClientResource(UrlBuilder.build(IEvrelorUserCreate.class))
					.wrap(IEvrelorUserCreate.class).create(ProfileEditActivity.user);
		} else {
			new ClientResource(UrlBuilder.build(IEvrelorUserUpdate.class)).wrap(IEvrelorUserUpdate.class)
					.update(ProfileEditActivity.user);
		}
		if (ProfileEditActivity.avatarChanged) {
			// The photo view must hold a BitmapDrawable here; any other drawable throws
			// ClassCastException.
			Bitmap avatar = ((BitmapDrawable) ProfileEditActivity.photoView.getDrawable()).getBitmap();
			// The upload is authenticated with the session's email and password, not with the user
			// object.
			AvatarApiUtils.uploadProfileBitmap(ProfileEditActivity.user.getId(), ProfileEditActivity.session.getEmail(),
					ProfileEditActivity.session.getPassword(), avatar);
		}
	}
}

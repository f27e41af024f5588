package com.evrelor.client.util;

import android.app.Activity;
import android.widget.ImageView;

import com.evrelor.client.webservice.service.EvrelorGae;
import com.squareup.picasso.Picasso;

/**
 * Loads a user's avatar from the server into a view in the background; the view keeps its image
 * when there is none.
 */
public class AvatarLoader {

	public static void load(Activity activity, ImageView imageView, Long userId) {
		Picasso.with(activity).load(EvrelorGae.obtainGetUserAvatarUrl(userId)).noPlaceholder().into(imageView);
	}
}

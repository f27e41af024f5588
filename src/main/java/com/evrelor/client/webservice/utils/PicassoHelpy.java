package com.evrelor.client.webservice.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso, which loads the avatars and pictures of the screens.
 */
public abstract class PicassoHelpy {

	public static Picasso with(Context context) {
		return Picasso.with(context.getApplicationContext());
	}
}

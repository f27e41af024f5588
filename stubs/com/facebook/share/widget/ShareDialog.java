// Stand-in for the Facebook SDK 4 share dialog (see FacebookSdk): opens the web share page of the
// link in a browser, as the SDK does when the Facebook app is missing.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
	private final Activity mActivity;
	private final Fragment mFragment;

	public ShareDialog(Activity activity) {
		mActivity = activity;
		mFragment = null;
	}

	public ShareDialog(Fragment fragment) {
		mActivity = null;
		mFragment = fragment;
	}

	public static boolean canShow(Class<?> contentType) {
		return FacebookSdk.isInitialized() && ShareLinkContent.class.isAssignableFrom(contentType);
	}

	public void show(ShareLinkContent content) {
		Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
				.appendQueryParameter("u", String.valueOf(content.getContentUrl()))
				.appendQueryParameter("description", content.getContentDescription())
				.appendQueryParameter("picture", String.valueOf(content.getImageUrl())).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (mFragment != null) {
			mFragment.startActivity(intent);
		} else {
			mActivity.startActivity(intent);
		}
	}
}

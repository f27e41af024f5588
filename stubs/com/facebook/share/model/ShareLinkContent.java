// Stand-in for the Facebook SDK 4 link content (see FacebookSdk): the link, its picture and text.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, which extends ShareContent and holds a title, this stub keeps only link,
 * picture, description.
 */
public final class ShareLinkContent {
	private final Uri mContentUrl;
	private final Uri mImageUrl;
	private final String mContentDescription;

	private ShareLinkContent(Builder builder) {
		mContentUrl = builder.mContentUrl;
		mImageUrl = builder.mImageUrl;
		mContentDescription = builder.mContentDescription;
	}

	public Uri getContentUrl() {
		return mContentUrl;
	}

	public Uri getImageUrl() {
		return mImageUrl;
	}

	public String getContentDescription() {
		return mContentDescription;
	}

	public static final class Builder {
		private Uri mContentUrl;
		private Uri mImageUrl;
		private String mContentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}

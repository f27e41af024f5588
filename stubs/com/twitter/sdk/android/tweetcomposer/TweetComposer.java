// Stand-in for Twitter's TweetComposer (a share service these machines lack): opens the web
// tweet page with the text in a browser, as the composer does when the Twitter app is missing.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

	public static class Builder {
		private final Context mContext;
		private String mText = "";

		public Builder(Context context) {
			mContext = context;
		}

		public Builder text(String text) {
			mText = text;
			return this;
		}

		public void show() {
			Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", mText).build();
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}

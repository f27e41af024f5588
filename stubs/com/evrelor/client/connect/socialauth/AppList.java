// Stand-in for socialauth-android's share-list item (see SocialAuthAdapter).
package com.evrelor.client.connect.socialauth;

import android.graphics.drawable.Drawable;

public class AppList {
	public String appName;
	public Drawable drawable;
}

// Stand-in for socialauth-android's Util (see SocialAuthAdapter): the screen density of the UI.
package com.evrelor.client.connect.socialauth;

import android.content.Context;

public class Util {
	public static int UI_DENSITY;

	public static int getDisplayDpi(Context context) {
		UI_DENSITY = context.getResources().getDisplayMetrics().densityDpi;
		return UI_DENSITY;
	}
}

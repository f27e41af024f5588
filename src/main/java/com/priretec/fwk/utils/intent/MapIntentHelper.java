package com.priretec.fwk.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a map app on a place.
 */
public final class MapIntentHelper {

    private MapIntentHelper() {
    }

    public static void showLocation(Context context, Float latitude, Float longitude) {
        Uri geo = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
        context.startActivity(new Intent(Intent.ACTION_VIEW, geo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

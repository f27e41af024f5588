package com.priretec.fwk.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shares through the Twitter app.
 */
public final class TwitterIntentHelper {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private TwitterIntentHelper() {
    }

    /** A send intent aimed at the Twitter app, or null when it is not installed. */
    public static Intent getTwitterIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }

    /** Sends text, and image when given, with the intent of {@link #getTwitterIntent}. */
    public static void share(Intent intent, Context context, String text, Bitmap image) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "share", text);
            if (uri != null) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            }
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

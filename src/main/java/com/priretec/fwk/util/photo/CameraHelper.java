package com.priretec.fwk.util.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Takes a photo with the camera app; the result comes back as a small bitmap in the "data" extra.
 */
public final class CameraHelper {

    private CameraHelper() {
    }

    public static void takePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /** The photo of the camera app's result, or null when there is none. */
    public static Bitmap getPhoto(Intent result) {
        if (result == null || result.getExtras() == null) {
            return null;
        }
        return (Bitmap) result.getExtras().get("data");
    }
}

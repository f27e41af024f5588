package com.priretec.fwk.util.photo;

import android.content.Context;
import android.content.Intent;

/**
 * Picks an image from the gallery apps.
 */
public final class GalleryHelper {

    private GalleryHelper() {
    }

    public static Intent createPickIntent(Context context, String chooserTitle) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pick, chooserTitle);
    }
}

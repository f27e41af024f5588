package com.evrelor.client.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class DrawableUtils {

	/**
	 * Draws the drawable resource into a bitmap of the given pixel size, e.g. a category icon for
	 * a list row.
	 */
	public static Drawable resizeImage(Context context, int drawableResId, int widthPx, int heightPx) {
		Drawable drawable = context.getResources().getDrawable(drawableResId);
		Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, widthPx, heightPx);
		drawable.draw(new Canvas(bitmap));
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}

/*
 * Bitmap helpers for scaling, cropping, rotating, rounding, bordering and overlaying images, plus
 * loading them from a content Uri or a URL. Most helpers build their result with
 * Bitmap.createBitmap, either through a Matrix or by drawing on a Canvas. The Uri loader decodes
 * in two passes: first only the bounds, then the pixels with a power-of-two sample size.
 */
package com.evrelor.client.webservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	private static final String LOG_TAG = "BitmapUtils";

	/**
	 * Return a rounded bitmap.
	 */
	public static Bitmap getRoundedBitmap(Bitmap oldBitmap, int targetHeight, int targetWidth) {
		// First draws an opaque circle, then draws the resized source with SRC_IN, so only pixels
		// inside the circle keep the image and the rest stays transparent. The radius is half the
		// width, so a target 200 wide by 100 high gets a circle of radius 100 centred at (100,
		// 50), clipped at the top and bottom.
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		final Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		canvas.drawCircle(targetWidth / 2, targetHeight / 2, targetWidth / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is stretched to exactly the target size, aspect ratio not kept, so that it
		// lines up with the circle when drawn at (0, 0).
		final Bitmap bitmap = getResizedBitmap(oldBitmap, targetHeight, targetWidth);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Return a bitmap resized to match wanted size.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
			// Each axis gets its own scale factor, e.g. 400x200 to 100x100 gives 0.25 and 0.5. The
			// false flag below turns filtering off, unlike most helpers here, which pass true.
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
			return resizedBitmap;
	}

	/**
	 * Transform a drawable into a bitmap.
	 */
	public static Bitmap drawableFromBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its own bitmap. Other drawables are rendered at their
		// intrinsic size, which must be at least 1 in each direction or createBitmap throws.
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	/**
	 * The Uri is opened twice because a decoded stream cannot be rewound. The first pass fills
	 * only outWidth and outHeight; the second decodes downsampled pixels. Returns null when the
	 * bounds can't be read, and decodeStream can also return null on the second pass.
	 */
	public static Bitmap getBitmapFromUri(Context ctx, Uri bitmapUri, int bitmapMaxSize) throws FileNotFoundException, IOException {
		// Read max size and resize bitmap
		InputStream input = ctx.getContentResolver().openInputStream(bitmapUri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true; // optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		// A value of -1 in either bound means the first pass could not decode the image.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
			return null;
		}

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// The division happens on ints before widening, so a 3000-pixel side with a max of 1024
		// gives 2 rather than 2.93. Sizes at or under the max give 1.0.
		double ratio = (originalSize > bitmapMaxSize) ? (originalSize / bitmapMaxSize) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The ratio is rounded down to a power of two, e.g. ratio 3 gives 2 and ratio 5 gives 4,
		// so a 3000-pixel side at ratio 3 decodes to about 1500.
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true; // optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = ctx.getContentResolver().openInputStream(bitmapUri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	/**
	 * highestOneBit keeps only the top set bit of the floored ratio, e.g. 6 becomes 4. A ratio
	 * below 1 floors to 0 and is mapped to 1, so inSampleSize is never 0.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			return 1;
		} else {
			return k;
		}
	}

    /**
     * Rotates, then scales by the requested width over the source width and the requested height
     * over the source height. A null bitmap or angle gives null; a null size throws on unboxing.
     */
    private static Bitmap rotateResizedImageBitmap(Bitmap bitmap, Float angle, Integer rotateWidth, Integer rotateHeight) {
        if ((bitmap == null) || (angle == null)) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        matrix.postScale((float) rotateWidth / bitmap.getWidth(), (float) rotateHeight / bitmap.getHeight());

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

	public static Bitmap rotateImageBitmap(Bitmap bitmap, Float angle) {
		if ((bitmap == null) || (angle == null)) {
			return null;
		}

		// Rotates around the bitmap's centre with filtering. createBitmap sizes the result to the
		// rotated bounds, so a 90-degree turn of 400x200 yields 200x400.
		Matrix matrix = new Matrix();
		float centerWidth = bitmap.getWidth() / 2f;
		float centerHeight = bitmap.getHeight() / 2f;
		matrix.setTranslate(centerWidth, centerHeight);
		matrix.preRotate(angle, centerWidth, centerHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Builds a black canvas as tall as the source and wider by the formula below, then draws the
	 * source centred horizontally at the top.
	 */
	private static Bitmap transformPortraitToLandscape(Bitmap originalBitmap) {
		Bitmap targetBitmap;

		// Worked example for a 300x600 source: 600*600/300 = 1200, minus 40 gives 1160. newHeight
		// is passed as the width and newWidth as the height, so the result is 1160 wide by 600
		// high and the source is drawn at x = 430.
		Integer marginWidth = (originalBitmap.getHeight() * originalBitmap.getHeight() / originalBitmap.getWidth());
		Integer newWidth = originalBitmap.getHeight();
		Integer newHeight = marginWidth - 40;
		targetBitmap = Bitmap.createBitmap(newHeight, newWidth, originalBitmap.getConfig());
		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(originalBitmap, (newHeight - originalBitmap.getWidth()) / 2, 0, null);

		return targetBitmap;
	}

	/**
	 * Grows the canvas by marginWidth on every side, fills it with marginColor and draws the
	 * source at (marginWidth, marginWidth), e.g. 100x80 with a margin of 5 gives 110x90. A null
	 * color or width throws on unboxing.
	 */
	public static Bitmap addBorder(Bitmap originalBitmap, Integer marginColor, Integer marginWidth) {
		Bitmap targetBitmap;
		Integer newWidth = originalBitmap.getWidth() + (marginWidth * 2);
		Integer newHeight = originalBitmap.getHeight() + (marginWidth * 2);
		targetBitmap = Bitmap.createBitmap(newWidth, newHeight, originalBitmap.getConfig());
		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawColor(marginColor);
		canvas.drawBitmap(originalBitmap, marginWidth, marginWidth, null);

		return targetBitmap;
	}

	public static Bitmap resizedImageBitmap(Bitmap bitmap, Integer resizeWidth, Integer resizeHeight) {
		if (bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		// Stretches to exactly resizeWidth by resizeHeight with filtering; the aspect ratio is not
		// kept.
		matrix.postScale((float) resizeWidth / bitmap.getWidth(), (float) resizeHeight / bitmap.getHeight());

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

    /**
     * Resize and crop.
     * Scales the bitmap to cover the wanted size, then cuts out the centered part.
     */
	public static Bitmap resizedCutImageBitmap(Bitmap bitmap, Integer finalWidth, Integer finalHeight) {
        if (bitmap == null) {
            return null;
        }

        Bitmap resultBitmap;
        Matrix matrix = new Matrix();

        Float originalRatio = Float.valueOf(bitmap.getWidth()) / Float.valueOf(bitmap.getHeight());
        Float rectRatio = Float.valueOf(finalWidth) / Float.valueOf(finalHeight);

        // A source wider than the target ratio is scaled to the target height and cropped
        // horizontally; otherwise it is scaled to the target width and cropped vertically. E.g.
        // 400x200 to 100x100: 2.0 > 1.0, scale 0.5 gives 200x100, and the crop starts at x = 50.
        if (originalRatio > rectRatio) {
            float scale = (float) finalHeight / bitmap.getHeight();
            matrix.postScale(scale, scale);

            Bitmap bitmapResize = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            resultBitmap = Bitmap.createBitmap(bitmapResize, (bitmapResize.getWidth() - finalWidth) / 2, 0,
                    finalWidth, finalHeight);

        } else {
            float scale = (float) finalWidth / bitmap.getWidth();
            matrix.postScale(scale, scale);

            Bitmap bitmapResize = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            resultBitmap = Bitmap.createBitmap(bitmapResize, 0, (bitmapResize.getHeight() - finalHeight) / 2,
                    finalWidth, finalHeight);
        }

		return resultBitmap;
	}

	public static Bitmap resizedImageBitmapByWith(Bitmap bitmap, Integer resizeWith) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// The height keeps the aspect ratio using int math, multiplying before dividing, e.g.
			// 400x300 to width 200 gives 200*300/400 = 150. Any fraction is dropped.
			Integer finalHeight = (resizeWith * bitmap.getHeight()) / bitmap.getWidth();
			matrix.postScale((float) resizeWith / bitmap.getWidth(), (float) finalHeight / bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			return null;
		}
	}

	public static Bitmap resizedImageBitmapByHeight(Bitmap bitmap, Integer resizeHeight) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// Same idea with the axes swapped, e.g. 400x300 to height 150 gives a width of
			// 150*400/300 = 200.
			Integer finalWidth = (resizeHeight * bitmap.getWidth()) / bitmap.getHeight();
			matrix.postScale((float) finalWidth / bitmap.getWidth(), (float) resizeHeight / bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			return null;
		}
	}

	public static Bitmap pictureUrlToBitmap(String pictureUrl) throws IOException {
		if (pictureUrl != null) {
			// This is a blocking network read. It returns null when the data is not a decodable
			// image, and the stream is closed even if decoding throws.
			URL url = new URL(pictureUrl);
			InputStream input = url.openStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} else {
			return null;
		}
	}

    /**
     * Merge bitmaps.
     * Use circle bitmap to draw on top of rect bitmap.
     * @param bitmapCircle the bitmap drawn centered on top
     * @param bitmapRect the bitmap used as background
     * @return The resulting merged bitmap.
     */
	public static Bitmap mergeBitmap(Bitmap bitmapCircle, Bitmap bitmapRect) {
		Bitmap resultBitmap = null;
		if (bitmapCircle != null && bitmapRect != null) {
			// Drawing happens on a mutable ARGB copy, so bitmapRect itself is not drawn on. If
			// either input is null, the result is null.
			resultBitmap = bitmapRect.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(resultBitmap);

			// Center circle bitmap on rect bitmap.
			Integer offsetCircleX = 0;
			Integer offsetCircleY = 0;
			// The offsets go negative when the top bitmap is larger, e.g. 100 wide over 80 gives
			// -10, and its edges are then clipped.
			offsetCircleX = (bitmapRect.getWidth() - bitmapCircle.getWidth()) / 2;
            offsetCircleY = (bitmapRect.getHeight() - bitmapCircle.getHeight()) / 2;
			canvas.drawBitmap(bitmapCircle, offsetCircleX, offsetCircleY, new Paint());
		}
		return resultBitmap;
	}

}

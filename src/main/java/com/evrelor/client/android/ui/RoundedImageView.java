/*
 * Draws its drawable's bitmap through BitmapUtils.getRoundedBitmap, inset inside an optional
 * filled circle of a surround color, as a single bitmap the size of the view. The surround
 * thickness and color come from XML attributes or the setters. onDraw builds that bitmap once and
 * keeps it in a weak reference. Every image setter clears the reference so the next draw rebuilds
 * from the new content.
 */
package com.evrelor.client.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrelor.client.R;
import com.evrelor.client.webservice.utils.BitmapUtils;

import java.lang.ref.WeakReference;

public class RoundedImageView extends ImageView {

	private int mSurroundThick = 0;

	private int mSurroundColor = 0;

	private WeakReference<Bitmap> mTransformedBitmap;

	public RoundedImageView(Context context) {
		super(context);
		init(context, null, -1);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (null != attrs) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
			// Indices 0 and 1 are positions within the RoundedImageView styleable; a default of 0
			// means no ring and no circle.
			mSurroundThick = (int) a.getDimension(0, 0f);
			mSurroundColor = a.getColor(1, 0);
			a.recycle();
		}
	}

	public void setSurroundThick(int surroundThick) {
		mSurroundThick = surroundThick;
	}

	public void setSurroundColor(int surroundColor) {
		mSurroundColor = surroundColor;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Dropping the cached bitmap makes onDraw rebuild it from the new drawable instead of
		// showing the previous image.
		mTransformedBitmap = null;
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		mTransformedBitmap = null;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		mTransformedBitmap = null;
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		mTransformedBitmap = null;
		super.setImageURI(uri);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// Before layout the size is 0, and Bitmap.createBitmap rejects a zero width or height, so
		// nothing is drawn until the view has a size.
		if (null != d && 0 != getWidth() && 0 != getHeight()) {
			Bitmap transformed = mTransformedBitmap == null ? null : mTransformedBitmap.get();
			if (transformed == null) {
				// The drawable is cast to BitmapDrawable, so content must be bitmap-backed. The
				// result is held weakly and rebuilt here whenever it has been collected; the local
				// reference keeps it until it is drawn.
				transformed = getTransformedBitmap(((BitmapDrawable) d).getBitmap(), getWidth(), getHeight(), mSurroundThick, mSurroundColor);
				mTransformedBitmap = new WeakReference<Bitmap>(transformed);
			}
			canvas.drawBitmap(transformed, 0, 0, null);
		}
	}

	private static Bitmap getTransformedBitmap(Bitmap bitmap, int width, int height, int surroundThick, int surroundColor) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// A color of 0 is fully transparent, so the circle is skipped and only the inner image is
		// drawn.
		if (surroundColor != 0) {
			paint.setColor(surroundColor);
			// The circle's center and radius use integer halves of the width; for a 100x100 view
			// it is centered at (50,50) with radius 50.
			canvas.drawCircle(width / 2, height / 2, width / 2, paint);
		}

		// The image shrinks by twice the thickness and is offset by it, leaving a visible ring;
		// with 100x100 and thickness 4 it is 92x92 at (4,4).
		canvas.drawBitmap(BitmapUtils.getRoundedBitmap(bitmap, width - (2 * surroundThick), height - (2 * surroundThick)), surroundThick, surroundThick, paint);

		return output;
	}
}

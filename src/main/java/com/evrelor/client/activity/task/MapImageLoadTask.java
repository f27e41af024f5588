package com.evrelor.client.activity.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evrelor.client.webservice.utils.BitmapUtils;

/**
 * Downloads a static map image and shows it in the given view. A failed download leaves the view
 * as it was.
 */
public class MapImageLoadTask extends Thread {

	private final ImageView target;
	private final String url;

	public MapImageLoadTask(ImageView target, String url) {
		this.target = target;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			final Bitmap bitmap = BitmapUtils.pictureUrlToBitmap(url);
			target.post(new Runnable() {
				@Override
				public void run() {
					target.setImageBitmap(bitmap);
				}
			});
		} catch (Exception e) {
			// no image: the view keeps its content
		}
	}
}

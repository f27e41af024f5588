/*
 * Built with the map's height in metres. run() draws a fresh bitmap the size of the radar view,
 * with a filled and a stroked circle centred on it, and puts that bitmap in the view.
 */
package com.evrelor.client.activity.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws the notification radius over the map: a circle whose size is the radius against the
 * map's height in metres.
 */
public class RadarUpdater implements Runnable {

	private Float mapSpanMeters;

	public RadarUpdater(NotificationActivity activity, Float mapSpanMeters) {
		this.mapSpanMeters = mapSpanMeters;
	}

	@Override
	public void run() {
		// Before layout the view can be 0 wide or high, and createBitmap rejects a zero size, so
		// both sides are kept at 1 or more.
		int width = Math.max(1, NotificationActivity.radarImageView.getWidth());
		int height = Math.max(1, NotificationActivity.radarImageView.getHeight());
		Bitmap radar = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Radius in pixels is the distance in metres over the span in metres, times the height.
		// For example, 1000 m over 4000 m on an 800 px view gives 200 px.
		float radius = NotificationActivity.notifConfig.getDistance() / mapSpanMeters * height;
		NotificationActivity.fillPaint.setColor(0x401E4E79);
		Canvas canvas = new Canvas(radar);
		// The same circle is drawn twice: first with the fill paint, then with the stroke paint
		// for its outline.
		canvas.drawCircle(width / 2f, height / 2f, radius, NotificationActivity.fillPaint);
		canvas.drawCircle(width / 2f, height / 2f, radius, NotificationActivity.strokePaint);
		NotificationActivity.radarImageView.setImageBitmap(radar);
	}
}

/*
 * Shows share targets as rows. Each label in data is paired with the drawable resource id at the
 * same index of imagesdata. Every row is styled as a TextView with the icon at its left.
 */
package com.evrelor.client.connect.socialauth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ShareButtonAdapter extends BaseAdapter {
	private final Context ctx;
	String[] data;
	int[] imagesdata;
	
	/**
	 * The two arrays are matched by index; imagesdata needs at least as many entries as data,
	 * since getCount uses only data's length.
	 */
	public ShareButtonAdapter(Context context, String[] data, int[] imagesdata) {
		ctx = context;
		this.data = data;
		this.imagesdata = imagesdata;
	}

	@Override
	public int getCount() {
		// Number of times getView method call depends upon data.length
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = new TextView(ctx);
		} else {
			textView = (TextView) convertView;
		}

		textView.setText(data[position]);
		Drawable d = ctx.getResources().getDrawable(imagesdata[position]);
		// High and extra-high density screens get a 50-pixel square icon; every other density,
		// including higher ones such as DENSITY_XXHIGH, gets 30 pixels.
		if(Util.UI_DENSITY==DisplayMetrics.DENSITY_XHIGH||Util.UI_DENSITY==DisplayMetrics.DENSITY_HIGH)
			d.setBounds(0, 0, 50, 50);
		else
			d.setBounds(0, 0, 30, 30);
		
		textView.setCompoundDrawables(d, null, null, null);
		
		textView.setPadding(14, 7, 7, 7);
		textView.setTextColor(Color.BLACK);		
		textView.setCompoundDrawablePadding(10);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
}

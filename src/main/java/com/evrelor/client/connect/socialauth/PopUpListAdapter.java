/*
 * Feeds a list of AppList entries to an Android list view. Each entry is drawn as one styled
 * TextView showing the entry's name with its icon at the left.
 */
package com.evrelor.client.connect.socialauth;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PopUpListAdapter extends BaseAdapter {
	private final Context ctx;
	ArrayList<AppList> data;
	int[] imagesdata;

	public PopUpListAdapter(Context context, ArrayList<AppList> data) {
		ctx = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Number of times getView method call depends upon data.size()
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AppList element, so callers must look the entry up
		// in data with this index.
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
			// Reuses a recycled row; the cast assumes every recycled view was built by this
			// method.
			textView = (TextView) convertView;
		}
		AppList listdata = data.get(position);

		textView.setText(listdata.appName);
		// Bounds are set to 60 by 60 pixels on each call because setCompoundDrawables draws a
		// drawable only within bounds already given to it.
		listdata.drawable.setBounds(0, 0, 60, 60);
		textView.setCompoundDrawables(listdata.drawable, null, null, null);
		textView.setTextSize(18);
		textView.setBackgroundColor(Color.parseColor("#303030"));
		textView.setPadding(18, 18, 18, 18);
		textView.setTextColor(Color.WHITE);
		textView.setCompoundDrawablePadding(20);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Returns the textView to be rendered on screen
		return textView;
	}
}

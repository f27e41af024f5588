package com.evrelor.client.service.helper;

import android.content.Context;

/**
 * The icon of each task status (1 available, 2 in progress, 3 done, 4 deleted): drawable
 * ic_map_state_avai, _inpr, _done, _delt.
 */
public class StatusIconProvider {

	private static final String[] CODES = { "avai", "inpr", "done", "delt" };

	private static StatusIconProvider instance;

	private final Context context;

	private StatusIconProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized StatusIconProvider getInstance(Context context) {
		if (instance == null) {
			instance = new StatusIconProvider(context);
		}
		return instance;
	}

	public int getIconRes(Integer statusId) {
		return context.getResources().getIdentifier("ic_map_state_" + CODES[statusId - 1], "drawable",
				context.getPackageName());
	}
}

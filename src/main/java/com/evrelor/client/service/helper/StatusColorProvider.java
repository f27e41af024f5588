/*
 * Maps a task status id to a colour resource by its position in COLORS, behind a shared instance
 * created on first request.
 */
package com.evrelor.client.service.helper;

import android.content.Context;

import com.evrelor.client.R;

/**
 * The colour of each task status (1 available, 2 in progress, 3 done, 4 deleted).
 */
public class StatusColorProvider {

	private static final int[] COLORS = { R.color.v1_status_avai, R.color.v1_status_inpr, R.color.v1_status_done,
			R.color.v1_status_delt };

	private static StatusColorProvider instance;

	public static synchronized StatusColorProvider getInstance(Context context) {
		if (instance == null) {
			instance = new StatusColorProvider();
		}
		return instance;
	}

	public int getColorRes(Integer statusId) {
		// Ids are 1-based, so status 3 reads COLORS[2]. An id outside 1 to 4 raises an index
		// exception, and a null id fails on unboxing.
		return COLORS[statusId - 1];
	}
}

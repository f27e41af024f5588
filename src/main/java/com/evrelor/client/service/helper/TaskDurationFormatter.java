package com.evrelor.client.service.helper;

import android.content.Context;

import com.evrelor.client.R;

/**
 * A task's duration as the label that the duration seek bars show for it
 * (R.array.task_long_seek_bar_minute_values / task_long_seek_bar_labels).
 */
public class TaskDurationFormatter {

	private static TaskDurationFormatter instance;

	private final int[] minuteValues;
	private final String[] labels;

	private TaskDurationFormatter(Context context) {
		minuteValues = context.getResources().getIntArray(R.array.task_long_seek_bar_minute_values);
		labels = context.getResources().getStringArray(R.array.task_long_seek_bar_labels);
	}

	public static synchronized TaskDurationFormatter getInstance(Context context) {
		if (instance == null) {
			instance = new TaskDurationFormatter(context);
		}
		return instance;
	}

	/**
	 * @return the label of the smallest duration that holds the minutes, "" for null
	 */
	public String format(Integer minutes) {
		if (minutes == null) {
			return "";
		}
		for (int i = 0; i < minuteValues.length; i++) {
			if (minutes <= minuteValues[i]) {
				return labels[i];
			}
		}
		return labels[labels.length - 1];
	}
}

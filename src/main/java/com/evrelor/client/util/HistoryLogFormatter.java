package com.evrelor.client.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads a task's historyLog, which the server writes as one line per event:
 * "epochMs|CODE|name" (CODE e.g. CREATED, PROPOSAL, ACCEPTED). Each line becomes {date text,
 * text of string task_history_&lt;code&gt;_label with the name}.
 */
public class HistoryLogFormatter {

	public static List<String[]> format(Context context, String historyLog) {
		List<String[]> lines = new ArrayList<String[]>();
		if (historyLog == null) {
			return lines;
		}
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		for (String line : historyLog.split("\n")) {
			String[] parts = line.split("\\|", 3);
			if (parts.length < 2) {
				continue;
			}
			int textRes = context.getResources().getIdentifier(
					"task_history_" + parts[1].toLowerCase() + "_label", "string", context.getPackageName());
			if (textRes == 0) {
				continue;
			}
			lines.add(new String[] { dateFormat.format(new Date(Long.parseLong(parts[0]))),
					context.getString(textRes, parts.length > 2 ? parts[2] : "") });
		}
		return lines;
	}
}

package com.evrelor.client.adapter.item;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.service.helper.StatusColorProvider;
import com.evrelor.client.service.helper.StatusIconProvider;
import com.evrelor.client.service.provider.CategoryProvider;

import java.text.SimpleDateFormat;

/**
 * A row of the user's task lists: status icon, category and price, date, status and note texts.
 */
public class TaskItemView extends LinearLayout {

	private final Long taskId;
	private final TextView statusText;
	private final TextView noteText;

	public TaskItemView(Context context, EvrelorTask task, SimpleDateFormat dateFormat) {
		super(context);
		taskId = task.getId();
		ImageView icon = new ImageView(context);
		icon.setImageResource(StatusIconProvider.getInstance(context).getIconRes(task.getStatusId()));
		addView(icon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		addView(texts);
		TextView title = new TextView(context);
		title.setText(CategoryProvider.getInstance(context).getCategoryName(task.getCategoryId()) + " - "
				+ Html.fromHtml(task.getPriceDisplay()));
		texts.addView(title);
		TextView date = new TextView(context);
		date.setText(task.getTimeExecDate() == null ? "" : dateFormat.format(task.getTimeExecDate()));
		texts.addView(date);
		statusText = new TextView(context);
		statusText.setTextColor(getResources().getColor(
				StatusColorProvider.getInstance(context).getColorRes(task.getStatusId())));
		texts.addView(statusText);
		noteText = new TextView(context);
		texts.addView(noteText);
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setStatusText(String text) {
		statusText.setText(text);
	}

	public void setNoteText(String text) {
		noteText.setText(text);
	}
}

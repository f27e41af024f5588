/*
 * Pages the feedback received by ProfileFeedbackActivity's static profileUser. loadItems sends
 * that user's id with the page's offset and limit to the feedback service, then converts each raw
 * map into a display DTO. getItemView builds a new vertical row per entry, holding the author
 * name, a small five-star rating bar, the comment and the date. The author text carries the
 * author's user id as its tag and uses the activity as its click listener, so the activity's
 * onClick receives a view whose tag holds that id.
 */
package com.evrelor.client.activity.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.taskFeedback.IEvrelorTaskFeedbackUser;
import com.evrelor.client.reslet.dto.EvrelorTaskFeedbackDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskFeedbackFilterDTO;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.util.NameFormatter;
import com.priretec.fwk.ui.list.InfiniteList;

import org.restlet.resource.ClientResource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pages of the feedback the shown user received: author (tap opens the author), note, comment and
 * date.
 */
public class FeedbackItemCallback implements InfiniteList.Provider<EvrelorTaskFeedbackDTO> {

	private ProfileFeedbackActivity activity;

	public FeedbackItemCallback(ProfileFeedbackActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EvrelorTaskFeedbackDTO> loadItems(int limit, int offset) throws Exception {
		EvrelorTaskFeedbackFilterDTO filter = new EvrelorTaskFeedbackFilterDTO();
		// profileUser must be set before the list loads.
		filter.setUserId(ProfileFeedbackActivity.profileUser.getId());
		filter.setOffset(offset);
		filter.setLimit(limit);
		List<EvrelorTaskFeedbackDTO> feedbacks = new ArrayList<EvrelorTaskFeedbackDTO>();
		for (Object item : new ClientResource(UrlBuilder.build(IEvrelorTaskFeedbackUser.class))
				.wrap(IEvrelorTaskFeedbackUser.class).getUserFeedback(filter).getList()) {
			feedbacks.add(EvrelorTaskFeedbackDTO.getEvrelorTaskFeedbackForListDisplay((LinkedHashMap<String, Object>) item));
		}
		return feedbacks;
	}

	@Override
	public View getItemView(EvrelorTaskFeedbackDTO feedback, View convertView, ViewGroup parent) {
		// convertView is ignored; each call builds a fresh row.
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView author = new TextView(activity);
		author.setId(R.id.evrelor_feedback_item_author);
		author.setText(NameFormatter.format(feedback.getAuthorFirstName(), feedback.getAuthorLastName()));
		author.setTag(feedback.getUserOwnerId());
		author.setOnClickListener(activity);
		row.addView(author);
		// The small rating bar style is an indicator, so the note is shown but cannot be changed
		// here.
		RatingBar note = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
		note.setNumStars(5);
		note.setRating(feedback.getNote());
		row.addView(note, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView comment = new TextView(activity);
		comment.setText(feedback.getComment());
		row.addView(comment);
		TextView date = new TextView(activity);
		// Formatted with the default date style of the device's default locale.
		date.setText(DateFormat.getDateInstance().format(feedback.getCreationDate()));
		row.addView(date);
		return row;
	}
}

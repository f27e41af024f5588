/*
 * Asks the server, through a Restlet client proxy for IEvrelorUserNeedFeedback, whether a user
 * still owes feedback. The shared instance is created on first request and does not keep the
 * context it is given.
 */
package com.evrelor.client.service.feedback;

import android.content.Context;

import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUserNeedFeedback;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Whether a user still owes feedback on a finished task.
 */
public class FeedbackManager {

	private static FeedbackManager instance;

	public static synchronized FeedbackManager getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}

	public boolean hasPendingFeedback(Long userId) {
		// Boolean.TRUE.equals turns a null answer into false, so only an explicit true reports
		// pending feedback.
		return Boolean.TRUE.equals(new ClientResource(UrlBuilder.build(IEvrelorUserNeedFeedback.class))
				.wrap(IEvrelorUserNeedFeedback.class).getNeedFeedback(userId));
	}
}

package com.evrelor.client.service.provider;

import android.content.Context;

import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.session.SessionManager;

import org.restlet.resource.ClientResource;

/**
 * The signed-in user, fetched once from the server and kept until reset().
 */
public class CurrentUserProvider {

	private static CurrentUserProvider instance;
	private static EvrelorUser currentUser;

	private final Context context;

	private CurrentUserProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CurrentUserProvider getInstance(Context context) {
		if (instance == null) {
			instance = new CurrentUserProvider(context);
		}
		return instance;
	}

	/**
	 * @return the user of the session, null when no user is stored
	 */
	public synchronized EvrelorUser getCurrentUser() {
		if (currentUser == null) {
			SessionManager sessionManager = SessionManager.getInstance(context);
			if (sessionManager.getSession() == null) {
				sessionManager.refreshSession();
			}
			UserSession session = sessionManager.getSession();
			if (session.getUserId() != null) {
				currentUser = new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class)
						.getById(session.getUserId());
			}
		}
		return currentUser;
	}

	/**
	 * Drops the kept user, so the next getCurrentUser reads it again.
	 */
	public static synchronized void reset() {
		currentUser = null;
	}
}

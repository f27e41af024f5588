package com.evrelor.client.service.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrelor.client.model.session.UserSession;

/**
 * Keeps the UserSession in the shared preferences "v1_session".
 */
public class SessionManager {

	private static SessionManager instance;

	private final SharedPreferences store;
	private UserSession session;

	private SessionManager(Context context) {
		store = context.getApplicationContext().getSharedPreferences("v1_session", Context.MODE_PRIVATE);
	}

	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager(context);
		}
		return instance;
	}

	/**
	 * @return the session, null until refreshSession or saveSession ran
	 */
	public UserSession getSession() {
		return session;
	}

	/**
	 * Reloads the session from storage; without a stored user it is an empty, logged-out one.
	 */
	public void refreshSession() {
		Long userId = store.contains("userId") ? store.getLong("userId", 0) : null;
		session = new UserSession(userId, store.getString("email", null), store.getString("password", null),
				store.getBoolean("loggedIn", false));
	}

	public void saveSession(UserSession userSession) {
		SharedPreferences.Editor editor = store.edit();
		if (userSession.getUserId() == null) {
			editor.remove("userId");
		} else {
			editor.putLong("userId", userSession.getUserId());
		}
		editor.putString("email", userSession.getEmail()).putString("password", userSession.getPassword())
				.putBoolean("loggedIn", userSession.isLoggedIn()).commit();
		session = userSession;
	}
}

package com.evrelor.client.connect.external;

import android.os.Bundle;

import com.evrelor.client.connect.socialauth.SocialAuthAdapter;
import com.evrelor.client.connect.socialauth.SocialAuthError;

/**
 * Specific Listener callback used to manage connect/authorize result.
 *
 */
public interface IConnectAuthorizeListener {

	/**
	 * Only Complete carries a bundle and only Error carries a SocialAuthError. Every other
	 * argument is null.
	 */
	enum Result {
		Complete,
		Error,
		Back,
		Cancel,
		NotConnected
	}

	/**
	 * Callback used to get result and items associated.
	 */
	void onResult(
			Result result,
			SocialAuthAdapter socialAuthAdapter,
			Bundle bundle,
			SocialAuthError socialAuthError);
}

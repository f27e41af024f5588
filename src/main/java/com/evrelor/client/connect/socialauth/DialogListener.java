package com.evrelor.client.connect.socialauth;

import android.os.Bundle;

/**
 * Each callback reports one way the authentication dialog ends: success with the provider's
 * values, no connection, back or close, error, or cancel.
 */
public interface DialogListener {

	/**
	 * It is called when user completes authentication successfully. It returns
	 * the parameters which are returned by the provide with authentication
	 * response.
	 *
	 * @param values
	 */
    public void onComplete(Bundle values);

	/**
	 * It is called when the user is not connected.
	 */

	public void onNotConnected();
	/**
	 * It is called if user press the back button of device or click on the
	 * cross button the dialog box.
	 */
	public void onBack();

	/**
	 * It is called when an error occurs.
	 */

	public void onError(SocialAuthError err);

	/**
	 * It is called when the dialogs is being canceled by the user.
	 */
	public void onCancel();
}

package com.evrelor.client.reslet.error;

import android.util.Log;

import com.evrelor.client.R;
import com.evrelor.client.config.AppConfig;
import com.priretec.fwk.ui.dialog.DialogHost;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

/**
 * Display error in server call onto dialog
 */
public class ResletClientErrorDisplay {

	private final static String LOG_TAG = "ResletClientErrorDisplay";

	/**
	 * Every dialog raised by this class shares the fixed id 60.
	 */
	private final static int DIALOG_ID_ERROR_RESLET_SERVER = 60;

	/**
	 * Display dialog error for an exception in a server call
	 */
	public static void displayErrorDialog(DialogHost widget,
			Exception exp2) {
		// With a null host nothing is shown and the exception is dropped.
		if (widget != null) {
			// This default text is used for a null exception and for any exception that is not a
			// ResourceException.
			int exp = R.string.common_server_error_fonctional_message;
			if (exp2 != null) {
				// generality error management for every call ...

				if (exp2 instanceof ResourceException) {
					if (AppConfig.isLogEnabled()) {
						Log.w(LOG_TAG, "Error in server call : ", exp2);
					}

					Status status = ((ResourceException) exp2).getStatus();

					if (AppConfig.isLogEnabled()) {
						Log.w(LOG_TAG, "ResourceException : " + status.getCode() + ":"
								+ ((ResourceException) exp2).getMessage());
					}

					// Any ResourceException gets the internal-error text. A connector-error status
					// switches it to the communication text.
					exp = R.string.common_server_error_internal_message;
					if (status.isConnectorError()) {
						// Error in the client or in the communication between
						// the client and the server.
						exp = R.string.common_server_error_communication_message;
					}
				}

			}
			widget.showDialog(DIALOG_ID_ERROR_RESLET_SERVER,
					R.string.common_label_error, exp,
					new int[] { R.string.common_label_close });
		}
	}

	/**
	 * Display fonctionnal error dialog
	 */
	public static void displayErrorFonctionalDialog(DialogHost widget) {
		// A null exception always yields the functional-error message.
		displayErrorDialog(widget, null);
	}

}

/*
 * Answers the account manager's requests for the Evrelor account type. Adding an account returns
 * an intent to the connect screen rather than creating the account here, and a token request reads
 * the token from the account's stored data through EvrelorAccount. Property editing throws,
 * credential checks and updates return null, and feature queries always answer false.
 */
package com.evrelor.client.connect.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.connect.account.EvrelorAccount;

/**
 * Authenticator of the Evrelor account type: adding an account opens the connect screen, and the
 * token is the one the account stores.
 */
public class Authenticator extends AbstractAccountAuthenticator {

	/**
	 * Used to build the connect intent and to read account data.
	 */
	private final Context mContext;

	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		final Intent intent = new Intent(mContext, ConnectActivity.class);
		// The Unidentified flow and the authenticator response travel as extras, so
		// ConnectActivity can start a fresh sign-in and report its result back to the account
		// manager.
		intent.putExtra(ConnectActivity.EXTRA_USER_FLOW_KEY, ConnectActivity.UserFlow.Unidentified);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		// A bundle holding only KEY_INTENT tells the account manager to launch that activity.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		final Bundle bundle = new Bundle();
		bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		// The returned token is whatever the account already stores.
		bundle.putString(AccountManager.KEY_AUTHTOKEN, EvrelorAccount.parse(mContext, account).token);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// The token type serves as its own label.
		return authTokenType;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		final Bundle bundle = new Bundle();
		// Every feature query answers false, whatever features are named.
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return bundle;
	}
}

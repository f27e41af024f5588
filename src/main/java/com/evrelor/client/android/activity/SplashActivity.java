/*
 * Runs the startup sequence: onCreate starts category initialization and records the launch time,
 * then either shows the tutorial or goes straight into a chain of checks. Each step hands control
 * to the next from a callback: Play Services availability, a server minimum-version check, GCM
 * registration when no id is stored, then a connectivity test. When online, IsConnectTask
 * validates or recovers the stored account and calls onConnected, which refreshes an expired token
 * and ends by opening MainActivity. Offline and too-old versions lead to OfflineActivity or
 * ForceUpdateActivity instead. The tutorial and the Play Services dialog come back through
 * onActivityResult, which restarts the chain at the Play Services check.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.ModerationUtils;
import com.evrelor.client.android.utils.SecurityUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.external.ConnectSocialAuthTool;
import com.evrelor.client.connect.external.IConnectAuthorizeListener;
import com.evrelor.client.connect.recovery.RecoveryUserConnectInfoFromV1;
import com.evrelor.client.connect.recovery.object.UserBO;
import com.evrelor.client.connect.socialauth.SocialAuthAdapter;
import com.evrelor.client.connect.socialauth.SocialAuthError;
import com.evrelor.client.connect.utils.ConnectUtils;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.webservice.model.V2UserConnectToken;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.task.DeviceLaunchAppTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit.client.Header;
import retrofit.client.Response;

public class SplashActivity extends FragmentActivity {

	private static final String LOG_TAG = SplashActivity.class.getSimpleName();

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code for the Play Services error dialog; onActivityResult matches it to rerun the
	 * check when that dialog's activity returns.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Held so onPause can cancel the connection check; it is set only once tryToConnectWork runs
	 * while online.
	 */
	private IsConnectTask mIsConnectTask;

	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, SplashActivity.class);
		activity.startActivity(intent);
	}

    ///////////////////////
    // Activity methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

        // Nothing in this class waits for this task to finish before moving on through the startup
        // chain.
        new InitCategoryTask().execute(getApplicationContext());

        Preferences.setAppLastLaunchTimeMs(getApplicationContext(), System.currentTimeMillis());

        if (FlurryUtils.isEnabled(getApplicationContext())) FlurryAgent.onStartSession(getApplicationContext());

        // On first launch the tutorial runs first, and the chain resumes from onActivityResult
        // with TutorialActivity.REQUEST_CODE.
        if (!Preferences.isTutoLaunchHasAlreadyBeSeen(this)) {
            TutorialActivity.startActivity(this);
        }
        else {
            checkGooglePlayServices();
        }

	}

	@Override
	protected void onPause() {
		// With cancel(false) a running check may finish, but AsyncTask then calls onCancelled
		// instead of onPostExecute, so onConnected is not reached from it; the social-auth
		// onResult callback is not gated by this.
		if (mIsConnectTask != null) mIsConnectTask.cancel(false);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TutorialActivity.REQUEST_CODE || requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
			checkGooglePlayServices();
		}
	}

    ///////////////////////
    // Local methods

	private void checkGooglePlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.i(LOG_TAG, "Test isGooglePlayServicesAvailable: " + (resultCode == ConnectionResult.SUCCESS));
		// Recoverable errors show Google's dialog, whose result returns through onActivityResult;
		// unrecoverable ones show a warning and still continue to the version check once it is
		// dismissed.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				DialogHelper.showDialog(this, MessageDialog.newWarningInstance(getString(R.string.splash_google_play_services_error_label),
                    new MessageDialog.MessageDialogCallback() {
                        @Override
                        public void onDismiss(int mButtonClicked) {
                            checkMinAppVersion();
                        }
                    }));
            }
        }
        else {
            checkMinAppVersion();
        }

	}

	private void checkMinAppVersion() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = true;

				try {
					// Fetch local informations
					final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					int appVersionCode = pInfo.versionCode;

					// Taken before the request, so the recorded delta also includes the time the
					// request took to travel.
					long beforeServerCallTime = System.currentTimeMillis();
					Response response = EvrelorGae.build(getApplicationContext()).getServer().versionCheckAndroid(appVersionCode);

					// Rebuild the JSON result
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getBody().in()));

					// Deserialize json to a Java Object
					result = (new Gson()).fromJson(bufferedReader, Boolean.class);

					// Record server delta time
					recordServerDeltaTimeMs(getApplicationContext(), beforeServerCallTime, response);
				}
				catch (Exception e) {
					// Any failure here, such as no network or an unparsable body, counts as
					// version OK, so a failed check does not block startup.
					Log.w(LOG_TAG, "Error when getting min version from server. Return true", e);
					result = true;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean isVersionOk) {
				// Only an explicit false forces the update screen; true and null both continue to
				// GCM registration.
				if (!Boolean.FALSE.equals(isVersionOk)) {
					doGcmRegisterWork();
				}
				else {
					ForceUpdateActivity.startActivity(SplashActivity.this);
					finish();
				}
			}

			private void recordServerDeltaTimeMs(Context context, long beforeServerCallTime, Response response) {
				// US locale keeps day and month names parsing in English whatever the device
				// language is.
				SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
				try {
					// Only the first "Date" header is used
					for (Header header : response.getHeaders()) {
						if (!TextUtils.isEmpty(header.getName()) && header.getName().equals("Date")) {
							long serverDateTimeMs = mDateFormat.parse(header.getValue()).getTime();
							Log.v(LOG_TAG, "Found server time ms in Response: " + serverDateTimeMs);
							// The delta is server time minus local send time, e.g. a Date header
							// worth 1,002,000 ms and a send at 1,000,000 ms store 2000; the header
							// has whole-second precision.
							Preferences.recordAppServerDelatTimeMs(context, serverDateTimeMs - beforeServerCallTime);
							break;
						}
					}
				}
				catch (Exception e) {
					Log.w(LOG_TAG, "Error when trying to extract and record server delta time ms", e);
				}
			}
		}.execute();
	}

	private void doGcmRegisterWork() {
		// An empty stored id triggers registration first; otherwise the chain goes straight to
		// connecting.
		if (TextUtils.isEmpty(Preferences.getGcmRegistrationId(getApplicationContext()))){
			gcmRegisterInBackground();
		}
		else {
			tryToConnectWork();
		}
	}

	private void tryToConnectWork() {
		if (DeviceUtils.isOnline(getApplicationContext())) {
			new DeviceLaunchAppTask(getApplicationContext()).execute();
			mIsConnectTask = new IsConnectTask(this);
			// The manager's account may be null, which makes IsConnectTask try the one-time v1
			// recovery.
			mIsConnectTask.execute(EvrelorAccountManager.get(getApplicationContext()).getAccount());
		}
		else {
			OfflineActivity.startActivity(this);
			finish();
		}
	}

    private void onConnected(Boolean isUserConnected) {
		Log.d(LOG_TAG, "onConnected - isUserConnected:" + isUserConnected);

		new AsyncTask<Boolean, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Boolean... params) {
				boolean isUserConnected = params[0];
				boolean result;

				try {
					if (isUserConnected) {
						// Re-read from the manager, since IsConnectTask may have just stored it
						// through v1 recovery.
						EvrelorAccount account = EvrelorAccountManager.get(SplashActivity.this).getAccount();

						// Refresh the token if it has expired
						if (account.tokenExpirationDate.getTime() < System.currentTimeMillis()) {

							// An expired token is exchanged through the secure server, and the new
							// token, expiry and user id are written back to the manager.
							V2UserConnectToken v2Token = EvrelorGae.build(SplashActivity.this).getSecureServer().userConnectGetToken();
							if (v2Token.isSucceed()) {
								account.token = v2Token.getToken();
								account.tokenExpirationDate = v2Token.getExpireDate();
								account.userId = v2Token.getUserId();

								// Update ORIGINAL EvrelorAccount IN MANAGER
								EvrelorAccountManager.get(SplashActivity.this).updateAccount(account);

								FlurryUtils.recordAccountData(SplashActivity.this, account);
							}
							else {
								throw new IllegalStateException("Refreshed connect token response call received from server is not succeed.");
							}
						}

						result = true;
					}
					else {
						// A false result from IsConnectTask lands here, so both kinds of failure
						// share the flush path below.
						throw new IllegalStateException("Api return that the user is no more connected.");
					}
				}
				catch (Exception e) {
					Log.w(LOG_TAG, "Auto connexion failed, flushing the account memory.", e);
					result = false;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean authSucceed) {
				// If connection state is invalid, clear account datas
				if (!authSucceed) {
					// Failure flushes the account, leaving the user signed out; success refreshes
					// the blocked-user list. Both paths then open MainActivity and close the
					// splash.
					EvrelorAccountManager.get(getApplicationContext()).flush();
				}
				// Else refresh black list of userIds
				else {
					ModerationUtils.refreshBlockUserIds(getApplicationContext());
				}

				MainActivity.startActivity(SplashActivity.this);
				finish();
			}
		}.execute(isUserConnected);
	}

	private void gcmRegisterInBackground() {
		new AsyncTask<Context, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Context... contexts) {
				boolean succeed;

				try {
					Context context = contexts[0];
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					String regid = gcm.register(GCM_SENDER_ID);
					if (!TextUtils.isEmpty(regid)) {
						Preferences.storeGcmRegistrationId(getApplicationContext(), regid);
					}
					else {
						throw new Exception("Gcm reg id return from service is null or empty.");
					}

					succeed = true;
				}
				catch (Exception ex) {
					Log.w(LOG_TAG, "Error when trying to get gcm register id.", ex);
					// A registration failure is only logged; onPostExecute ignores the flag and
					// continues to tryToConnectWork, and since no id was stored, doGcmRegisterWork
					// retries on the next launch.
					succeed = true;
				}

				return succeed;
			}

			@Override
			protected void onPostExecute(Boolean succeed) {
				tryToConnectWork();
			}
		}.execute(getApplicationContext());

	}

    ////////////////////////
    // Inner classes

	private static class InitCategoryTask extends AsyncTask<Context, Void, Void> {

		@Override
		protected Void doInBackground(Context... params) {
			// Receives the application context passed in from onCreate.
			CategoryDatastore.with(params[0]).init();
			return null;
		}

	}

	/**
	 * As a static nested class it reaches the activity only through mActivity, reporting through
	 * onConnected either from onPostExecute or, for social accounts, from onResult.
	 */
	private static class IsConnectTask extends AsyncTask<EvrelorAccount, Void, Boolean> implements IConnectAuthorizeListener {

		private final SplashActivity mActivity;

		public IsConnectTask(SplashActivity activity) {
			mActivity = activity;
		}

		@Override
		protected Boolean doInBackground(EvrelorAccount... params) {
			// Stays null only on the social-auth branch, which tells onPostExecute to leave the
			// answer to onResult.
			Boolean result = null;

			try {
				EvrelorAccount account = params != null && params.length > 0 ? params[0] : null;

				if (account == null) {

					if (!Preferences.isAppHasAlreadyCheckV1UserData(mActivity)) {
						// The flag is recorded before the v1 data is read, so recovery is
						// attempted at most once even if it then throws.
						Preferences.recordAppHasAlreadyCheckV1UserData(mActivity);
						UserBO v1UserData = RecoveryUserConnectInfoFromV1.getData(mActivity);

						// If User has been found ...
						if (v1UserData != null && v1UserData.getSettingStayLogon() && !TextUtils.isEmpty(v1UserData.getServerLogin())
                                && !TextUtils.isEmpty(v1UserData.getServerHashPassword())) {
							account = new EvrelorAccount();

							// Set account data inspired from UserBO v1 data
							account.accountUid = ConnectType.Evrelor.name().toLowerCase() + "." + v1UserData.getServerLogin();
							account.hashSecurityKey = SecurityUtils.obtainHashSecurityKeyFromHashPassword(v1UserData.getServerLogin(), v1UserData.getServerHashPassword());
							account.token = SecurityUtils.obtainHashFirstToken(mActivity, account.accountUid);

							// Try to check security key
							EvrelorGae gae = EvrelorGae.build(mActivity);
							// Credentials are forced onto this gae instance so the secure call
							// below is made as the recovered account.
							gae.forceAccountData(account.accountUid, account.token);

							// A null response would fail on unboxing and fall into the catch as
							// false.
							Boolean userSecurityKeyIsValid = gae.getSecureServer().userSecurityCheckEvrelorPwd(account.hashSecurityKey);

							if (userSecurityKeyIsValid) {
								account.userName = v1UserData.getServerLogin();

								// Update ORIGINAL EvrelorAccount IN MANAGER (null manager's account at first time)
								EvrelorAccountManager.get(mActivity).updateAccount(account);

								result = true;
							}
							else {
								throw new IllegalStateException("Server didnt valid v1 recovery hash security key.");
							}
						}
						else {
							throw new IllegalStateException("No account in manager and no v1 data.");
						}
					}
					else {
						throw new IllegalStateException("No account in manager and no v1 data, has been already check previously.");
					}
				}
				else {
					if (TextUtils.isEmpty(account.token)) {
						throw new IllegalStateException("Account in manager has no token.");
					}

					// A stored token that has not yet expired is accepted without any server call.
					if (account.tokenExpirationDate.getTime() > System.currentTimeMillis()) {
						result = true;
					}
					else {
						ConnectType type = ConnectUtils.extractTypeFromAccountUid(account.accountUid);

						switch (type) {
							case Evrelor:
								Boolean userSecurityKeyIsValid = EvrelorGae.build(mActivity).getSecureServer().userSecurityCheckEvrelorPwd(account.hashSecurityKey);
								if (userSecurityKeyIsValid) {
									result = true;
								}
								else {
									throw new IllegalStateException("Evrelor type, Security Key is not valid.");
								}
								break;
							default:
								// Non-Evrelor accounts are checked by the social auth tool, which
								// answers through onResult on this listener while result stays
								// null here.
								ConnectSocialAuthTool.obtain(mActivity, type, this).isConnected();
								// !!!!! Result will be async, treated in onResult method !!!!!
								break;
						}
					}
				}

			}
			catch (Exception e) {
				Log.w(LOG_TAG, "Error when checking If User Is Connected : ", e);
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean authSucceed) {
			// Null means the social-auth answer is still pending, so nothing is reported from
			// here.
			if (authSucceed != null && !isCancelled()) {
				mActivity.onConnected(authSucceed);
			}


		}

		@Override
		public void onResult(Result result, SocialAuthAdapter adapter, Bundle extra, SocialAuthError error) {
			// Only Complete counts as connected; every other result reports false, which flushes
			// the account in onConnected.
			switch (result) {
				case Complete: ;
					mActivity.onConnected(true);
					break;
				default:
					Log.w(LOG_TAG, "Failed social auth : " + result, error);
					mActivity.onConnected(false);
					break;
			}
		}
	}
}

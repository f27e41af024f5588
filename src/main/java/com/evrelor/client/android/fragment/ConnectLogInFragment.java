/*
 * Runs sign-in for ConnectActivity in two ways. The login button starts EvrelorLoginTask, which
 * checks a hash of the typed login and password with the secure server, then fetches a user token
 * and profile and stores them as the current account. A social button creates a
 * ConnectSocialAuthTool and first asks whether it is already connected; mIsConnectedCallback signs
 * out if so and then authorizes, and mAuthorizeCallback fetches the social profile, asks the
 * server whether that account exists and, if it does, stores its token the same way. Finished
 * attempts go through onTryConnectEnded to ConnectActivity.onConnectResult, except cancels at the
 * first step and new social users, who are sent to the create-account page. mConnectSocialAuthTool
 * is shared by the click handler, both listeners and the background task.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.SecurityUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectResult;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.external.ConnectAuthDataResult;
import com.evrelor.client.connect.external.ConnectSocialAuthTool;
import com.evrelor.client.connect.external.IConnectAuthorizeListener;
import com.evrelor.client.connect.socialauth.SocialAuthAdapter;
import com.evrelor.client.connect.socialauth.SocialAuthError;
import com.evrelor.client.connect.utils.ConnectUtils;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.model.V2UserConnectToken;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.Locale;

/**
 * Login screen for either Evrelor login and password or Facebook, Twitter and Google through the
 * social auth tool. The forgot-password and mail buttons only navigate within ConnectActivity.
 */
public class ConnectLogInFragment extends Fragment {

    private static final String LOG_TAG = ConnectLogInFragment.class.getSimpleName();

    /**
     * Set on each social button press and read by both listeners and the background task; a later
     * press replaces it.
     */
    private ConnectSocialAuthTool mConnectSocialAuthTool;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_connect_log_in, container, false);

        fragmentView.findViewById(R.id.connect_facebook_button).setOnClickListener(mConnectOnClickListener);
        fragmentView.findViewById(R.id.connect_twitter_button).setOnClickListener(mConnectOnClickListener);
        fragmentView.findViewById(R.id.connect_google_button).setOnClickListener(mConnectOnClickListener);
        fragmentView.findViewById(R.id.connect_with_mail_button).setOnClickListener(mConnectOnClickListener);
        fragmentView.findViewById(R.id.connect_forgot_button).setOnClickListener(mConnectOnClickListener);
        fragmentView.findViewById(R.id.connect_login_button).setOnClickListener(mConnectOnClickListener);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.login_action_bar_label);

        return fragmentView;
    }

    /**
     * Common exit for a finished attempt: logs the exception when there is one, then hands the
     * result to ConnectActivity, which decides what to show. Both background tasks call it only
     * while the fragment is added.
     */
    private void onTryConnectEnded(final ConnectResult connectResult, final Exception exception) {
        if (exception != null) {
            Log.w(LOG_TAG, "onTryConnectEnded and failed : " + connectResult, exception);
        }

        ((ConnectActivity) getActivity()).onConnectResult(connectResult);
    }

    /**
     * CALLBACKS
     */
    private final View.OnClickListener mConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // This stays null for the buttons that navigate or run the Evrelor login. Only the
            // three social buttons set it and reach the block below.
            ConnectType connectType = null;

            switch (v.getId()) {
                case R.id.connect_login_button: {
                    // The task reads both input fields in its constructor, here on the UI thread,
                    // before execute hands the work to the background.
                    new EvrelorLoginTask(ConnectLogInFragment.this).execute();

                    ((ConnectActivity) getActivity()).onLoadingStarted();

                    FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.User_Login, ConnectType.Evrelor);
                    break;
                }
                case R.id.connect_facebook_button: {
                    connectType = ConnectType.Facebook;
                    break;
                }
                case R.id.connect_twitter_button: {
                    connectType = ConnectType.Twitter;
                    break;
                }
                case R.id.connect_google_button: {
                    connectType = ConnectType.Google;
                    break;
                }
                case R.id.connect_forgot_button: {
                    ((ConnectActivity) getActivity()).goToForgotPasswordPage();
                    break;
                }
                case R.id.connect_with_mail_button: {
                    ((ConnectActivity) getActivity()).goToCreateAccountPage(null);
                    break;
                }
            }

            if (connectType != null) {
                // A new tool is obtained per press with the current activity and the chosen type;
                // its first answer goes to mIsConnectedCallback.
                mConnectSocialAuthTool = ConnectSocialAuthTool.obtain(getActivity(), connectType, mIsConnectedCallback);

                // first, check if user is already connected; the answer comes through mIsConnectedCallback
                mConnectSocialAuthTool.isConnected();

                ((ConnectActivity) getActivity()).onLoadingStarted();

                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.User_Login, connectType);
            }
        }
    };

    private final IConnectAuthorizeListener mIsConnectedCallback = new IConnectAuthorizeListener() {
        @Override
        public void onResult(Result result, SocialAuthAdapter socialAuthAdapter, Bundle userLogInBundle, SocialAuthError socialAuthError) {

            Log.d(LOG_TAG, "onResult : " + result);

            switch (result) {

                // this case is the case where we where connected to external api.
                // For simplification, we consider that as a not connected, so do the same thing in the NotConnected
                case Complete: {
                    // No break here: after signing out, control falls into the NotConnected case,
                    // so authorization always starts from a fresh external session.
                    mConnectSocialAuthTool.signout();
                }
                case NotConnected: {
                    // Switching the callback before authorize routes the authorization outcome to
                    // mAuthorizeCallback instead of back to this listener.
                    mConnectSocialAuthTool.setConnectCallback(mAuthorizeCallback);

                    mConnectSocialAuthTool.authorize();
                    break;
                }

                case Back:
                // Back and Cancel only stop the loading state; nothing is reported to
                // onConnectResult and the user stays on the login page.
                case Cancel: {
                    ((ConnectActivity) getActivity()).onLoadingEnded();
                    break;
                }

                case Error: {
                    // An error while checking the existing session is reported as an unknown
                    // failure with a made-up exception so it gets logged.
                    onTryConnectEnded(ConnectResult.FailedUnknowError, new Exception("Error when login auth social."));
                    break;
                }
            }
        }
    };

    private final IConnectAuthorizeListener mAuthorizeCallback = new IConnectAuthorizeListener() {
        // These three fields are written by the background task and read in its onPostExecute;
        // onPreExecute resets them, so each authorization starts without the previous attempt's
        // values.
        private boolean mHasAccount;
        private ConnectResult mConnectErrorResult;
        private Exception mException;

        @Override
        public void onResult(Result result, SocialAuthAdapter socialAuthAdapter, Bundle bundle, SocialAuthError socialAuthError) {
            Log.d(LOG_TAG, "onResult : " + result);

            switch (result) {
                case Complete: {
                    // try to get social auth profile, server account status and user token
                    new AsyncTask<Void, Void, ConnectAuthDataResult>() {
                        private Context mContext;

                        @Override
                        protected void onPreExecute() {
                            // The context is taken on the UI thread before the background step,
                            // which then never calls getActivity.
                            mContext = getActivity().getApplicationContext();
                            mHasAccount = false;
                            mConnectErrorResult = null;
                            mException = null;
                        }

                        @Override
                        protected ConnectAuthDataResult doInBackground(final Void... params) {
                            ConnectAuthDataResult connectAuthDataResult = null;
                            try {
                                // A null profile records the result first and then throws, so the
                                // catch keeps that result and only adds the exception.
                                final ConnectAuthDataResult profileData = mConnectSocialAuthTool.getProfileData();
                                if (profileData == null) {
                                    mConnectErrorResult = ConnectResult.FailedUnknowError;
                                    throw new IllegalAccessException("Cannot get profile data from api");
                                }

                                final EvrelorGae evrelorGae = EvrelorGae.build(mContext);
                                // When this is false the whole block is skipped and the profile
                                // data is still returned; onPostExecute then sends the user to the
                                // create-account page.
                                mHasAccount = evrelorGae.getServer().userConnectHasAccount(profileData.accountUid);

                                if (mHasAccount) {
                                    // acces account first data
                                    final String accessToken = SecurityUtils.obtainHashFirstToken(mContext, profileData.accountUid);
                                    // A token derived locally from the uid is installed first so
                                    // the secure server accepts the token request; the real token
                                    // replaces it below before the user data is read.
                                    evrelorGae.forceAccountData(profileData.accountUid, accessToken);

                                    // Get true user token now and save it inside account manager.
                                    final V2UserConnectToken userToken = evrelorGae.getSecureServer().userConnectGetToken();
                                    if (!userToken.isSucceed()) {
                                        mConnectErrorResult = ConnectResult.FailedGettingUserTokenFromServer;
                                        // Returns null with the result set but no exception, so
                                        // onPostExecute reports FailedGettingUserTokenFromServer
                                        // without logging anything.
                                        return connectAuthDataResult;
                                    }

                                    evrelorGae.forceAccountData(profileData.accountUid, userToken.getToken());
                                    final EvrelorUser evrelorUser = evrelorGae.getSecureServer().userDataRead();

                                    final EvrelorAccount account = new EvrelorAccount();
                                    account.accountUid = profileData.accountUid;
                                    account.token = userToken.getToken();
                                    account.tokenExpirationDate = userToken.getExpireDate();
                                    account.userId = userToken.getUserId();
                                    if (evrelorUser != null) {
                                        account.userName = FormatUtils.userShortName(evrelorUser.getFirstName(), evrelorUser.getLastName());
                                    }

                                    EvrelorAccountManager.get(mContext).updateAccount(account);

                                    // A null user or null helper flag counts as false; the Boolean
                                    // is unboxed only after the null check.
                                    final boolean isUserHelperActive = evrelorUser != null && evrelorUser.getHelperActive() != null && evrelorUser.getHelperActive();

                                    // Overwrites any helper flag left by a previous account.
                                    Preferences.setUserHelperActive(mContext, isUserHelperActive);
                                }

                                connectAuthDataResult = profileData;
                            } catch (final Exception e) {
                                // Keeps a result already set before the throw; any other exception
                                // becomes FailedUnknowError. The exception is kept in both cases
                                // for logging.
                                if (mConnectErrorResult == null) {
                                    mConnectErrorResult = ConnectResult.FailedUnknowError;
                                }

                                mException = e;
                            }

                            return connectAuthDataResult;
                        }

                        @Override
                        protected void onPostExecute(final ConnectAuthDataResult connectAuthDataResult) {
                            // If the fragment was detached while the task ran, the result is
                            // dropped, since getActivity would then give no ConnectActivity.
                            if (!isAdded()) {
                                return;
                            }
                            if (connectAuthDataResult != null) {
                                // Social auth worked but the server has no account for this uid:
                                // the profile goes to the create-account page and no connect
                                // result is reported.
                                if (!mHasAccount) {
                                    ((ConnectActivity) getActivity()).goToCreateAccountPage(connectAuthDataResult);
                                    ((ConnectActivity) getActivity()).onLoadingEnded();

                                    // A failure here, such as a uid whose type cannot be
                                    // extracted, is only logged; the navigation above has already
                                    // happened.
                                    try {
                                        final ConnectType connectType = ConnectUtils.extractTypeFromAccountUid(connectAuthDataResult.accountUid);

                                        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.User_LoginRedirectToSignup, connectType);

                                    } catch (Exception e) {
                                        Log.w(LOG_TAG, "Error when trying to flurry log event User_LoginRedirectToSignup.", e);
                                    }
                                } else {
                                    onTryConnectEnded(ConnectResult.SucceedLogin, null);
                                }
                            } else {
                                onTryConnectEnded(mConnectErrorResult, mException);
                            }
                        }
                    }.execute();
                    break;
                }

                case Back:
                case Cancel: {
                    // At the authorization step a cancel is reported as Aborded, unlike the first
                    // step, which only ends loading.
                    onTryConnectEnded(ConnectResult.Aborded, null);
                    break;
                }

                // Here NotConnected after authorize counts as a failed external auth, unlike in
                // mIsConnectedCallback where it starts authorization.
                case NotConnected:
                case Error: {
                    onTryConnectEnded(ConnectResult.FailedAuthExternalWentWrong,
                            new IllegalAccessException("Error, authorize call to api return : " + result));
                    break;
                }

                // Any other result is reported as unknown with the result in the exception
                // message.
                default: {
                    onTryConnectEnded(ConnectResult.FailedUnknowError,
                            new IllegalAccessException("Error, authorize call to api return : " + result));
                    break;
                }
            }
        }
    };

    /**
     * Evrelor Login
     */
    private static class EvrelorLoginTask extends AsyncTask<Void, Void, ConnectResult> {
        /**
         * The task holds the fragment until it ends; onPostExecute checks isAdded before using it,
         * and mException stays null unless the catch ran.
         */
        private final ConnectLogInFragment mFragment;
        private final String mLogin;
        private final String mPassword;
        private Exception mException;

        /**
         * Must be built on the UI thread while the fragment's view exists; the login and password
         * are fixed at that moment and later edits do not change this attempt.
         */
        public EvrelorLoginTask(final ConnectLogInFragment fragment) {
            mFragment = fragment;

            mLogin = ((EditText) mFragment.getView().findViewById(R.id.connect_input_login)).getText().toString();
            mPassword = ((EditText) mFragment.getView().findViewById(R.id.connect_input_password)).getText().toString();
        }

        @Override
        protected ConnectResult doInBackground(final Void... params) {

            ConnectResult evrelorLoginResult;

            try {
                final FragmentActivity activity = mFragment.getActivity();

                // Empty login or password is caught here, in the background, and returns a result
                // without any network call.
                if (TextUtils.isEmpty(mLogin) || TextUtils.isEmpty(mPassword)) {
                    evrelorLoginResult = ConnectResult.FailedEvrelorLoginOrPasswordIsEmpty;
                } else {

                    final EvrelorGae evrelorGae = EvrelorGae.build(activity);
                    // The lowercased type name, a dot, then the login as typed. For example, login
                    // "ann" gives "evrelor.ann".
                    final String accountUid = ConnectType.Evrelor.name().toLowerCase(Locale.ENGLISH) + "." + mLogin;

                    // acccess account first data
                    final String accessToken = SecurityUtils.obtainHashFirstToken(activity, accountUid);
                    // The key is derived from both login and password and is also stored in the
                    // account, which the social path does not do.
                    final String securityKey = SecurityUtils.obtainHashSecurityKey(mLogin, mPassword);
                    evrelorGae.forceAccountData(accountUid, accessToken);

                    // this block use CPU and networks, so we do it in a Async Task
                    if (evrelorGae.getSecureServer().userSecurityCheckEvrelorPwd(securityKey)) {

                        // Get true user token now and save it inside account manager.
                        final V2UserConnectToken userToken = evrelorGae.getSecureServer().userConnectGetToken();

                        // A false isSucceed gives FailedGettingUserTokenFromServer; a failed
                        // password check gives FailedEvrelorLoginOrPasswordIsWrong.
                        if (userToken.isSucceed()) {

                            evrelorGae.forceAccountData(accountUid, userToken.getToken());
                            final EvrelorUser evrelorUser = evrelorGae.getSecureServer().userDataRead();

                            final EvrelorAccount account = new EvrelorAccount();
                            account.accountUid = accountUid;
                            account.hashSecurityKey = securityKey;
                            account.token = userToken.getToken();
                            account.tokenExpirationDate = userToken.getExpireDate();
                            account.userId = userToken.getUserId();
                            if (evrelorUser != null) {
                                account.userName = FormatUtils.userShortName(evrelorUser.getFirstName(), evrelorUser.getLastName());
                            }
                            EvrelorAccountManager.get(activity).updateAccount(account);
                            // As on the social path, the user's own helper flag replaces the
                            // previous account's one; a null flag counts as false.
                            Preferences.setUserHelperActive(activity, evrelorUser != null && Boolean.TRUE.equals(evrelorUser.getHelperActive()));

                            evrelorLoginResult = ConnectResult.SucceedLogin;
                        } else {
                            evrelorLoginResult = ConnectResult.FailedGettingUserTokenFromServer;
                        }

                    } else {
                        evrelorLoginResult = ConnectResult.FailedEvrelorLoginOrPasswordIsWrong;
                    }
                }

            } catch (final Exception e) {
                // Any exception from the server calls or the account update maps to
                // FailedInternalError, and the exception is kept so onTryConnectEnded logs it.
                evrelorLoginResult = ConnectResult.FailedInternalError;
                mException = e;
            }

            return evrelorLoginResult;
        }

        @Override
        protected void onPostExecute(final ConnectResult connectResult) {
            Log.v(LOG_TAG, "connectResult: " + connectResult);

            // The result is dropped if the fragment is no longer added, since onTryConnectEnded
            // needs its activity.
            if (mFragment.isAdded()) {
                mFragment.onTryConnectEnded(connectResult, mException);
            }
        }
    }
}

/*
 * Runs a signup off the main thread. It checks that the user's mail is free on the server, then
 * obtains a session token and stores the account locally. Next it optionally records a password,
 * fills in a missing place and country, creates the user record on the server and uploads a
 * profile picture. Each step's data is written back into the local account store as it arrives.
 * The outcome is returned as a ConnectResult, and an exception at any step is logged and reported
 * as FailedInternalError.
 */
package com.evrelor.client.connect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.SecurityUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.model.V2UserConnectToken;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.AvatarApiUtils;
import com.evrelor.client.webservice.utils.BitmapUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateAccountTask extends AsyncTask<String, Void, ConnectResult> {
    private static final String         LOG_TAG                       = CreateAccountTask.class.getSimpleName();

    /**
     * Matches the strings the availability call returns; valueOf throws on any other string, which
     * the catch below turns into FailedInternalError.
     */
    private static enum IsAvaibleResponse{
        AVAILABLE,
        ALREADY_FACEBOOK,
        ALREADY_TWITTER,
        ALREADY_GOOGLE,
        ALREADY_EVRELOR
    }
    
    private final Context mContext;
    private final String mAccountId;
    private final EvrelorUser mEvrelorUser;
    private final Drawable mProfileDrawable;
    
    public CreateAccountTask(Context context, String accountId, EvrelorUser evrelorUser, Drawable profileDrawable) {
        mContext = context;
        mAccountId = accountId;
        mEvrelorUser = evrelorUser;
        mProfileDrawable = profileDrawable;
    }
    
    @Override
    protected ConnectResult doInBackground(String... params) {
        ConnectResult result;
        try{
            // The exception is caught at the end of the method, so bad input yields
            // FailedInternalError rather than escaping the task.
            if(mAccountId == null || TextUtils.isEmpty(mAccountId) || mEvrelorUser == null || TextUtils.isEmpty(mEvrelorUser.getMail())){
                throw new IllegalArgumentException("AccountId or user mail is null or empty.");
            }
            
            String evrelorPwd = null;
            // The optional first parameter is a password to record; without it signup goes on with
            // no password.
            if(params.length > 0){
                evrelorPwd = params[0];
            }
            
            /**
             * USER CONECT : IS AVAIBLE
             */
            final EvrelorGae gae = EvrelorGae.build(mContext);
            final IsAvaibleResponse isAvaibleResp = IsAvaibleResponse.valueOf(gae.getServer().userConnectIsAvailable(mEvrelorUser.getMail()));
            switch(isAvaibleResp){
                default:
                case ALREADY_FACEBOOK:
                    result = ConnectResult.FailedAlreadyAccountTypeFacebook;
                    break;
                case ALREADY_TWITTER:
                    result = ConnectResult.FailedAlreadyAccountTypeTwitter;
                    break;
                case ALREADY_GOOGLE:
                    result = ConnectResult.FailedAlreadyAccountTypeGoogle;
                    break;
                case ALREADY_EVRELOR:
                    result = ConnectResult.FailedAlreadyAccountTypeEvrelor;
                    break;
                case AVAILABLE:
                    final EvrelorAccount account = new EvrelorAccount();
                    account.accountUid = mAccountId;
                    account.userName = FormatUtils.userShortName(mEvrelorUser.getFirstName(), mEvrelorUser.getLastName());
                    
                    
                    /**
                     * CONNECT USER AND GET ITS TOKEN
                     */
                    gae.forceAccountData(account.accountUid, SecurityUtils.obtainHashFirstToken(mContext, account.accountUid));
                    // The forceAccountData call above supplies the account id and a hash derived
                    // from it before the secure server is asked for a token; the request carries
                    // the current time.
                    final V2UserConnectToken connectToken = gae.getSecureServer().userConnectGetToken(new Date(System.currentTimeMillis()));
                    
                    if(connectToken != null && connectToken.isSucceed()){
                        
                        
                        account.token = connectToken.getToken();
                        account.tokenExpirationDate = connectToken.getExpireDate();
                        // Stored at once, so the account store holds the token when the sync call
                        // below runs.
                        EvrelorAccountManager.get(mContext).updateAccount(account);
                        /**
                         * REGISTER PWD FROM EVRELOR CONNECT
                         */
                        gae.syncAccountDataFromAccountManager();
                        // A null or empty password skips this step. If the server rejects it,
                        // break leaves the switch with FailedAddingEvrelorPwdFromServer, and the
                        // account stays saved with its token but no user id.
                        if(!TextUtils.isEmpty(evrelorPwd)){
                            if(!gae.getSecureServer().userSecurityRecordEvrelorPwd(evrelorPwd)){
                                result = ConnectResult.FailedAddingEvrelorPwdFromServer;
                                break;
                            } else {
                                // Kept as hashSecurityKey, which updateAccount passes as the
                                // system account password.
                                account.hashSecurityKey = evrelorPwd;
                                EvrelorAccountManager.get(mContext).updateAccount(account);
                            }   
                        }
                        
                        
                        
                        /**
                         * CREATE USER DATA
                         */
                        //fill missing data
                        if(TextUtils.isEmpty(mEvrelorUser.getZipCode())){
                            // The zip code field gets a place description: the default locale's
                            // country display name, unless geocoding finds an address.
                            String city = Locale.getDefault().getDisplayCountry();
                            final double[] userLocation = Preferences.getUserLocalization(mContext);
                            // When no saved location is returned, the country name is kept.
                            if(userLocation != null){
                                final Geocoder geocoder = new Geocoder(mContext);
                                List<Address> addresses = null;
                                try{
                                    // Only the first match is requested; an IOException leaves
                                    // addresses null and keeps the fallback.
                                    addresses = geocoder.getFromLocation(userLocation[0], userLocation[1], 1);
                                }catch (IOException e) {
                                    Log.w(LOG_TAG, "Geocoder unavailable : ", e);
                                }
                                if(addresses != null && addresses.size() > 0){
                                    final Address address = addresses.get(0);
                                    // E.g. locality Lyon and admin area Rhône give "Lyon, Rhône".
                                    // With no locality or admin area but postal code 69001 the
                                    // result is "69001", and with all three null it is an empty
                                    // string.
                                    city = (address.getLocality()!=null? address.getLocality()+", " : "")+
                                            (address.getAdminArea()!=null? address.getAdminArea(): (address.getPostalCode()!=null? address.getPostalCode() : ""));
                                }
                            }
                            mEvrelorUser.setZipCode(city);
                        }
                        if(TextUtils.isEmpty(mEvrelorUser.getCountry())){
                            // Uses the locale's country code, not the display name used above.
                            mEvrelorUser.setCountry(Locale.getDefault().getCountry());
                        }
                        
                        // The user the server returns, not the local one, supplies the id and
                        // final name; a null return throws on getId and becomes
                        // FailedInternalError.
                        final EvrelorUser newEvrelorUser = gae.getSecureServer().userDataCreate(mEvrelorUser);
                        account.userId = newEvrelorUser.getId();
                        account.userName = FormatUtils.userShortName(newEvrelorUser.getFirstName(), newEvrelorUser.getLastName());
                        EvrelorAccountManager.get(mContext).updateAccount(account);
                        // Boolean.TRUE.equals treats a null helper flag as false.
                        Preferences.setUserHelperActive(mContext, Boolean.TRUE.equals(newEvrelorUser.getHelperActive()));
                        
                        /**
                         * UPLOAD PROFILE PHOTO
                         */
                        if(mProfileDrawable != null){
                            // Runs after userId is known, since the upload uses the id, account
                            // uid and token.
                            AvatarApiUtils.uploadProfileBitmap(account.userId, account.accountUid, account.token, BitmapUtils.drawableFromBitmap(mProfileDrawable));
                        }

                        result = ConnectResult.SucceedSignup;
                    } else {
                        // Reached when the token response is null or not marked as succeeded.
                        result = ConnectResult.FailedGettingUserTokenFromServer;
                    }
                    break;
            }
        }catch (Exception e) {
            Log.w(LOG_TAG, "Error : ", e);
            result = ConnectResult.FailedInternalError;
        }
        return result;
    }
}

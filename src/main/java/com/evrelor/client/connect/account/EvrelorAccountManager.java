/*
 * Wraps the Android account manager for accounts of the app's own type. updateAccount removes
 * existing accounts of that type and adds one built from an EvrelorAccount, and getAccount parses
 * the first one found. flush logs the user out in the background, removes the accounts there and
 * clears analytics account data. The instance is shared through a weak reference, so once unused
 * it may be rebuilt with whatever context is passed then.
 */
package com.evrelor.client.connect.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.task.UserLogoutTask;

import java.lang.ref.WeakReference;

/**
 * SINGLETON THAT WILL MANAGE ACCOUNTS
 */
public class EvrelorAccountManager {
    /**
     * Weak, so the manager can be collected when no one holds it; get then builds a fresh one.
     */
    private static WeakReference<EvrelorAccountManager> sWeakRefInstance;
    private static final String LOG_TAG = EvrelorAccountManager.class.getSimpleName();
    
    private final String mAccountType;
    private final Context mContext;

    /**
     * Synchronized on the class so two threads cannot create separate instances at once.
     */
    public static synchronized EvrelorAccountManager get(Context context){
        EvrelorAccountManager instance = sWeakRefInstance == null ? null : sWeakRefInstance.get();
        if(instance == null){
            instance = new EvrelorAccountManager(context);
            sWeakRefInstance = new WeakReference<>(instance);
        }
        return instance;
    }
    
    private EvrelorAccountManager(Context context) {
        mContext = context;
        // The package name is the account type, so lookups and removals touch only accounts of
        // this type.
        mAccountType = mContext.getPackageName();
    }
    
    /**
     * UPDATE current account, remove existing if exist.
     */
    public synchronized EvrelorAccount updateAccount(EvrelorAccount account){
        try{
            // Removal comes first, so the add meets no existing account; any account that cannot
            // be removed makes the update fail.
            if(!removeExistingAccounts()){//remove existing
                throw new IllegalStateException("Existing account could not be removed.");
            }
            
            final Account a = new Account(account.userName, mAccountType);
            final Bundle userDatas = account.serialize();
            // The hashSecurityKey is passed as the account password and the serialized bundle as
            // its user data.
            if(!AccountManager.get(mContext).addAccountExplicitly(a, account.hashSecurityKey, userDatas)){
                throw new IllegalStateException("Account could not be added.");
            }
        }catch(Exception e){
            Log.w(LOG_TAG, "Error when updating account.", e);
            removeExistingAccounts();
            account = null;
        }
        return account;
    }

    /**
     * GET CURRENT ACCOUNT
     */
    public synchronized EvrelorAccount getAccount(){
        EvrelorAccount currentAccount = null;
        
        final Account[] accounts = getExistingAccounts();
        // With several accounts only the first is used.
        if(accounts.length != 0){
            //already account
            try{
                currentAccount = EvrelorAccount.parse(mContext, accounts[0]);
            }catch(Exception e){
                Log.w(LOG_TAG, "Error when parsing account data.", e);
                // Unreadable data triggers a full logout rather than returning a half-filled
                // account.
                flush();
            }
        }
        
        return currentAccount;
    }
    
    /**
     * DECONNECT CURRENT ACCOUNT
     */
    public synchronized void flush(){
        new UserLogoutTask(mContext){
            @Override
            protected Void doInBackground(Void... params) {
                // The logout request runs first, then the accounts are removed on the same
                // background thread.
                super.doInBackground();//disconect user
                try{
                    removeExistingAccounts();
                }catch(Exception e){
                    Log.w(LOG_TAG, "Error when flushing account.", e);
                }
                return null;
            }
        }.execute();
        // Runs at once on the calling thread, without waiting for the background removal.
        FlurryUtils.flushAccountData(mContext);
    }
    private boolean removeExistingAccounts() {
        boolean succeed = false;
        try{
            final Account[] existingAccounts = getExistingAccounts();
            if(existingAccounts != null && existingAccounts.length > 0){
                for(Account a : existingAccounts){
                    // getResult blocks until the removal finishes; the first failed removal
                    // returns false and stops the loop.
                    succeed = AccountManager.get(mContext).removeAccount(a, null, null).getResult() ;
                    if(!succeed){
                        return false;
                    }
                }
            }
            // Having no accounts to remove counts as success.
            succeed = true;
        }catch(Exception e){
            e.printStackTrace();
            Log.w(LOG_TAG, "Error when removing existing account.", e);
            succeed = false;
        }
        return succeed;
    }
    
    
    private Account[] getExistingAccounts(){
        return AccountManager.get(mContext).getAccountsByType(mAccountType);
    }
}

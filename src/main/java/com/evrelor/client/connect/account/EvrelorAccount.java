/*
 * Holds the local session data for a signed-in user and converts it to and from the string values
 * stored with a system account. serialize writes each field as a string under its key, and parse
 * reads the same keys back through the account manager, so the two must share one key set. Numbers
 * and the expiry date are stored as decimal text.
 */
package com.evrelor.client.connect.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Date;

public class EvrelorAccount implements Serializable{
    private static final long serialVersionUID = -4317933309615401323L;
    
    //KEY
    protected static final String ACCOUNT_UID_KEY = "com.evrelor.client.account.uid";
    protected static final String ACCOUNT_USER_NAME_KEY = "com.evrelor.client.account.user.name";
    protected static final String ACCOUNT_USER_ID_KEY = "com.evrelor.client.account.user.id";
    protected static final String ACCOUNT_TOKEN_KEY = "com.evrelor.client.account.token";
    /**
     * Holds the token expiry as epoch milliseconds in decimal text.
     */
    protected static final String ACCOUNT_TOKEN_EXPIRE_DATE_KEY_MS = "com.evrelor.client.account.token.expire.date.ms";
    protected static final String ACCOUNT_HASH_PWD_KEY = "com.evrelor.client.account.hash.pwd";

    public long userId;
    public String accountUid;
    public String userName;    
    public String token;
    public String hashSecurityKey;
    public Date tokenExpirationDate;

    /**
     * SERIALIZING
     */
    @Override
    public String toString() {
        return "["+userId+";"+accountUid+";"+userName+";"+token+";"+hashSecurityKey+";"+tokenExpirationDate+"]";
    }
    
    public Bundle serialize(){
        final Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_USER_ID_KEY, ""+this.userId);
        bundle.putString(ACCOUNT_UID_KEY, this.accountUid);
        bundle.putString(ACCOUNT_USER_NAME_KEY, this.userName);
        bundle.putString(ACCOUNT_TOKEN_KEY, this.token);
        bundle.putString(ACCOUNT_HASH_PWD_KEY, this.hashSecurityKey);

        // A null expiry is saved as the current time, so parse gives an expiry equal to the save
        // time instead of null.
        bundle.putString(ACCOUNT_TOKEN_EXPIRE_DATE_KEY_MS, ""+
                (this.tokenExpirationDate != null? this.tokenExpirationDate.getTime() : System.currentTimeMillis()));
        return bundle;
    }
    public static EvrelorAccount parse(Context context, Account account){
        final AccountManager accountManager = AccountManager.get(context);
        
        final EvrelorAccount a = new EvrelorAccount();
        // Long.parseLong throws if the user id entry is missing or not numeric, and the same holds
        // for the expiry below; getAccount catches this and flushes the account.
        a.userId = Long.parseLong(accountManager.getUserData(account, ACCOUNT_USER_ID_KEY));
        a.accountUid = accountManager.getUserData(account, ACCOUNT_UID_KEY);
        a.userName = accountManager.getUserData(account, ACCOUNT_USER_NAME_KEY);
        a.token = accountManager.getUserData(account, ACCOUNT_TOKEN_KEY);
        a.hashSecurityKey = accountManager.getUserData(account, ACCOUNT_HASH_PWD_KEY);
        
        a.tokenExpirationDate = new Date();
        a.tokenExpirationDate.setTime(Long.parseLong(accountManager.getUserData(account, ACCOUNT_TOKEN_EXPIRE_DATE_KEY_MS)));
        
        return a;
    }
}

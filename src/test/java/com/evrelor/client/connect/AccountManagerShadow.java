package com.evrelor.client.connect;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Robolectric's account manager fails on a user-data value that is null, which Android's stores
 * as null: a social account (no password key) or one being signed up then isn't stored. This one
 * leaves such values unset, so getUserData gives null as on a device.
 */
@Implements(AccountManager.class)
public class AccountManagerShadow extends ShadowAccountManager {

    @Implementation
    @Override
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        Bundle set = new Bundle();
        for (String key : userdata.keySet()) {
            if (userdata.get(key) != null) set.putString(key, userdata.getString(key));
        }
        return super.addAccountExplicitly(account, password, set);
    }
}

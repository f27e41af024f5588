/*
 * Splits an account uid at its first dot: the part before it is matched case-insensitively against
 * the ConnectType constant names, and the part after it is returned as the login.
 */
package com.evrelor.client.connect.utils;

import android.text.TextUtils;

import com.evrelor.client.connect.ConnectType;

public abstract class ConnectUtils {

    /**
     * @param accountUid Account unique identity.
     * @return the {@link com.evrelor.client.connect.ConnectType} associated to the accountUid or null
     */
    public static ConnectType extractTypeFromAccountUid(final String accountUid) {
        ConnectType type = null;
        if (!TextUtils.isEmpty(accountUid)) {
            // Limit 2 splits only at the first dot, so "x.a.b" gives the prefix "x", and an uid
            // without a dot gives the whole string as the prefix.
            String typeName = accountUid.split("\\.", 2)[0];
            for(ConnectType t : ConnectType.values()) {
                if (t.name().equalsIgnoreCase(typeName)) {
                    type = t;
                    break;
                }
            }
        }
        return type;
    }

    public static String extractLoginFromAccountUid(final String accountUid) {
        String login = null;
        if (!TextUtils.isEmpty(accountUid)) {
            // The login keeps any later dots: "x.a.b" gives "a.b".
            login = accountUid.split("\\.", 2)[1];
        }
        return login;
    }
}

/*
 * Lists the outcomes of a login or signup attempt and maps each to a user-facing message from
 * string resources. Successes give an empty string, and server and unknown failures share one
 * generic message. Each already-registered provider and each credential problem gets its own text.
 */
package com.evrelor.client.connect;

import android.content.Context;

import com.evrelor.client.R;

public enum ConnectResult {
    SucceedLogin,
    SucceedSignup,
    FailedInternalError,
    FailedAlreadyAccountTypeGoogle,
    FailedAlreadyAccountTypeTwitter,
    FailedAlreadyAccountTypeFacebook,
    FailedAlreadyAccountTypeEvrelor,
    FailedAddingEvrelorPwdFromServer,
    FailedGettingUserTokenFromServer,
    FailedEvrelorLoginOrPasswordIsEmpty,
    FailedEvrelorLoginOrPasswordIsWrong,
    FailedAuthExternalWentWrong,
    FailedUnknowError,
    Aborded;
    
    public String getErrorMessage(Context context){
        String errorMsg = null;
        switch(this){
        // Reached only by constants with no case below, which here is only Aborded; the text joins
        // the constant name with the generic error label.
        default:
            errorMsg = name() + " : "+context.getString(R.string.common_label_error);
            break;
        case SucceedLogin:
        case SucceedSignup:
            // Successes yield an empty string, so the method returns text for every constant and
            // never null.
            errorMsg = "";
            break;
        case FailedAuthExternalWentWrong:
        case FailedUnknowError:
        case FailedInternalError:
        case FailedAddingEvrelorPwdFromServer:
        case FailedGettingUserTokenFromServer:
            errorMsg = context.getString(R.string.connect_error_unknow);
            break;
        case FailedAlreadyAccountTypeGoogle:
            errorMsg = context.getString(R.string.connect_error_already_google);
            break;
        case FailedAlreadyAccountTypeTwitter:
            errorMsg = context.getString(R.string.connect_error_already_twitter);
            break;
        case FailedAlreadyAccountTypeFacebook:
            errorMsg = context.getString(R.string.connect_error_already_facebook);
            break;
        case FailedAlreadyAccountTypeEvrelor:
            errorMsg = context.getString(R.string.connect_error_already_evrelor);
            break;
        case FailedEvrelorLoginOrPasswordIsEmpty:
            errorMsg = context.getString(R.string.connect_error_empty);
            break;
        case FailedEvrelorLoginOrPasswordIsWrong:
            errorMsg = context.getString(R.string.connect_error_wrong);
            break;
        }
        return errorMsg;
    }
}

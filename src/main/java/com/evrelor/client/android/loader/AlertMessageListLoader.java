/*
 * Loads the alert inbox from the secure server on a background thread. The ContentLoader base
 * class reloads it whenever a message-opened, message-received or message-refresh local broadcast
 * arrives.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.V2AlertMessage;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.List;

import retrofit.RetrofitError;

public class AlertMessageListLoader extends ContentLoader<List<V2AlertMessage>> {

    private final static String LOG_TAG = AlertMessageListLoader.class.getSimpleName();

    /**
     * Shared by every instance and filled once in the static block, before any constructor can
     * pass it to the base class.
     */
    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_MESSAGE_OPENED");
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_MESSAGE_RECEIVED");
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_MESSAGE_REFRESH");
    }

    public AlertMessageListLoader(Context context) {
        super(context, sIntentFilter);
    }

    @Override
    public List<V2AlertMessage> loadInBackground() {
        // Stays null on a RetrofitError, so the base class sees no content and forces a fresh load
        // on the next start.
        List<V2AlertMessage> alertMessages = null;
        try {
            alertMessages = EvrelorGae.build(getContext()).getSecureServer().getAlertInboxList(null);
        } catch (RetrofitError e) {
            Log.w(LOG_TAG, e);
        }
        return alertMessages;
    }
}

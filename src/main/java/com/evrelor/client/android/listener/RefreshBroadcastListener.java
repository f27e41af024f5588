/*
 * When a swipe-to-refresh gesture fires, sends one local broadcast for each configured action
 * string through LocalBroadcastManager, so any loader whose intent filter matches one of those
 * actions reloads its data.
 */
package com.evrelor.client.android.listener;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Will broadcast the list of actions specified on onRefresh() method.
 */
public class RefreshBroadcastListener implements SwipeRefreshLayout.OnRefreshListener {

    private final String[] mActions;
    private final Context mContext;

    public RefreshBroadcastListener(Context context, String... actions) {
        mContext = context;
        mActions = actions;
    }

    @Override
    public void onRefresh() {
        // An explicit null argument skips sending, and an empty action list sends nothing.
        if (mActions != null) {
            for (String action : mActions) {
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent(action));
            }
        }
    }
}

/*
 * Shows an offline screen and polls connectivity on the main looper while the activity is resumed.
 * The first check runs at once, then one every 10 seconds. Once the device is online, it starts
 * SplashActivity and finishes. onPause drops the pending check and onResume starts the chain
 * again.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.logger.Log;

public class OfflineActivity extends ActionBarActivity {

    private static final int HANDLER_LOOK_IF_IS_CONNECTED = 1;
    /**
     * Delay between checks: 10000 ms, that is 10 seconds.
     */
    private static final int HANDLER_LOOK_IF_IS_CONNECTED_TIMEOUT_MS = 10000;

    private static final String LOG_TAG = OfflineActivity.class.getSimpleName();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOOK_IF_IS_CONNECTED:
                    try {
                        if (DeviceUtils.isOnline(getApplicationContext())) {
                            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                            finish();
                        } else {
                            mHandler.sendEmptyMessageDelayed(HANDLER_LOOK_IF_IS_CONNECTED,
                                    HANDLER_LOOK_IF_IS_CONNECTED_TIMEOUT_MS);
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when looking if connection is enabled.", e);
                    }
                    break;
            }
        }
    };

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, OfflineActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        getSupportActionBar().setTitle(R.string.application_name);
        getSupportActionBar().setElevation(
                getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The guard avoids running two polling chains at once if a check is already queued.
        if (!mHandler.hasMessages(HANDLER_LOOK_IF_IS_CONNECTED)) {
            mHandler.sendEmptyMessage(HANDLER_LOOK_IF_IS_CONNECTED);
        }
    }

    @Override
    protected void onPause() {
        // Removing the queued check stops polling while the screen is not in front.
        if (mHandler.hasMessages(HANDLER_LOOK_IF_IS_CONNECTED)) {
            mHandler.removeMessages(HANDLER_LOOK_IF_IS_CONNECTED);
        }

        super.onPause();
    }
}

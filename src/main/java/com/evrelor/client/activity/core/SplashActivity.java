/*
 * Shows the splash layout and then moves on. A saved logged-in session continues loading at once.
 * Otherwise the screen waits for the configured time and then opens the next screen. openMain
 * starts MainActivity, and pause and resume both turn off transition animations.
 */
package com.evrelor.client.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrelor.client.R;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.model.session.UserSession;
import com.priretec.fwk.base.activity.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), SplashActivity.class), 110);
    }

    @Override
    public void openMain() {
        MainActivity.start(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_splash);

        final UserSession session = SessionManager.getInstance(getApplicationContext()).getSession();
        // Skip the splash delay when a logged-in session is saved
        if (session != null && session.isLoggedIn()) {
            continueLoading();
        } else {
            // The wait length comes from the evrelor_config_splash_time_ms integer resource.
            waitMillis(getResources().getInteger(R.integer.evrelor_config_splash_time_ms));
            openNextScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when leaving or returning to this
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }
}

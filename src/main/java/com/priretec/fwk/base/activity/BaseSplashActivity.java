package com.priretec.fwk.base.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Splash screen: waits the set time, or goes on at once, then opens the main screen and closes itself.
 */
public abstract class BaseSplashActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int waitMillis;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            openMain();
            finish();
        }
    };

    public abstract void openMain();

    protected void waitMillis(int millis) {
        waitMillis = millis;
    }

    /** Opens the main screen once the set time has passed, without blocking. */
    protected void openNextScreen() {
        handler.postDelayed(next, waitMillis);
    }

    /** Opens the main screen now. */
    protected void continueLoading() {
        handler.removeCallbacks(next);
        next.run();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}

package com.priretec.fwk.app.task;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evrelor.client.reslet.error.ResletClientErrorDisplay;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.dialog.DialogHost;

/**
 * A screen's request: {@link #launch()} shows the spinner, runs {@link #doInBackground()} off the main thread, then,
 * on the main thread, hides the spinner, unlocks the screen's clicks and hands the result to {@link #onSuccess} or
 * the error to {@link #onError}, which by default shows it through {@link ResletClientErrorDisplay}.
 */
public abstract class BackgroundTask<T> {

    protected final Activity activity;
    private final int spinnerDrawableRes;

    protected BackgroundTask(Activity activity, int spinnerDrawableRes) {
        this.activity = activity;
        this.spinnerDrawableRes = spinnerDrawableRes;
    }

    public void launch() {
        final Dialog spinner = new Dialog(activity);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setCancelable(false);
        ImageView image = new ImageView(activity);
        image.setImageResource(spinnerDrawableRes);
        spinner.setContentView(image);
        spinner.show();
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotation);

        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = doInBackground();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            end(spinner);
                            onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            end(spinner);
                            onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void end(Dialog spinner) {
        try {
            spinner.dismiss();
        } catch (IllegalArgumentException e) {
            // The screen was destroyed meanwhile (rotated or closed), and the spinner's window with it.
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    /** Runs off the main thread. */
    protected abstract T doInBackground() throws Exception;

    /** Runs on the main thread with the result of {@link #doInBackground()}. */
    protected abstract void onSuccess(T result);

    /** Runs on the main thread when {@link #doInBackground()} threw. */
    protected void onError(Exception e) {
        if (activity instanceof DialogHost) {
            ResletClientErrorDisplay.displayErrorDialog((DialogHost) activity, e);
        }
    }
}

/*
 * Adds a delayed progress indicator to ContentLoader. Subclasses call showProgressView() when a
 * load begins and hideProgressView() when it ends. Both post messages to a main-looper Handler, so
 * the view is changed on the UI thread even when they are called from loadInBackground().
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public abstract class ContentProgressLoader<T> extends ContentLoader<T> {

    private static final int MESS_SHOW_PROGRESS_VIEW = 1;
    private static final int MESS_HIDE_PROGRESS_VIEW = 2;

    private final View mProgressView;
    /**
     * Runs on the main thread; the view is touched only through messages that the two helpers post
     * after checking mProgressView for null.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESS_SHOW_PROGRESS_VIEW:
                    mProgressView.setVisibility(View.VISIBLE);
                    break;
                case MESS_HIDE_PROGRESS_VIEW:
                    mProgressView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public ContentProgressLoader(Context context, IntentFilter intentFilter, View progressView) {
        super(context, intentFilter);
        mProgressView = progressView;
        if (mProgressView != null) mProgressView.setVisibility(View.GONE);
    }

    protected void showProgressView() {
        if (mProgressView != null) {
            // Hides at once, then shows after 500 ms. A load that calls hideProgressView() within
            // that time removes the pending show message, so the view stays hidden.
            mHandler.sendEmptyMessage(MESS_HIDE_PROGRESS_VIEW);
            mHandler.sendEmptyMessageDelayed(MESS_SHOW_PROGRESS_VIEW, 500);
        }
    }

    protected void hideProgressView() {
        if (mProgressView != null) {
            mHandler.removeMessages(MESS_SHOW_PROGRESS_VIEW);
            mHandler.sendEmptyMessage(MESS_HIDE_PROGRESS_VIEW);
        }
    }
}

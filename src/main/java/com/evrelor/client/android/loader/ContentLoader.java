package com.evrelor.client.android.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.evrelor.client.android.utils.logger.Log;

/**
 * Base loader that caches its last result and reloads when a local broadcast matches its filter. A
 * null filter means it never listens, and only null content or forceLoad triggers a load.
 */
public abstract class ContentLoader<T> extends AsyncTaskLoader<T> {

    private final static String LOG_TAG = ContentLoader.class.getSimpleName();

    private final IntentFilter mIntentFilter;
    private ContentLoaderReceiver mContentObserver;
    private T mContent;

    public ContentLoader(Context context, IntentFilter intentFilter) {
        super(context);
        mIntentFilter = intentFilter;
    }

    /**
     * Registers itself with LocalBroadcastManager as soon as it is built. The owning loader must
     * unregister it, which happens in onReset.
     */
    private class ContentLoaderReceiver extends BroadcastReceiver {
        final ContentLoader<T> mLoader;
        public ContentLoaderReceiver(ContentLoader<T> loader, IntentFilter intentFilter) {
            mLoader = loader;
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(LOG_TAG, "ContentLoaderReceiver onReceive " + mLoader);
            // While started, this forces a new load. While stopped, it only sets the flag that
            // takeContentChanged() reads on the next start.
            mLoader.onContentChanged();
        }
    }

    @Override
    public void deliverResult(T data) {
        Log.v(LOG_TAG, "deliverResult - " + this + " - isStarted() : " + isStarted());
        // If there is a new Results set, we store it into this loader.
        mContent = data;
            if (isStarted()) {
                // If the loader is started, we deliver the results immediately.
                super.deliverResult(data);
            }
    }
    @Override
    public void unregisterListener(Loader.OnLoadCompleteListener<T> listener) {
        super.unregisterListener(listener);
        Log.i(LOG_TAG, "super.unregisterListener(listener)" + listener);
    }

    @Override
    public void registerListener(int id, Loader.OnLoadCompleteListener<T> listener) {
        super.registerListener(id, listener);
        Log.i(LOG_TAG, "super.registerListener(listener)" + listener);
    }

    @Override
    protected void onStartLoading() {
        Log.i(LOG_TAG, "onStartLoading() " + this);
        if (mContent != null) {
            // If data is already available, deliver it immediately.
            deliverResult(mContent);
        }

        // The receiver is created lazily on the first start and kept across stop and start, so
        // broadcasts sent while stopped are still recorded.
        if (mContentObserver == null && mIntentFilter != null) {
            // Start listening for the local broadcasts matching the filter.
            mContentObserver = new ContentLoaderReceiver(this, mIntentFilter);
        }

        // A null result from loadInBackground never counts as loaded, so a failed load is retried
        // on every start.
        if (takeContentChanged() || mContent == null) {
            // When the receiver gets a matching broadcast,
            // it will call onContentChanged() on the Loader,
            // which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the
            // current data is null), we force a new load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.i(LOG_TAG, "onStopLoading() " + this);
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Log.i(LOG_TAG, "onReset() " + this);
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the field lets a later start register a fresh receiver instead of keeping a
        // dead one.
        if (mContentObserver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mContentObserver);
            mContentObserver = null;
        }
    }
}

/*
 * Sends moderation actions to the server off the main thread and keeps a stored set of blocked
 * user ids that screens can query. Each flag or refresh call starts an AsyncTask. Its
 * doInBackground makes the network call, and its onPostExecute posts a local broadcast so
 * listening displays refresh. refreshBlockUserIds replaces the stored id set, kept as strings.
 * isUserBlocked reads that set back synchronously, so its answer reflects the last refresh that
 * completed.
 */
package com.evrelor.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract class to manage Moderation
 */
public abstract class ModerationUtils {

    // ############################################################
    // Logger

    /**
     * Classname for logger
     */
    private static final String LOG_TAG = ModerationUtils.class.getSimpleName();

    // ############################################################
    // Public functions

    /**
     * Flag user.
     *
     * @param context
     */
    public static void flagUser(final Context context, final long userId) {
        // doInBackground runs on a worker thread. onPostExecute runs on the main thread after it
        // returns, so the refresh broadcast follows the server call.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EvrelorGae.build(context).getServer().moderationFlagUser(userId);
                return null;
            }
            @Override
            protected void onPostExecute(Void v) {
                // Tells registered receivers in this app that the displayed profile is stale. The
                // intent carries no user id, so receivers reload whatever they show.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH"));
            }
        }.execute();
    }

    /**
     * Flag task.
     *
     * @param context
     */
    public static void flagTask(final Context context, final long taskId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EvrelorGae.build(context).getServer().moderationFlagTask(taskId);
                return null;
            }
            @Override
            protected void onPostExecute(Void v) {
                // Sends the same task refresh action that refreshBlockUserIds sends, so task
                // screens reload after either call.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));
            }
        }.execute();
    }

    /**
     * Refresh block user ids list.
     *
     * @param context
     */
    public static void refreshBlockUserIds(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Ids are turned into strings because the preference stores a set of strings.
                // Duplicate ids collapse in the HashSet.
                List<Long> lstLongIds = EvrelorGae.build(context).getSecureServer().getBlockedUserList();
                Set<String> ids = new HashSet<String>();
                for (Long lstLongId : lstLongIds) {
                    ids.add(lstLongId.toString());
                }
                // Overwrites the whole stored set, so an id no longer returned by the server stops
                // counting as blocked locally.
                Preferences.setBlockUserIds(context, ids);
                return null;
            }
            @Override
            protected void onPostExecute(Void v) {
                // Reuses the task refresh action, which lets task lists re-filter against the new
                // block list.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH"));
            }
        }.execute();
    }

    /**
     * Is user in block list.
     *
     * @param context The context
     * @param userId The user id to test
     * @return True if user is in block list, false otherwise
     */
    public static boolean isUserBlocked(Context context, long userId) {
        boolean result = false;
        try {
            // The id is compared as its decimal string, matching how refreshBlockUserIds stored
            // it. Any exception while reading is logged, and the user is then reported as not
            // blocked.
            result = Preferences.getBlockUserIds(context).contains(Long.valueOf(userId).toString());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when testing is user is blocked", e);
        }
        return result;
    }

}

/*
 * Turns a VIEW deep link with a taskId query parameter into the main screen showing that task. Any
 * other intent, or any failure, opens the main screen plainly, and the activity finishes in both
 * cases.
 */
package com.evrelor.client.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;

import com.evrelor.client.R;
import com.evrelor.client.android.preferences.Preferences;

public class DeepLinkActivity extends ActionBarActivity {

    private static final String LOG_TAG = DeepLinkActivity.class.getSimpleName();

    public static final String URL_QUERY_TASK_ID = "taskId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);
        getSupportActionBar().hide();
        
        // The launching intent goes through the same path as intents later delivered to
        // onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent data) {
        Long taskId = null;
        try {
            // Recorded before parsing, so the launch time is stored even when the link is
            // unusable.
            Preferences.setAppLastLaunchTimeMs(getApplicationContext(),
                    System.currentTimeMillis());
            final String action = data.getAction();
            final String dataString = data.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
                Log.v(LOG_TAG, "DeepLink data: " + dataString);
                final Uri parse = Uri.parse(dataString);
                final String taskIdParam = parse.getQueryParameter(URL_QUERY_TASK_ID);
                if (!TextUtils.isEmpty(taskIdParam)) {
                    // A link ending "?taskId=42" yields 42. "?taskId=abc" makes parseLong throw,
                    // which lands in the catch and opens the plain main screen.
                    taskId = Long.parseLong(taskIdParam);
                }
            }
            if (taskId != null) {
                MainActivity.startActivityAndShowTask(this, taskId);
                finish();
            } else {
                // Thrown only to reach the single fallback in the catch, so a missing id and a bad
                // id are handled the same way.
                throw new Exception("Task id not found");
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when receive deeplink.", e);
            MainActivity.startActivity(this);
            finish();
        }
    }
}

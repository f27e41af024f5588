package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.evrelor.client.R;

/**
 * Shown when the server refuses this app version: its button opens the store page of the app.
 */
public class ForceUpdateActivity extends ActionBarActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ForceUpdateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        getSupportActionBar().setTitle(R.string.application_name);

        findViewById(R.id.force_update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store app opens the market link; without it, the web store page is opened.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }
}

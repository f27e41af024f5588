/*
 * Runs as a started service that tracks the device location through Google Play services and
 * reports it to the server under a rate limit. Each start command replaces the API client and the
 * update handler. Once connected, the service records and sends the last known fix, then
 * subscribes to balanced-power updates. Every new location is saved in Preferences and, if the app
 * was used recently, passed to UpdateTaskHandler. That handler keeps only the newest pending
 * location and spaces server calls at least five minutes apart. UpdateTask then reverse-geocodes a
 * country code and sends the position only for a signed-in user with helper mode active. In mock
 * builds, a second handler feeds a moving fake position every second.
 */
package com.evrelor.client.android.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evrelor.client.BuildConfig;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationService extends Service {
    private static final String LOG_TAG = LocationService.class.getSimpleName();

    /**
     * 300000 ms is five minutes; this value sets both the update interval and the minimum gap
     * between server calls.
     */
    private static final long INTERVAL_CHECK_USER_LOCATION_MS = 300000L;
    private static final float LOCATION_MIN_UPDATE_METERS = 500.0F;
    private static final long MIN_TIME_BETWEEN_SERVER_CALL_MS = 300000L;

    /**
     * Users who have not launched the app for ten days stop triggering server calls from location
     * changes.
     */
    private static final long MAX_USER_INACTIVE_TIME_MS = TimeUnit.DAYS.toMillis(10);

    /**
     * One static request is shared by every client. Updates are also held back until the device
     * has moved at least 500 m.
     */
    private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setInterval(INTERVAL_CHECK_USER_LOCATION_MS)
            .setSmallestDisplacement(LOCATION_MIN_UPDATE_METERS);

    private GoogleApiClient mGoogleApiClient;

    private UpdateTaskHandler mUpdateTaskHandler;

    @Override
    public void onDestroy() {
        releaseGoogleApiClient();
        super.onDestroy();
    }

    /**
     * Disconnects but keeps the reference; onStartCommand assigns a fresh client right after.
     */
    private void releaseGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(LOG_TAG, "onStartCommand - flags: " + flags + ", startId: " + startId);

        // Repeated starts disconnect the earlier client first, so only the latest client stays
        // connected. The new handler starts with no recorded call, so its first exec runs
        // immediately.
        releaseGoogleApiClient();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();

        // Initialize handler for localization update
        mUpdateTaskHandler = new UpdateTaskHandler(getApplicationContext());

        // Returns the default Service start result.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True when no launch time is stored (zero or less) or the last launch was under ten days ago.
     * For example, a launch eleven days ago gives false.
     */
    private boolean isUserHasRecentlyUsedTheApp() {
        long lastStartupTime = Preferences.getAppLastLaunchTimeMs(getApplicationContext());

        return (lastStartupTime <= 0) || (System.currentTimeMillis() - lastStartupTime < MAX_USER_INACTIVE_TIME_MS);
    }

    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Create a mock location for debug mode
            if (BuildConfig.USE_MOCK_LOCATION) {

                LocationServices.FusedLocationApi.setMockMode(mGoogleApiClient, true);
                // Start moving mock
                //Paris
                new MockLocationMovingHandler(mGoogleApiClient).start(48.873399, 2.342911);
            }

            // The last known fix is sent without the inactivity check that later updates go
            // through.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                Log.v(LOG_TAG, "On last location found: " + lastLocation.getLatitude() + "x" + lastLocation.getLongitude());

                Preferences.recordUserLocalization(getApplicationContext(), lastLocation);

                // Do user update
                mUpdateTaskHandler.exec(lastLocation);
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, LOCATION_REQUEST, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.v(LOG_TAG, "On location changed : " + location.getLatitude() + "x" + location.getLongitude());

                    Preferences.recordUserLocalization(getApplicationContext(), location);

                    if (isUserHasRecentlyUsedTheApp()) {
                        // Do user update, let call decide
                        mUpdateTaskHandler.exec(location);
                    } else {
                        Log.v(LOG_TAG, "User is unactive from too much time, dont call server");
                    }
                }
            });
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    /**
     * Handler to exec task on ui thread differed in time to not spam server
     */
    private static class UpdateTaskHandler extends Handler {
        /**
         * A single message code is used, so removing it cancels the one pending update.
         */
        private static final int MESS_TASK_EXEC = 1;

        private final Context mContext;
        /**
         * Time of the last executed update in ms; 0 means no call has run yet.
         */
        private long mLastCallTimeMs;

        public UpdateTaskHandler(Context context) {
            // Bound to the main looper, so handleMessage, and the start of each UpdateTask, run on
            // the main thread.
            super(Looper.getMainLooper());
            mContext = context;

            // No previous call has been done
            mLastCallTimeMs = 0;
        }

        public void exec(final Location location) {
            Log.v(LOG_TAG, "Location task update exec.");

            // Only the newest location is kept; any update still waiting is replaced.
            if (hasMessages(MESS_TASK_EXEC)) {
                removeMessages(MESS_TASK_EXEC);
            }

            long delay = 0;
            Message message = obtainMessage(MESS_TASK_EXEC, location);
            if (mLastCallTimeMs == 0) {
                // Exec now
                sendMessage(message);
            } else {
                // Exec delay
                delay = Math.max(0, MIN_TIME_BETWEEN_SERVER_CALL_MS - (System.currentTimeMillis() - mLastCallTimeMs));
                // Example: a last call 2 minutes ago gives 300000 − 120000 = 180000 ms of delay. A
                // last call 7 minutes ago goes negative, and max clamps it to 0.
                sendMessageDelayed(message, delay);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESS_TASK_EXEC:
                    // The timestamp is taken when the call actually runs, so the five-minute
                    // window counts from the real call, not from scheduling.
                    mLastCallTimeMs = System.currentTimeMillis();
                    new UpdateTask(mContext, (Location) msg.obj).execute();
                    break;
            }
        }

        /**
         * Task to send user localization to server
         */
        private static class UpdateTask extends AsyncTask<Void, Void, Void> {
            private final Context context;
            private final Location lastLocation;

            private UpdateTask(Context context, Location location) {
                this.context = context;
                this.lastLocation = location;
            }
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Any exception from the account lookup or the server call is logged and ends
                    // the task quietly.
                    if ((EvrelorAccountManager.get(context).getAccount() != null)
                            && Preferences.isUserHelperActive(context)) {
                        // Send user localization
                        EvrelorGae.build(context)
                                .getSecureServer()
                                .userHelperLocalizationUpdate(getCountryCodeFromLocation(lastLocation),
                                                                lastLocation.getLatitude(),
                                                                lastLocation.getLongitude());

                    } else {
                        Log.v(LOG_TAG, "Do nothing, now we only update localization for connected helper active user.");
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error when updating user alert settings on server", e);
                }
                return null;
            }

            /**
             * Returns null when the geocoder throws or finds no address; an empty list makes
             * get(0) throw, which the catch handles.
             */
            private String getCountryCodeFromLocation(Location location) {
                String countryCode = null;
                try {
                    Geocoder gCoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = gCoder.getFromLocation(location.getLatitude(),
                                                                        location.getLongitude(),
                                                                        1);
                    countryCode = addresses.get(0).getCountryCode();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error when getting countrycode from location, return null.", e);
                }
                return countryCode;
            }
        }
    }

    /**
     * Help to make moving mock location on device.
     */
    private static class MockLocationMovingHandler extends Handler {
        private static final int SET_MOCK_LOCATION = 1;

        /**
         * Each one-second tick shifts the position; after 10 ticks, latitude has dropped by 0.0005
         * and longitude has risen by 0.0002.
         */
        private static final double STEP_LATITUDE = -0.00005;
        private static final double STEP_LONGITUDE = 0.00002;

        private static final long FREQUENCY_MS = 1000;


        private GoogleApiClient mGoogleApiClient;
        private double mLatitude;
        private double mLongitude;

        public MockLocationMovingHandler(GoogleApiClient googleApiClient) {
            super(Looper.getMainLooper());

            mGoogleApiClient = googleApiClient;
        }

        /**
         * Cancels any pending tick, resets the position and emits the first mock fix immediately.
         */
        public void start(double latitude, double longitude) {
            if (hasMessages(SET_MOCK_LOCATION)) {
                removeMessages(SET_MOCK_LOCATION);
            }

            mLatitude = latitude;
            mLongitude = longitude;

            sendEmptyMessage(SET_MOCK_LOCATION);
        }

        public void stop() {
            if (hasMessages(SET_MOCK_LOCATION)) {
                removeMessages(SET_MOCK_LOCATION);
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_MOCK_LOCATION:
                    // Each tick posts a fix with current timestamps and 3 m accuracy, then
                    // schedules the next tick one second later. The loop keeps going until its
                    // message is removed.
                    Location mockedLocation = new Location("network");
                    mockedLocation.setLatitude(mLatitude);
                    mockedLocation.setLongitude(mLongitude);
                    mockedLocation.setTime(System.currentTimeMillis());
                    mockedLocation.setAccuracy(3);
                    mockedLocation.setElapsedRealtimeNanos(System.nanoTime());

                    LocationServices.FusedLocationApi.setMockLocation(mGoogleApiClient, mockedLocation);

                    mLatitude += STEP_LATITUDE;
                    mLongitude += STEP_LONGITUDE;
                    sendEmptyMessageDelayed(SET_MOCK_LOCATION, FREQUENCY_MS);
                    break;
            }
        }
    }
}

/*
 * Acts as the app's entry screen. onCreate shows the splash layout and starts the splash load
 * task, and onSessionReady then checks the saved session. checkSession starts the location service
 * and background threads and loads the session if needed. It then either sends the user toward
 * login or shows a connecting panel while the session check task runs. pendingNotification, kept
 * static across the launch, decides whether login opens at once or the splash buttons appear.
 */
package com.evrelor.client.activity.core;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrelor.client.R;
import com.evrelor.client.activity.home.HomeTourActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.client.model.session.UserSession;
import com.priretec.fwk.base.activity.BaseDialogActivity;
import com.priretec.fwk.util.system.ProcessRestarter;

public class MainActivity extends BaseDialogActivity implements View.OnClickListener {

    static Boolean splashDone;
    static Long userId;
    static Notification pendingNotification;

    public static void start(Activity activity) {
        // A normal launch clears any notification left over from an earlier launch by the service.
        pendingNotification = null;
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 100);
    }

    public static void startFromService(Service service, Notification notification) {
        pendingNotification = notification;
        Intent intent = new Intent(service.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FLAG_ACTIVITY_NEW_TASK is required because a Service context has no activity task to
        // start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    private void checkSession() {
        // Runs on every check, so a retry through dialog 102 starts the location service and new
        // warmup and sync threads again.
        initServices();
        // Load the session if none is held yet
        if (SessionManager.getInstance(this).getSession() == null) {
            SessionManager.getInstance(this).refreshSession();
        }
        final UserSession session = SessionManager.getInstance(this).getSession();
        // A session that is logged out, or lacks either the email or the password, cannot be
        // checked, so the user is routed to login.
        if (!session.isLoggedIn() || session.getEmail() == null || session.getPassword() == null) {
            routeToLogin();
        } else {
            findViewById(R.id.splash_connecting_panel).setVisibility(View.VISIBLE);
            new SessionCheckTask(this, this, R.drawable.ic_spinner_evrelor, session).launch();
        }
    }

    private void initServices() {
        LocationService.start(getApplicationContext());
        new WarmupThread(this).start();
        new SyncThread(this).start();
    }

    final void routeToLogin() {
        // Without a notification the user stays on the splash screen and picks a path. With one,
        // login opens directly and receives the notification.
        if (pendingNotification == null) {
            showSplashButtons();
        } else {
            LogInActivity.start(this, pendingNotification);
            finish();
        }
    }

    private void showSplashButtons() {
        // UI to display login/signup panel
        findViewById(R.id.splash_panel_button).setVisibility(View.VISIBLE);
        findViewById(R.id.splash_login_signup_button).setOnClickListener(this);
        findViewById(R.id.splash_how_it_works_button).setOnClickListener(this);
        findViewById(R.id.splash_take_a_tour_button).setOnClickListener(this);
    }

    public void onSessionReady() {
        checkSession();
    }

    @Override
    protected void onDialogConfirmed(int requestCode) {
        // Confirming 101 restarts the app process; confirming 102 reruns the session check.
        if (requestCode == 101) {
            ProcessRestarter.restart(getApplicationContext(), getPackageName());
            finish();
        } else if (requestCode == 102) {
            checkSession();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 210 moves on to the login screen.
        if (requestCode == 210 && resultCode == Activity.RESULT_OK) {
            LogInActivity.start(this, null);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_login_signup_button :
                LogInActivity.start(this, null);
                finish();
                break;

            case R.id.splash_how_it_works_button :
                TutorialActivity.start(this, 0);
                break;

            case R.id.splash_take_a_tour_button :
                HomeTourActivity.start(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_splash);

        // Reset on each creation, before the splash load task starts.
        splashDone = false;
        new SplashLoadTask(this, this, R.drawable.ic_spinner_evrelor).launch();
    }
}

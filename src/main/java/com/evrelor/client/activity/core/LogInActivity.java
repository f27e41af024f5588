/*
 * Runs the login screen. It checks the typed email and password, hashes the password and starts
 * the login task. Once logged in, it forwards any pending notification to the home screen. The
 * email, the hashed password, the login button and the stay-logged-on box are package-visible
 * statics, so other classes in this package can reach them. A screen opened for a notification
 * hides sign-up and password recovery and leaves them unwired. Back goes to the splash screen.
 */
package com.evrelor.client.activity.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evrelor.client.R;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.settings.PasswordReInitActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.service.security.PasswordHasher;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class LogInActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    static Long userId;
    static String email;
    static String encryptedPassword;

    private EditText emailField;
    private EditText passwordField;
    static Button loginButton;
    static CheckBox stayLoggedOnBox;

    /**
     * Set by start before the activity is created, then read in onCreate and openHome; null means
     * an ordinary login.
     */
    private static Notification pendingNotification;

    public static void start(Activity activity, Notification notification) {
        pendingNotification = notification;
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), LogInActivity.class), 130);
    }

    final void attemptLogin() {
        email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if (email.length() > 0 && password.length() > 0) {
            // Hash password
            encryptedPassword = PasswordHasher.hash(this, password);
            showLoading();
            new LoginTask(this, this, R.drawable.ic_spinner_evrelor).launch();
        } else {
            showDialog(131, R.string.common_label_error, R.string.login_dialog_error_empty_fields, new int[]{R.string.common_label_ok});
        }
    }

    final void openHome() {
        // Passes the stored notification, which may be null, on to the home screen and closes the
        // login screen.
        HomeActivity.startFromNotification(this, pendingNotification);
        finish();
    }

    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    @Override
    public void onActionBarItemSelected(Integer buttonId) {
        switch (buttonId) {
            case R.id.action_bar_help :
                // Opens the tutorial with argument 8, the same one the sign-up screen uses for its
                // help action.
                TutorialActivity.start(this, 8);
                break;
        }
    }

    @Override
    public void onActionBarHome() {

    }

    @Override
    public void onBackPressed() {
        // Ignored while isClickAllowed returns false; otherwise returns to the splash screen and
        // closes this one.
        if (isClickAllowed()) {
            SplashActivity.start(this);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Hide keyboard
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the isClickAllowed check, so it closes even when the click
        // itself is refused.
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.login_button :
                    attemptLogin();
                    break;

                case R.id.login_stay_logon_check_box_label :
                    // Tapping the label flips the checkbox, so the whole label acts as a toggle.
                    stayLoggedOnBox.setChecked(!stayLoggedOnBox.isChecked());
                    break;

                case R.id.login_signup_button :
                    SignUpActivity.start(this);
                    finish();
                    break;

                case R.id.login_password_forgot_button:
                    // Sends the raw, untrimmed email text to password recovery, and this screen
                    // stays open.
                    PasswordReInitActivity.launch(this, emailField.getText().toString());
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);

        // Init action bar
        ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.login_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setLogoVisible(true);
        ActionBarManager.getInstance().setBackVisible(false);
        ActionBarManager.getInstance().setTitle(this.getResources().getString(R.string.login_action_bar_label));
        ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
        ActionBarManager.getInstance().refresh();

        // UI
        emailField = (EditText)findViewById(R.id.login_edit_text);
        passwordField = (EditText)findViewById(R.id.login_password_edit_text);
        passwordField.setOnEditorActionListener(new EditorActionHandler(this));
        loginButton = (Button)findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        // Sign-up and password recovery are wired only for an ordinary login.
        if (pendingNotification == null) {
            ((Button)findViewById(R.id.login_signup_button)).setOnClickListener(this);
            findViewById(R.id.login_password_forgot_button).setOnClickListener(this);
        } else {
            // Opened with a notification: hide sign-up and password recovery
            findViewById(R.id.login_extra_panel).setVisibility(View.GONE);
            findViewById(R.id.login_password_forgot_button).setVisibility(View.GONE);
        }
        stayLoggedOnBox = (CheckBox)findViewById(R.id.login_stay_logon_check_box);
        findViewById(R.id.login_stay_logon_check_box_label).setOnClickListener(this);

        // Prefill with the email of the saved session
        final String savedEmail = SessionManager.getInstance(getApplicationContext()).getSession().getEmail();
        // A null or empty saved email leaves the field as laid out.
        if (savedEmail != null && savedEmail.length() > 0) {
            emailField.setText(savedEmail);
        }
    }
}

/*
 * Runs the sign-up form. Pressing sign-up first requires the terms box, then all five text fields
 * filled and a valid email, after which the register task starts with the email. verifyAndRegister
 * checks that the two passwords match, hashes the password into a static field and starts the
 * sign-up task. The email, the hashed password and several widgets are static, so other classes in
 * this package can reach them. Confirming dialog 126 opens profile creation with the typed names.
 * The terms overlay opens from the accept label and closes with its button or with back.
 */
package com.evrelor.client.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.profile.ProfileEditActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.service.security.PasswordHasher;
import com.priretec.fwk.app.activity.BaseActivity;
import com.evrelor.client.android.utils.StringUtils;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    static Long userId;
    static String email;
    static String encryptedPassword;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    static EditText passwordField;
    static EditText confirmField;
    static Button signUpButton;
    static CheckBox stayLoggedOnBox;
    private CheckBox acceptTermsBox;

    /**
     * Starts false and nothing in this class changes it; being static, it is shared by every
     * instance.
     */
    static Boolean signUpInProgress = false;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), SignUpActivity.class), 120);
    }

    private void submitSignUp() {
        // Empty fields are reported first (dialog 121), then an invalid email (dialog 123). The
        // email check sees the untrimmed text, while the register task receives the trimmed value.
        if (allFieldsFilled()) {
            if (StringUtils.isMailAddressValid(emailField.getText())) {

                final String email = emailField.getText().toString().trim();
                showLoading();
                new RegisterTask(this, this, R.drawable.ic_spinner_evrelor, email).launch();

            } else {
                // Wrong email
                showDialog(123, R.string.common_label_error, R.string.signup_dialog_error_wrong_email, new int[]{R.string.common_label_ok});
            }
        } else {
            // Fill in form
            showDialog(121, R.string.common_label_error, R.string.signup_dialog_error_empty_fields, new int[]{R.string.common_label_ok});
        }
    }

    /**
     * Package-visible and not called in this class. A mismatch is handled through runOnUiThread,
     * so it reaches the UI thread whichever thread calls this method.
     */
    final void verifyAndRegister() {
        email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // Both inputs are compared after trimming, so "secret " and "secret" match, and the
        // trimmed value is what gets hashed.
        if (password.equals(confirmField.getText().toString().trim())) {

            // Hash password
            encryptedPassword = PasswordHasher.hash(this, password);

            new SignUpTask(this, this, R.drawable.ic_spinner_evrelor).launch();

        } else {
            // Passwords mismatch
            runOnUiThread(new PasswordMismatchRunnable(this));
        }
    }

    private boolean allFieldsFilled() {
        // Whitespace-only input counts as empty, and the check stops at the first empty field.
        return firstNameField.getText().toString().trim().length() != 0
                && lastNameField.getText().toString().trim().length() != 0
                && emailField.getText().toString().trim().length() != 0
                && passwordField.getText().toString().trim().length() != 0
                && confirmField.getText().toString().trim().length() != 0;
    }

    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    @Override
    protected void onDialogConfirmed(int requestCode) {
        // Only 126 is handled here, so confirming the error dialogs 121, 123 and -1 does nothing
        // more.
        switch (requestCode) {
            case 126 :
                // The names are trimmed before being handed to profile creation, and this screen
                // then closes.
                ProfileEditActivity.startCreate(this, firstNameField.getText().toString().trim(),lastNameField.getText().toString().trim());
                finish();
                break;
        }
    }

    @Override
    public void onActionBarItemSelected(Integer buttonId) {
        switch (buttonId) {
            case R.id.action_bar_help :
                TutorialActivity.start(this, 8);
                break;
        }
    }

    @Override
    public void onActionBarHome() {

    }

    @Override
    public void onBackPressed() {
        if (isClickAllowed()) {
            // Back first closes an open terms overlay. Only when the overlay is hidden does back
            // go to the splash screen.
            if (findViewById(R.id.signup_condition_screen).getVisibility() == View.VISIBLE) {
                findViewById(R.id.signup_condition_screen).setVisibility(View.GONE);
            } else {
                SplashActivity.start(this);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.signup_button :
                    // The terms box is checked before any field is validated. Its error dialog
                    // uses id -1, which onDialogConfirmed ignores.
                    if (acceptTermsBox.isChecked()) {
                        submitSignUp();
                    } else {
                        // Fill in 'Accept...' field
                        showDialog(-1, R.string.common_label_error, R.string.signup_dialog_error_accept, new int[]{R.string.common_label_ok});
                    }
                    break;

                case R.id.signup_accept_check_box_label :
                    // Tapping the accept label opens the terms overlay rather than ticking the
                    // box.
                    findViewById(R.id.signup_condition_screen).setVisibility(View.VISIBLE);
                    break;

                case R.id.signup_condition_close_button:
                    findViewById(R.id.signup_condition_screen).setVisibility(View.GONE);
                    break;

                case R.id.signup_stay_logon_check_box_label :
                    // Flips the stay-logged-on box, like the matching label on the login screen.
                    stayLoggedOnBox.setChecked(stayLoggedOnBox.isChecked()?false:true);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_signup);

        // Init action bar
        ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.signup_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setLogoVisible(true);
        ActionBarManager.getInstance().setBackVisible(false);
        ActionBarManager.getInstance().setTitle(this.getResources().getString(R.string.signup_action_bar_label));
        ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
        ActionBarManager.getInstance().refresh();

        // UI
        firstNameField = (EditText)findViewById(R.id.signup_first_name_edit_text);
        lastNameField = (EditText)findViewById(R.id.signup_last_name_edit_text);
        emailField = (EditText)findViewById(R.id.signup_email_edit_text);
        passwordField = (EditText)findViewById(R.id.signup_password_edit_text);
        confirmField = (EditText)findViewById(R.id.signup_confirm_edit_text);
        signUpButton = (Button)findViewById(R.id.signup_button);
        signUpButton.setOnClickListener(this);

        stayLoggedOnBox = (CheckBox)findViewById(R.id.signup_stay_logon_check_box);
        findViewById(R.id.signup_stay_logon_check_box_label).setOnClickListener(this);

        // 'Accept conditions' checkbox
        acceptTermsBox = (CheckBox)findViewById(R.id.signup_accept_check_box);
        findViewById(R.id.signup_accept_check_box_label).setOnClickListener(this);
        findViewById(R.id.signup_condition_close_button).setOnClickListener(this);
        final TextView acceptText = (TextView)findViewById(R.id.signup_accept_check_box_label);
        // The label string is parsed as HTML, so markup in the resource shows as formatting.
        acceptText.setText(Html.fromHtml(getResources().getString(R.string.signup_accept_checkbox_label)));

        new Thread(new FormPrefillRunnable(this)).run();
    }
}

/*
 * Lets the signed-in user verify their email address and phone number. startCheckContact stores
 * the profile user in a static field before launching. onCreate takes the session for the email,
 * resets the static result code, sets up the action bar and binds the views. bindContact then
 * marks each item that is already verified and hides its send controls. Send taps request a mail
 * code or a rate-limited phone code, a typed phone code is checked by submitPhoneCode through
 * VerifyPhoneCodeTask, and back returns the static resultCode to the caller.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

/**
 * Activity to manage contact verification.
 */
public class ProfileCheckContactActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Reset to RESULT_CANCELED on every onCreate and handed to setResult on back; being static, it
     * is shared by every instance.
     */
    static int resultCode;
    static EvrelorUser user;
    /**
     * Session of the signed-in user and the source of the email shown; the phone number comes from
     * user instead.
     */
    private static UserSession contact;

    private ImageView mailImage;
    private TextView mailDataView;
    private TextView mailInfoView;
    private Button mailSendButton;

    private ImageView phoneImage;
    private TextView phoneDataView;
    private TextView phoneInfoView;
    static EditText codeEditText;
    private Button phoneSendButton;

    static Boolean sending = Boolean.valueOf(false);

    /**
     * Static, so the wait between phone sends holds across screen instances for as long as the
     * process lives; 0 means no code has been sent yet.
     */
    private static long lastPhoneSendTime = 0;


    /**
     * Request code 440 is what ProfileActivity checks so that it can rebuild the signed-in user's
     * profile after this screen closes.
     */
    public static void startCheckContact(Activity origin, EvrelorUser user) {
        Intent intent = new Intent(origin.getApplicationContext(), ProfileCheckContactActivity.class);
        ProfileCheckContactActivity.user = user;
        origin.startActivityForResult(intent, 440);
    }


    final void bindContact() {
        // Nothing is bound when no user was handed in; items that are not verified keep the
        // layout's default texts and buttons.
        if (user != null) {
            mailDataView.setText(contact.getEmail());
            if (user.getMailCheck()) {
                mailImage.setSelected(true);
                mailDataView.setSelected(true);
                mailInfoView.setText(getString(R.string.profile_check_mail_verified_label));
                mailSendButton.setVisibility(View.GONE);
                findViewById(R.id.profile_check_mail_tip_text_view).setVisibility(View.GONE);
            }

            // A number that is blank after trimming shows the empty-number label and disables the
            // send button, so no code can be requested without a number.
            if (user.getPhoneNumber() != null && user.getPhoneNumber().trim().length() > 0) {
                phoneDataView.setText(user.getPhoneNumber());
                if (user.getPhoneCheck()) {
                    phoneImage.setSelected(true);
                    phoneDataView.setSelected(true);
                    phoneInfoView.setText(getString(R.string.profile_check_phone_verified_label));
                    codeEditText.setVisibility(View.GONE);
                    phoneSendButton.setVisibility(View.GONE);
                }
            } else {
                phoneDataView.setText(getString(R.string.profile_check_phone_number_empty_label));
                phoneSendButton.setEnabled(false);
            }
        }
    }


    final void submitPhoneCode() {
        // A blank code is ignored without any message; otherwise the loading indicator shows
        // before the verify task launches.
        if (codeEditText.getText().toString().trim().length() > 0) {
            showLoading();
            VerifyPhoneCodeTask task = new VerifyPhoneCodeTask(this, this, R.drawable.ic_spinner_evrelor);
            task.launch();
        }
    }


    private void sendPhoneCode() {
        // at most one code request per hour
        if (lastPhoneSendTime == 0 || System.currentTimeMillis() - lastPhoneSendTime > 3600000) {
            lastPhoneSendTime = System.currentTimeMillis();
            Runnable r = new SendPhoneCodeTask(this);
            new Thread(r).run();
            return;
        }
        // Dialog id -1 is a warning that offers only an OK button.
        showDialog(Integer.valueOf(-1), R.string.common_label_warning, R.string.profile_check_phone_send_wait_label, new int[]{R.string.common_label_ok});
    }


    private void sendMailCode() {
        Runnable r = new SendMailCodeTask(this);
        new Thread(r).run();
    }


    @Override
    public void onActionBarBack() {
        onBackPressed();
    }


    @Override
    public void onActionBarTitleClick() {
    }


    @Override
    public void onActionBarItemSelected(Integer actionId) {
        switch (actionId) {
            case R.id.action_bar_help:
                TutorialActivity.start(this, 9);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (isClickAllowed()) {
            // Returns whatever resultCode holds at this point, which is RESULT_CANCELED unless it
            // changed after onCreate.
            setResult(resultCode);
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            switch (view.getId()) {
                case R.id.profile_check_mail_send_button:
                    sendMailCode();
                    break;
                case R.id.profile_check_phone_send_button:
                    sendPhoneCode();
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_profile_check_contact);

        SessionManager sessionManager = SessionManager.getInstance(this.getApplicationContext());
        contact = sessionManager.getSession();
        // Reset on every creation so that an earlier screen's outcome is not reported again.
        resultCode = Activity.RESULT_CANCELED;

        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.profile_check_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setBackVisible(true);
        ActionBarManager.getInstance().setLogoVisible(false);
        ActionBarManager.getInstance().setTitle(getResources().getString(R.string.profile_check_action_bar_label));
        ActionBarManager.getInstance().addAction(Integer.valueOf(R.id.action_bar_help), Integer.valueOf(R.drawable.ic_ab_help), "help");
        ActionBarManager.getInstance().refresh();

        mailImage = (ImageView) findViewById(R.id.profile_check_mail_image);
        mailDataView = (TextView) findViewById(R.id.profile_check_mail_data_text_view);
        mailInfoView = (TextView) findViewById(R.id.profile_check_mail_info_text_view);
        mailSendButton = (Button) findViewById(R.id.profile_check_mail_send_button);
        mailSendButton.setOnClickListener(this);

        phoneImage = (ImageView) findViewById(R.id.profile_check_phone_image);
        phoneDataView = (TextView) findViewById(R.id.profile_check_phone_data_text_view);
        phoneInfoView = (TextView) findViewById(R.id.profile_check_phone_info_text_view);
        phoneSendButton = (Button) findViewById(R.id.profile_check_phone_send_button);
        phoneSendButton.setOnClickListener(this);
        codeEditText = (EditText) findViewById(R.id.profile_check_phone_code_edit_text);
        // Editor actions on the code field are handled by PhoneCodeEditorListener, which is given
        // this screen.
        codeEditText.setOnEditorActionListener(new PhoneCodeEditorListener(this));

        bindContact();
    }
}

/*
 * Shows a sign-up form, validates it and starts account creation for either an Evrelor account or
 * an account from an external sign-in. The connect type and external auth result come in through
 * fragment arguments; onViewCreated reads them and either keeps the password fields or pre-fills
 * the form from the auth result and hides the passwords. The validate listener checks the fields
 * in a fixed order, fills mEvrelorUser and, for Evrelor, mAuthDataResult.accountUid and a security
 * key, and only then builds an ActionTask. That task reads those fields when it is constructed and
 * reports its start and its result to the hosting ConnectActivity.
 */
package com.evrelor.client.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.SecurityUtils;
import com.evrelor.client.android.utils.StringUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectResult;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.CreateAccountTask;
import com.evrelor.client.connect.external.ConnectAuthDataResult;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.utils.BitmapUtils;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.util.Locale;

/**
 * Display of the form to create a new account.
 *
 */
public class ConnectCreateAccountFragment extends Fragment {

	private static final String LOG_TAG = ConnectCreateAccountFragment.class.getSimpleName();

	/** RequestCode used to identify images picker intent. */
	private static final int INTENT_REQUEST_CODE_GALLERY_CALLED = 1;
    /**
     * Each picker intent uses its own request code, so onActivityResult can tell which picker
     * returned; both codes are handled the same way there.
     */
    private static final int INTENT_REQUEST_CODE_KITKAT_GALLERY_CALLED = 2;

    /**
     * Set in onViewCreated. The validate listener writes accountUid into it, and ActionTask reads
     * that accountUid when it is constructed.
     */
    private ConnectAuthDataResult mAuthDataResult;

    /**
     * Read back from the "type" argument in onViewCreated, and used by the validate listener to
     * choose which fields it checks.
     */
    private ConnectType mConnectType;

	/**
	 * Replaced by a new object on each validate click that passes the first-name and last-name
	 * checks. It may be left half filled when a later check returns early.
	 */
	private EvrelorUser mEvrelorUser;

    /** For the fragment manager, which restores the page with its saved arguments. */
    public ConnectCreateAccountFragment() {
    }

    /**
     * Stores both values as Serializable arguments under the keys "data" and "type", which
     * onViewCreated reads back. A null authDataResult is still stored under "data".
     */
    public ConnectCreateAccountFragment(ConnectAuthDataResult authDataResult, ConnectType connectType) {
        Bundle args = new Bundle();
        args.putSerializable("data", authDataResult);
        args.putSerializable("type", connectType);
        this.setArguments(args);
    }

    /** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is not attached to the container; the fragment manager adds it.
		final View view = inflater.inflate(R.layout.fragment_connect_create_account, container, false);

		// CGU link
		TextView textView = (TextView) view.findViewById(R.id.connect_create_accept_textview);
		// Html.fromHtml turns the markup in the string resource into styled text. The whole text
		// view, not only the linked words, handles the click set below.
		textView.setText(Html.fromHtml(getResources().getString(R.string.signup_accept_checkbox_label)));

		// Click listeners
		view.findViewById(R.id.connect_create_accept_textview).setOnClickListener(mTermsAcceptOnClickListener);
		// The validate button is the only place that starts account creation.
		view.findViewById(R.id.connect_create_validate_button).setOnClickListener(mValidateOnClickListener);
		// The profile image view opens an image picker, and onActivityResult later puts the chosen
		// picture on it.
		view.findViewById(R.id.connect_create_profil_imageview).setOnClickListener(mAvatarOnClickListener);

		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.signup_action_bar_label);

		// Fields are pre-filled in onViewCreated rather than here, once the view exists.
		return view;
	}

	/** {@inheritDoc} */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

        // The account type decides the whole form. Evrelor shows the password fields; any other
        // type pre-fills the form from the external auth result and hides the passwords.
        mConnectType = (ConnectType) getArguments().getSerializable("type");

        // A Evrelor account starts from an empty auth result, and any "data" argument is ignored.
        // accountUid is filled in later, on validation.
        if (mConnectType == ConnectType.Evrelor) {

            // A fresh result with only its type set. Its accountUid stays unset until validation
            // builds it from the email.
            mAuthDataResult = new ConnectAuthDataResult();
            // The type is needed here because the validate listener builds accountUid from
            // type.name().
            mAuthDataResult.type = ConnectType.Evrelor;

        } else {

            if (!getArguments().containsKey("data")) {
                // An external account cannot be pre-filled or sent without its auth data, so a
                // missing "data" key fails fast. The check is on the key only: a null value stored
                // under "data" gets past it.
                throw new IllegalArgumentException("Data argument cannot be null with a not Evrelor type of account.");
            }

            // From here on every pre-fill reads fields of this object.
            mAuthDataResult = (ConnectAuthDataResult) getArguments().get("data");

            // Avatar
            ImageButton profil = (ImageButton) view.findViewById(R.id.connect_create_profil_imageview);
            // Init with avatar
            if (profil.getDrawable() == null && !TextUtils.isEmpty(mAuthDataResult.picture)) {
                // The picture is loaded only when the button has no drawable yet and the auth
                // result has a picture URL. It is cropped to a 180 by 180 square.
                PicassoHelpy.with(getActivity()).load(mAuthDataResult.picture).centerCrop().resize(180,180).into(profil);
            }

            // Firstname
            EditText firstnameEditText = (EditText) view.findViewById(R.id.connect_create_firstname_edittext);
            // Only empty fields are filled, so existing text is not overwritten. The same rule
            // applies to last name and email.
            if (firstnameEditText.getText().toString().length()==0) {
                firstnameEditText.setText(mAuthDataResult.firstname);
            }


            // Lastname
            EditText lastnameEditText = (EditText) view.findViewById(R.id.connect_create_lastname_edittext);
            if (lastnameEditText.getText().toString().length()==0) {
                lastnameEditText.setText(mAuthDataResult.lastname);
            }

            EditText emailEditText =  (EditText)view.findViewById(R.id.connect_create_email_edittext);
            if (emailEditText.getText().toString().length()==0) {
                emailEditText.setText(mAuthDataResult.email);
            }
            // Among external types, only Twitter leaves the email editable, and the validate
            // listener then checks that address. For the other external types the provider's
            // address cannot be changed and is taken without a check.
            emailEditText.setEnabled(mConnectType == ConnectType.Twitter);

            // Passwords fields: hide it
            view.findViewById(R.id.connect_create_password_edittext).setVisibility(View.GONE);
            // The password fields are hidden because the validate listener reads them only for the
            // Evrelor type.
            view.findViewById(R.id.connect_create_confirm_edittext).setVisibility(View.GONE);
        }
    }

	/**
	 * The annotation covers the KitKat picker path started from mAvatarOnClickListener.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current avatar as it is.
		if (resultCode == Activity.RESULT_OK) {

			// If the request code is neither of the two, uri stays null and is passed on as such.
			Uri uri = null;
			if (requestCode == INTENT_REQUEST_CODE_GALLERY_CALLED) {
                uri = data.getData();

            } else if (requestCode == INTENT_REQUEST_CODE_KITKAT_GALLERY_CALLED) {
                uri = data.getData();

            }
			try {
                // The configured avatar size is used both to load the image and to cut it to its
                // final width and height.
                int width = getActivity().getResources().getInteger(R.integer.evrelor_config_avatar_image_width);
                int height = getActivity().getResources().getInteger(R.integer.evrelor_config_avatar_image_height);

                Bitmap bitmap = BitmapUtils.getBitmapFromUri(getActivity(), uri, width);
                bitmap = BitmapUtils.resizedCutImageBitmap(bitmap, width, height);

                // Set image
                final ImageView imageView = (ImageView) getView().findViewById(R.id.connect_create_profil_imageview);
				// The bitmap placed here is the drawable that a later ActionTask reads and sends
				// as the avatar.
				imageView.setImageBitmap(bitmap);

			} catch (Exception e) {
				// Any failure to decode or resize is only logged, and the previous image stays.
				Log.w(LOG_TAG, "Error when geting image from content resolver", e);
			}

		}
	}

    /**
     * Arguments are captured when the task is constructed, so it must be created only after
     * mEvrelorUser and accountUid are set in the validate listener. The avatar sent is whatever
     * drawable the image view holds at that moment.
     */
    private class ActionTask extends CreateAccountTask {

        /**
         * Runs on the validate click, after every check has passed. onPreExecute and onPostExecute
         * cast the activity to ConnectActivity, so this fragment must be hosted by that activity.
         */
        public ActionTask() {
            // Passes the activity, the accountUid, the user built by the validate listener and the
            // avatar drawable to CreateAccountTask. For external types accountUid comes from the
            // auth result as received.
            super(ConnectCreateAccountFragment.this.getActivity(), ConnectCreateAccountFragment.this.mAuthDataResult.accountUid, ConnectCreateAccountFragment.this.mEvrelorUser, ((ImageView)ConnectCreateAccountFragment.this.getView().findViewById(R.id.connect_create_profil_imageview)).getDrawable());

        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            ((ConnectActivity)ConnectCreateAccountFragment.this.getActivity()).onLoadingStarted();

        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(ConnectResult result) {
            ((ConnectActivity)ConnectCreateAccountFragment.this.getActivity()).onConnectResult(result);
        }
    }

    /**
     * The checks run in this order: first name, last name, then for Evrelor or Twitter the email,
     * and for Evrelor alone the password, confirmation, match and minimum length, and last the
     * acceptance checkbox. Each failure returns early, and no task starts.
     */
    private final View.OnClickListener mValidateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The security key stays empty for every type except Evrelor, and the task receives
			// it as is.
			String securityKey = "";

            // Check firstname
            String firstname = ((EditText)getView().findViewById(R.id.connect_create_firstname_edittext)).getText().toString();
            // Each failed field check focuses the field and asks for the soft keyboard, so the
            // user can correct it at once.
            if (TextUtils.isEmpty(firstname)){
                getView().findViewById(R.id.connect_create_firstname_edittext).requestFocus();
                ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_firstname_edittext), InputMethodManager.SHOW_IMPLICIT);
                return;
            }

            // Check lastname
            String lastname = ((EditText)getView().findViewById(R.id.connect_create_lastname_edittext)).getText().toString();
            if (TextUtils.isEmpty(lastname)) {
                getView().findViewById(R.id.connect_create_lastname_edittext).requestFocus();
                ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_lastname_edittext), InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            // Init user
            mEvrelorUser = new EvrelorUser();
            // Names are stored as typed; only emptiness is checked.
            mEvrelorUser.setFirstName(firstname);
            mEvrelorUser.setLastName(lastname);

            // Email
            if (mConnectType == ConnectType.Evrelor || mConnectType == ConnectType.Twitter) {

                // Get the address email
                String emailaddress = ((EditText)getView().findViewById(R.id.connect_create_email_edittext)).getText().toString();

                // Check if email is valid or not
                if (TextUtils.isEmpty(emailaddress) || !StringUtils.isMailAddressValid(emailaddress)) {
                    ((TextView)getView().findViewById(R.id.connect_create_email_edittext)).setText("");
                    // An invalid address is cleared before focusing, so the user retypes it.
                    getView().findViewById(R.id.connect_create_email_edittext).requestFocus();
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_email_edittext), InputMethodManager.SHOW_IMPLICIT);
                    return;
                }

                // If it's an evrelor account, build the unique account id
                if (mConnectType == ConnectType.Evrelor) {

                    // Build special accountUid
                    mAuthDataResult.accountUid = mAuthDataResult.type.name().toLowerCase(Locale.ENGLISH) + "." + emailaddress;

                    // Check password
                    String password = ((EditText)getView().findViewById(R.id.connect_create_password_edittext)).getText().toString();
                    // Emptiness is checked before matching, so an empty pair is reported as
                    // missing rather than as equal.
                    if (TextUtils.isEmpty(password)) {
                        getView().findViewById(R.id.connect_create_password_edittext).requestFocus();
                        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_password_edittext), InputMethodManager.SHOW_IMPLICIT);
                        return;
                    }

                    // Check confirm password
                    String confirm = ((EditText)getView().findViewById(R.id.connect_create_confirm_edittext)).getText().toString();
                    if (TextUtils.isEmpty(confirm)) {
                        getView().findViewById(R.id.connect_create_confirm_edittext).requestFocus();
                        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_confirm_edittext), InputMethodManager.SHOW_IMPLICIT);
                        return;
                    }

                    // On a mismatch both fields are cleared, so neither value is kept.
                    if (!password.equals(confirm)) {
                        ((EditText)getView().findViewById(R.id.connect_create_password_edittext)).setText("");
                        ((EditText)getView().findViewById(R.id.connect_create_confirm_edittext)).setText("");
                        getView().findViewById(R.id.connect_create_password_edittext).requestFocus();
                        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_password_edittext), InputMethodManager.SHOW_IMPLICIT);
                        return;
                    }

                    // Check password length
                    if (password.length() < getResources().getInteger(R.integer.evrelor_config_user_password_min_length)) {
                        // Length is checked only after the two entries match. The fields are
                        // cleared in the dialog's dismiss callback, once the user has read the
                        // message.
                        DialogHelper.showDialog(getActivity(), MessageDialog.newErrorInstance(getString(R.string.password_change_dialog_alert_pwd_size), new MessageDialog.MessageDialogCallback() {

                            @Override
                            public void onDismiss(int which) {
                                ((EditText)getView().findViewById(R.id.connect_create_password_edittext)).setText("");
                                ((EditText) getView().findViewById(R.id.connect_create_confirm_edittext)).setText("");
                                getView().findViewById(R.id.connect_create_password_edittext).requestFocus();
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getView().findViewById(R.id.connect_create_password_edittext), InputMethodManager.SHOW_IMPLICIT);
                            }
                        }));
                        return;
                    }

                    // Build the password hash
                    securityKey = SecurityUtils.obtainHashSecurityKey(emailaddress, password);

                }

                // For Evrelor and Twitter, the email stored here has passed the validity check
                // above.
                mEvrelorUser.setMail(emailaddress);

                // For other account types, simply take it
            } else {
                // No format check is done here, so whatever the disabled field holds is used,
                // including an empty string.
                mEvrelorUser.setMail(((EditText)getView().findViewById(R.id.connect_create_email_edittext)).getText().toString());
            }

            // Check accept
            CheckBox acceptCheckBox = (CheckBox)getView().findViewById(R.id.connect_create_accept_check_box);
            // The acceptance check comes after all field checks, so a form that is otherwise valid
            // still stops here while the box is unchecked. A new ActionTask is built and run on
            // each accepted click, and the signup event is logged with the connect type after the
            // task starts.
            if (!acceptCheckBox.isChecked()) {
                // A warning dialog with no callback; it only informs the user.
                DialogHelper.showDialog(getActivity(), MessageDialog.newWarningInstance(getString(R.string.signup_dialog_error_accept), null));

            } else {

                // Start task
                new ActionTask().execute(securityKey);

                // Log flurry event
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.User_Signup, new Object[]{mConnectType});
            }

		}
	};

	/**
	 * OnClickListener to read the CGU from link.
	 */
    private final View.OnClickListener mTermsAcceptOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The URL comes from a string resource and is opened by whichever app handles
            // ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.application_cgu_url)));
            startActivity(intent);
        }
    };

	/** OnClickListener used to select a new image. */
    private final View.OnClickListener mAvatarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i;
            // Below KitKat a chooser offers any app that can return JPEG content. From KitKat on,
            // the user picks straight from the external media store images. Each path uses its own
            // request code.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                i = new Intent();
                i.setType("image/jpeg");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(i,  getResources().getString(R.string.profile_avatar_library_button_label)), INTENT_REQUEST_CODE_GALLERY_CALLED);

            } else {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, INTENT_REQUEST_CODE_KITKAT_GALLERY_CALLED);
            }
        }
    };

}

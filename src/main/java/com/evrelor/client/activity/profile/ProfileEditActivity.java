/*
 * Android screen for creating or editing the signed-in user's profile. A static launcher sets
 * `screenMode`, plus the signup names and `showIncomplete` flag for creation, and then starts the
 * activity with request code 400. `onCreate` reads those statics to build the form: create mode
 * starts a new user from the session id, and edit mode fills the fields from the current user and
 * watches them for changes. `validateAndSave` checks the form, copies the fields and spinner codes
 * into the static `user`, and launches `SaveProfileTask`. The package-visible statics (`user`,
 * `session`, `changed`, `phoneEdit`, `photoView`) outlive any single instance.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.manager.PriceFormatter;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.android.utils.StringUtils;
import com.evrelor.client.util.CountryFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileEditActivity extends BaseActivity implements ActionBarListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Request code for the save-changes dialog: confirming calls `validateAndSave`, and cancelling
	 * finishes with `RESULT_CANCELED`.
	 */
	private static final int ASK_FOR_VALIDATE = 402;
	/**
	 * On confirm, this dialog code clears the phone check and marks the form changed; on cancel,
	 * it puts the stored phone number back in the field.
	 */
	static final int ASK_FOR_RESET_PROFILE = 403;

	/**
	 * Static, so whichever launcher ran last decides the mode `onCreate` sees; it is also restored
	 * from saved state.
	 */
	static ProfileEditMode screenMode = ProfileEditMode.CREATE;
	static UserSession session;

	static EvrelorUser user;

	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private Spinner currencySpinner;
	private EditText zipCodeEdit;
	static EditText phoneEdit;
	private EditText aboutMeEdit;
	private Spinner countrySpinner;

	static Button validateButton;
	static ImageView photoView;

	/**
	 * Set by spinner selection and by the reset-profile confirmation, and cleared at each
	 * `onCreate`; `onBackPressed` asks to save when this or `avatarChanged` is true.
	 */
	static Boolean changed = false;
	static Boolean avatarChanged = false;

	private static TextWatcher textWatcher;

	/**
	 * True only after the one-argument `startCreate`; in create mode it shows the "profile
	 * incomplete" information dialog.
	 */
	private static Boolean showIncomplete = false;

	/**
	 * Prefill values for the name fields in create mode, carried through `onSaveInstanceState`.
	 */
	private static String signupFirstName = "";
	private static String signupLastName = "";

	/**
	 * Spinner positions recorded when the edit form is filled; `onItemSelected` compares against
	 * them so re-selecting the loaded value is not counted as a change.
	 */
	private static int currencyIndex = -1;
	private static int countryIndex = -1;

	/**
	 * Leaves `signupFirstName` and `signupLastName` at whatever values an earlier launch stored.
	 */
	public static void startCreate(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				ProfileEditActivity.class);
		screenMode = ProfileEditMode.CREATE;
		showIncomplete = true;
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 400);
	}

	public static void startCreate(Activity activity, String firstName, String lastName) {
		Intent intent = new Intent(activity.getApplicationContext(),
				ProfileEditActivity.class);
		ProfileEditActivity.signupFirstName = firstName;
		ProfileEditActivity.signupLastName = lastName;
		screenMode = ProfileEditMode.CREATE;
		showIncomplete = false;
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 400);
	}

	/**
	 * Loads the profile on a newly started thread; `onCreate` calls it only in edit mode.
	 */
	private void loadProfile(Long userId) {
		Thread thread = new LoadProfileThread(this, userId);
		thread.start();
	}

	public static void startEdit(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				ProfileEditActivity.class);
		screenMode = ProfileEditMode.EDIT;
		showIncomplete = false;
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 400);
	}

	/**
	 * Order of checks: required fields first (dialog 401 on failure), then the about-me text
	 * through `isChatMessageValid` (moderation dialog -1). Only then are the trimmed values
	 * written into the static `user` and the save task launched.
	 */
	private void validateAndSave() {
		if (isFormFilled()) {
			// validate strings
			String aboutMe = aboutMeEdit.getText().toString().trim();
			Boolean messageValidation = StringUtils.isChatMessageValid(aboutMe);
			if (messageValidation) {
				hideKeyboard();
				// Saving information in the user object
				user.setFirstName(firstNameEdit.getText().toString()
						.trim());
				user.setLastName(lastNameEdit.getText().toString().trim());
				user.setZipCode(zipCodeEdit.getText().toString().trim());
				user.setPhoneNumber(phoneEdit.getText().toString().trim());
				user.setAboutMe(aboutMeEdit.getText().toString().trim());
				// The country spinner's adapter is built from `country_labels`, so position i is
				// mapped to `country_iso_codes[i]`; both arrays must share order and length.
				String[] countriesIsoCode = getResources().getStringArray(
						R.array.country_iso_codes);
				int position = countrySpinner.getSelectedItemPosition();
				String isoCode = countriesIsoCode[position];
				user.setCountry(isoCode);
				String[] currenciesIsoCode = getResources().getStringArray(
						R.array.currency_iso_codes);
				// The currency spinner was filled from `currency_iso_codes` itself, so its
				// position indexes this array directly.
				position = currencySpinner.getSelectedItemPosition();
				String currencyIsoCode = currenciesIsoCode[position];
				user.setCurrencyCode(currencyIsoCode);

				new SaveProfileTask(this, this, R.drawable.ic_spinner_evrelor)
						.launch();
			} else {
				showDialog(-1,
						R.string.common_label_error,
						R.string.common_label_moderation_message,
						new int[] { R.string.common_label_ok });
			}
		} else {
			showDialog(401,
					R.string.common_label_error,
					R.string.profile_dialog_error_empty_fields,
					new int[] { R.string.common_label_ok });
		}
	}

	/**
	 * Calling `run()` on the `Thread` executes the runnable synchronously on the calling thread;
	 * no new thread is started.
	 */
	final void saveInBackground() {
		SaveProfileRunnable saveProfileRunnable = new SaveProfileRunnable(this);
		new Thread(saveProfileRunnable).run();
	}

	/**
	 * First name, last name and zip code are required after trimming, so "   " counts as empty;
	 * phone and about-me may be blank.
	 */
	private boolean isFormFilled() {
		if (firstNameEdit.getText().toString().trim().length() == 0) {
			return false;
		}
		if (lastNameEdit.getText().toString().trim().length() == 0) {
			return false;
		}
		if (zipCodeEdit.getText().toString().trim().length() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void onActionBarBack() {
		onBackPressed();
	}

	@Override
	public void onActionBarTitleClick() {
		// does nothing
	}

	@Override
	public void onActionBarItemSelected(Integer itemId) {
		switch (itemId) {
		case R.id.action_bar_help:
			// Help opens tutorial page 9, the same page `ProfileFeedbackActivity` uses.
			TutorialActivity.start(this, 9);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A `RESULT_OK` for request 420 carries a `Bitmap` under the extra "avatar"; it replaces
		// the photo, flags `avatarChanged` and hides the photo tip.
		if (requestCode == 420
				&& resultCode == RESULT_OK) {
			// setting avatar on photo view
			avatarChanged = true;
			Bitmap avatarBitmap = data.getParcelableExtra("avatar");
			photoView.setImageBitmap(avatarBitmap);
			findViewById(R.id.profile_photo_tip_text_view).setVisibility(
					View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing in create mode, where the back arrow is also hidden, so the profile
		// can only be left by saving. In edit mode it finishes directly unless something changed.
		if (screenMode == ProfileEditMode.EDIT) {
			if (isClickAllowed()) {
				if (changed || avatarChanged) {
					showDialog(ASK_FOR_VALIDATE,
							R.string.common_label_warning,
							R.string.common_label_save_change,
							new int[] { R.string.common_label_save,
									R.string.common_label_cancel });
				} else {
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
	}

	@Override
	protected void onDialogConfirmed(int requestCode) {
		switch (requestCode) {
		case ASK_FOR_VALIDATE:
			validateAndSave();
			break;
		case ASK_FOR_RESET_PROFILE:
			user.setPhoneCheck(false);
			changed = true;
			break;
		}
	}

	@Override
	protected void onDialogCancelled(int requestCode) {
		// Cancelling the save prompt discards edits and leaves the screen.
		switch (requestCode) {
		case ASK_FOR_VALIDATE:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case ASK_FOR_RESET_PROFILE:
			phoneEdit.setText(user.getPhoneNumber());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// `isClickAllowed` gates the validate button and the photo, which opens the avatar
		// chooser.
		if (isClickAllowed()) {
			switch (v.getId()) {
			case R.id.profile_validate_button:
				validateAndSave();
				break;
			case R.id.profile_photo_image_view:
				ChooseAvatarActivity.startChooseAvatar(this);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation, the bundle restores the mode, and the signup names only for create
		// mode.
		if (savedInstanceState != null) {
			screenMode = (ProfileEditMode) savedInstanceState
					.getSerializable("screenMode");
			if (screenMode == ProfileEditMode.CREATE) {
				signupFirstName = savedInstanceState.getString("signupFirstName");
				signupLastName = savedInstanceState.getString("signupLastName");
			}
		}

		setContentView(R.layout.screen_profile_edit);

		// Reset here because the static flags would otherwise keep the previous instance's values.
		changed = false;
		avatarChanged = false;

		MyActionBar actionBar = (MyActionBar) findViewById(R.id.profile_action_bar);
		ActionBarManager.getInstance().setActionBar(actionBar);
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setBackVisible(screenMode != ProfileEditMode.CREATE);
		ActionBarManager.getInstance().setMenuEnabled(false);

		String title = getResources().getString(R.string.profile_action_bar_label);
		ActionBarManager.getInstance().setTitle(title);

		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help,
				"help");

		ActionBarManager.getInstance().refresh();

		session = SessionManager.getInstance(getApplicationContext()).getSession();

		// Getting the validate button and giving it the right state regarding mode
		validateButton = (Button) findViewById(R.id.profile_validate_button);
		// Only create mode shows the validate button; edit mode saves through the back prompt.
		if (screenMode == ProfileEditMode.CREATE) {
			validateButton.setOnClickListener(this);
		} else {
			validateButton.setVisibility(View.GONE);
		}

		photoView = (ImageView) findViewById(R.id.profile_photo_image_view);
		photoView.setOnClickListener(this);

		if (screenMode == ProfileEditMode.EDIT) {
			// Copies the avatar bitmap shown by `ProfileActivity`. A `NullPointerException` from a
			// missing view, drawable or bitmap is swallowed, and the photo view keeps its layout
			// image.
			try {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) ProfileActivity.avatarView
						.getDrawable();
				Bitmap bitmap = bitmapDrawable.getBitmap();
				photoView.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
			}
			loadProfile(session.getUserId());
		}

		firstNameEdit = (EditText) findViewById(R.id.profile_first_name_edit_text);
		lastNameEdit = (EditText) findViewById(R.id.profile_last_name_edit_text);
		zipCodeEdit = (EditText) findViewById(R.id.profile_zipcode_edit_text);
		phoneEdit = (EditText) findViewById(R.id.profile_tel_edit_text);
		aboutMeEdit = (EditText) findViewById(R.id.profile_about_me_edit_text);

		currencySpinner = (Spinner) findViewById(R.id.profile_currency_spinner);
		List<String> currencies = new ArrayList<String>();
		String[] isoCodes = this.getResources().getStringArray(
				R.array.currency_iso_codes);
		// Each label comes from the ISO code at the same index, so currency spinner position i
		// always stands for `isoCodes[i]`.
		for (int i = 0; i < isoCodes.length; i++) {
			PriceFormatter priceFormatter = PriceFormatter
					.getInstance(getApplicationContext());
			String currency = priceFormatter.getCurrencyLabel(isoCodes[i]);
			currencies.add(currency);
		}
		ArrayAdapter<String> currenciesArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, currencies);
		currenciesArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(currenciesArrayAdapter);

		countrySpinner = (Spinner) findViewById(R.id.profile_country_spinner);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> countryArrayAdapter = ArrayAdapter
				.createFromResource(this, R.array.country_labels,
						android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		countryArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		countrySpinner.setAdapter(countryArrayAdapter);

		// Create mode: a fresh user with the session's id, prefilled names, and the country taken
		// from the device locale when `CountryFormatter` finds it.
		if (screenMode == ProfileEditMode.CREATE) {
			ActionBarManager.getInstance().setBackVisible(false);
			user = new EvrelorUser(session.getUserId());
			firstNameEdit.setText(signupFirstName);
			lastNameEdit.setText(signupLastName);
			Locale locale = Locale.getDefault();
			String inCountry = locale.getCountry();
			// This local variable shadows the static `countryIndex`, which stays untouched in
			// create mode.
			int countryIndex = CountryFormatter.getCountryIndex(this, inCountry);
			if (countryIndex != -1) {
				countrySpinner.setSelection(countryIndex);
				// Countries after the first four default to the third currency
				if (countryIndex > 3) {
					currencySpinner.setSelection(2);
				} else {
					// Among the first four countries the currency at the same position is chosen,
					// e.g. country 1 selects currency 1, while country 5 selects currency 2.
					currencySpinner.setSelection(countryIndex);
				}
			}

			if (showIncomplete) {
				showDialog(-1,
						R.string.common_label_information,
						R.string.profile_dialog_profile_incomplete,
						new int[] { R.string.common_label_ok });
			}
		} else if (screenMode == ProfileEditMode.EDIT) {

			// The watchers are attached after each `setText`, so filling the form from the stored
			// user does not trigger them.
			user = CurrentUserProvider.getInstance(this).getCurrentUser();

			textWatcher = new ValidationWatcher(this);

			firstNameEdit.setText(user.getFirstName());
			firstNameEdit.addTextChangedListener(textWatcher);
			lastNameEdit.setText(user.getLastName());
			lastNameEdit.addTextChangedListener(textWatcher);
			zipCodeEdit.setText(user.getZipCode());
			zipCodeEdit.addTextChangedListener(textWatcher);
			phoneEdit.setText(user.getPhoneNumber());
			// The phone field gets its own `PhoneWatcher` instead of the shared validation
			// watcher.
			phoneEdit.addTextChangedListener(new PhoneWatcher(this));
			aboutMeEdit.setText(user.getAboutMe());
			aboutMeEdit.addTextChangedListener(textWatcher);

			// Kept in the static field for later comparison in `onItemSelected`.
			countryIndex = CountryFormatter.getCountryIndex(this,
					user.getCountry());
			countrySpinner.setSelection(countryIndex);

			// currencyIndex is the spinner's first position unless a stored code matches,
			// case-insensitively.
			currencyIndex = currencySpinner.getSelectedItemPosition();
			// With no stored currency code, or no case-insensitive match, the spinner's current
			// position is kept as the baseline.
			if (user.getCurrencyCode() != null) {
				for (int i = 0; i < isoCodes.length; i++) {
					if (isoCodes[i].equalsIgnoreCase(user.getCurrencyCode())) {
						currencyIndex = i;
						currencySpinner.setSelection(i);
						break;
					}
				}
			}

			// Listeners are attached only in edit mode and after the initial selections, and a
			// callback for the already-selected position compares equal to the stored index.
			currencySpinner.setOnItemSelectedListener(this);
			countrySpinner.setOnItemSelectedListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("screenMode", screenMode);
		outState.putString("signupFirstName", signupFirstName);
		outState.putString("signupLastName", signupLastName);
	}

	/**
	 * Marks the form changed when a spinner moves away from its loaded position, e.g. country
	 * loaded at 4: selecting 7 sets `changed`, selecting 4 does not. Moving back afterwards does
	 * not clear the flag.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position,
			long id) {
		if (adapter != null) {
			if (adapter.getId() == R.id.profile_country_spinner
					&& position != countryIndex) {
				changed = true;
			} else if (adapter.getId() == R.id.profile_currency_spinner
					&& position != currencyIndex) {
				changed = true;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing
	}

}

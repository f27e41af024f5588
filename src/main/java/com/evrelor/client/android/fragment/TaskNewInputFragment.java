/*
 * Collects a new task request from the user (description, up to two yes/no options, an address, an
 * hour budget with its price, and a date and hour) and posts it to the server. onCreateView builds
 * the form from the category and sub category found from the fragment arguments, and onViewCreated
 * fills the address from a stored or device location. Address lookups and map loading go through
 * mHandler and background geocoding, which keep the chosen coordinates and zip code as tags on the
 * address field. The validate button checks those tags and the account, then builds a
 * V2EvrelorTask in obtainTaskData and sends it with PostTask.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.activity.TaskNewActivity;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.ColorUtils;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.TaskDateUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.data.category.model.Category;
import com.evrelor.client.data.category.model.SubCategory;
import com.evrelor.client.webservice.model.TaskCreateResult;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;
import com.evrelor.client.webservice.utils.StaticMapApiUtils;

import java.util.List;

/**
 * Create instances through newInstance so the category and sub category ids are in the arguments;
 * without them the default category and its first sub category are used.
 */
public class TaskNewInputFragment extends Fragment {
    private static final String LOG_TAG = TaskNewInputFragment.class.getSimpleName();

    /**
     * Argument bundle keys written by newInstance and read back by getCategory and getSubCategory.
     */
    private static final String ARGS_CATEGORY_ID_KEY = "TaskNewInputFragment.args.category.id.key";
    private static final String ARGS_SUB_CATEGORY_ID_KEY = "TaskNewInputFragment.args.sub.category.id.key";

    private static final int DEFAULT_TASK_AVAILBLE_TIME_IN_DAYS = 14;

    /**
     * Message codes for mHandler: the geo position code carries a double[] {latitude, longitude}
     * in obj, the address code carries the typed text in obj, and the map and scroll codes carry
     * two ints in arg1 and arg2.
     */
    private static final int HANDLER_SEARCH_ADDRESS_FROM_GEO_POSITION = 0;
    private static final int HANDLER_SEARCH_ADDRESS_FROM_ADDRESS = 1;
    private static final int HANDLER_DISPLAY_MAP_FROM_GEO_POSITION = 2;
    private static final int HANDLER_SCROLL_TO_X_Y = 3;

    /**
     * Asks for one high accuracy fix with no interval or distance limit; the listener in
     * mConnectionCallbacks also disconnects the client after its first callback.
     */
    private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(0)
            .setSmallestDisplacement(0)
            .setNumUpdates(1);

    /**
     * Marker image passed to StaticMapApiUtils when building the static map URL for the chosen
     * position.
     */
    private static final String PARAM_SERVER_URL_STATIC_GOOGLE_MAPS_MARKER = "http://maps.example/app/img/ic_map_marker_swag.png";

    /**
     * Posts one task in the background, keeping the application context for the network and
     * analytics calls and the fragment for UI updates, which are skipped whenever the fragment is
     * no longer added.
     */
    private static class PostTask extends AsyncTask<V2EvrelorTask, Void, TaskCreateResult> {
        private final Context mContext;
        private final Fragment mFragment;

        /**
         * Must be built while the fragment is attached, since getActivity() is read here to take
         * the application context.
         */
        public PostTask(Fragment fragment) {
            mContext = fragment.getActivity().getApplicationContext();
            mFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            // Disables the validate button and shows the activity's progress view so a second post
            // cannot start. It also flags the activity intent so back presses are blocked until
            // the result arrives.
            if (mFragment.isAdded()) {
                mFragment.getView().findViewById(R.id.need_help_input_validate_button).setEnabled(false);
                mFragment.getActivity().findViewById(R.id.activity_progress).setVisibility(View.VISIBLE);
                // when activity is waiting for webservice response, no back action can been executed.
                mFragment.getActivity().getIntent().putExtra("TaskNewActivity.extra.back.pressed.disabled", true);
            }
        }

        @Override
        protected TaskCreateResult doInBackground(V2EvrelorTask... params) {
            TaskCreateResult result = null;
            try {
                result = EvrelorGae.build(mContext).getSecureServer().taskDataCreate(params[0]);
                // A result whose succeed flag is false is thrown here on purpose so it follows the
                // same null path as a network error.
                if (!result.isSucceed()) {
                    throw new Exception("Post task on serveur return succeed false.");
                }
                FlurryUtils.logEvent(mContext, FlurryUtils.Event.Task_NewPublished, params[0]);
                FlurryUtils.logEvent(mContext, FlurryUtils.Event.Task_NewPublishedNeed, params[0]);
                FlurryUtils.recordTaskCreation(mContext, 0);
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Error when trying to post task.", ex);
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskCreateResult result) {
            // On failure the error dialog is shown and the back press flag and validate button are
            // restored so the user can retry. On success the flag stays set and the activity
            // switches to its success screen.
            if (mFragment.isAdded()) {
                mFragment.getActivity().findViewById(R.id.activity_progress).setVisibility(View.GONE);
                if (result == null) {
                    DialogHelper.showDialog(mFragment.getActivity(), MessageDialog.newErrorInstance(
                            mFragment.getString(R.string.common_server_error_internal_message), null));
                    // back press is enable again
                    mFragment.getActivity().getIntent().removeExtra("TaskNewActivity.extra.back.pressed.disabled");
                    mFragment.getView().findViewById(R.id.need_help_input_validate_button).setEnabled(true);
                } else {
                    ((TaskNewActivity) mFragment.getActivity()).showCreationSucceedScreen(result);
                    // Tells other local receivers that a task was created.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            (new Intent("com.evrelor.client.android.broadcast.ACTION_TASK_CREATED")));
                }
            }
        }
    }

    /**
     * Built only in onViewCreated when no task was built yet, and disconnected either after the
     * first location fix or in onDestroyView.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Resolved from the arguments at the start of onCreateView, and read by every later step that
     * fills or reads the form.
     */
    private Category category;
    private SubCategory subCategory;
    /**
     * Set only when the form passes validation; if the view is built again, onViewCreated reuses
     * its coordinates instead of asking for the device location.
     */
    private V2EvrelorTask mEvrelorTask;

    private ScrollView mScrollView;
    private EditText mDescriptionEditText;
    private AppCompatCheckBox optionOneCheckBox;
    private AppCompatCheckBox optionTwoCheckBox;
    private EditText mAddressEditText;
    private ImageButton mAdressSearchButton;
    private TextView optionOneIfNoTextView;
    private TextView optionTwoIfNoTextView;
    private ImageView mMapImageView;
    private TextView mBudgetHourTextView;
    private TextView mBudgetPriceTextView;
    private ArrayAdapter<String> mHourSpinnerAdapter;
    private Spinner mDateSpinner;
    private Spinner mHourSpinner;

    /**
     * Stores both ids as ints in the argument bundle so they survive fragment re-creation.
     */
    public static TaskNewInputFragment newInstance(int categoryId, int subCategoryId) {
        TaskNewInputFragment instance = new TaskNewInputFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGS_CATEGORY_ID_KEY, categoryId);
        arguments.putInt(ARGS_SUB_CATEGORY_ID_KEY, subCategoryId);
        instance.setArguments(arguments);
        return instance;
    }

    public TaskNewInputFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");
        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_NewForm);
        View root = inflater.inflate(R.layout.fragment_task_new_input, container, false);
        // The category must be resolved before the sub category, which is chosen from its list.
        category = getCategory();
        subCategory = getSubCategory(category);
        ((TextView) ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(category.getTaskTitle());
        root.findViewById(R.id.need_help_input_validate_button).setOnClickListener(mValidateButtonOnClickListener);
        mScrollView = root.findViewById(R.id.need_help_input_scrollview);
        // The scroll view background is a lighter shade of the category color.
        mScrollView.setBackgroundColor(ColorUtils.getLighterColor(category.getColor()));
        mDescriptionEditText = root.findViewById(R.id.need_help_input_description);
        mDescriptionEditText.setHint(subCategory.getTaskDescriptionHint());
        optionOneCheckBox = root.findViewById(R.id.need_help_input_option_one_checkbox);
        optionTwoCheckBox = root.findViewById(R.id.need_help_input_option_two_checkbox);
        optionOneIfNoTextView = root.findViewById(R.id.need_help_input_option_one_if_no_textview);
        optionTwoIfNoTextView = root.findViewById(R.id.need_help_input_option_two_if_no_textview);

        // The options block is shown only when the sub category has at least one option; a second
        // checkbox appears only for two or more options, and options past the second get no
        // checkbox.
        if (subCategory.getOptions() != null && !subCategory.getOptions().isEmpty()) {
            root.findViewById(R.id.need_help_input_options_layout).setVisibility(View.VISIBLE);
            optionOneCheckBox.setVisibility(View.VISIBLE);
            optionOneCheckBox.setText(subCategory.getOptions().get(0).getLabel());
            // Hides the "if no" hint when the box is checked and shows it when unchecked, but only
            // when the option has a non-empty "if no" label.
            optionOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!TextUtils.isEmpty(subCategory.getOptions().get(0).getIfNoLabel())) {
                        optionOneIfNoTextView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    }
                }
            });
            optionOneCheckBox.setChecked(subCategory.getOptions().get(0).getDefaultValue());
            if (!TextUtils.isEmpty(subCategory.getOptions().get(0).getIfNoLabel())) {
                optionOneIfNoTextView.setText(subCategory.getOptions().get(0).getIfNoLabel());
            }
            if (subCategory.getOptions().size() > 1) {
                optionTwoCheckBox.setVisibility(View.VISIBLE);
                optionTwoCheckBox.setText(subCategory.getOptions().get(1).getLabel());
                optionTwoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!TextUtils.isEmpty(subCategory.getOptions().get(1).getIfNoLabel())) {
                            optionTwoIfNoTextView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                        }
                    }
                });
                optionTwoCheckBox.setChecked(subCategory.getOptions().get(1).getDefaultValue());
                if (!TextUtils.isEmpty(subCategory.getOptions().get(1).getIfNoLabel())) {
                    optionTwoIfNoTextView.setText(subCategory.getOptions().get(1).getIfNoLabel());
                }
            }
        }
        // address
        if (!TextUtils.isEmpty(subCategory.getAddressTitleLabel())) {
            final TextView titleTextView = root.findViewById(R.id.need_help_input_address_title_textview);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(subCategory.getAddressTitleLabel());
        }
        mAddressEditText = root.findViewById(R.id.need_help_input_address_edit_text);
        // address search engine
        mAdressSearchButton = root.findViewById(R.id.need_help_input_address_button);
        mAdressSearchButton.setOnClickListener(mAddressSearchButtonOnClickListener);
        mMapImageView = root.findViewById(R.id.need_help_input_address_image_view);
        // from editor action listener
        mAddressEditText.setOnEditorActionListener(mAdressEditorActionListener);
        // Any edit to the address text clears the stored position and zip code, so a hand-typed
        // address must be searched again before the validate button accepts it.
        mAddressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The geocoding callbacks call setText before setting these tags, because setText
                // triggers this watcher and would clear tags set earlier.
                mAddressEditText.setTag(R.id.task_task_loc_position_tag_key, null);
                mAddressEditText.setTag(R.id.task_task_loc_zipcode_tag_key, null);
            }
        });

        mBudgetHourTextView = root.findViewById(R.id.need_help_input_hour_textview);
        mBudgetPriceTextView = root.findViewById(R.id.need_help_input_price_textview);
        root.findViewById(R.id.need_help_input_hour_minus_button).setOnClickListener(mBudgetHourButtonOnClickListener);
        root.findViewById(R.id.need_help_input_hour_plus_button).setOnClickListener(mBudgetHourButtonOnClickListener);
        TextView priceInfoTextView = root.findViewById(R.id.need_help_input_price_info_textview);
        if (!TextUtils.isEmpty(subCategory.getPriceMentionLabel())) {
            priceInfoTextView.setVisibility(View.VISIBLE);
            priceInfoTextView.setText(subCategory.getPriceMentionLabel());
        }
        // Starts the budget at the smallest hour count, the first entry of the sub category's hour
        // array.
        updateBudgetHour(subCategory.getNbHours()[0]);

        mDateSpinner = root.findViewById(R.id.need_help_input_when_date_spinner);
        // The date choices are built from the current time when the view is created.
        ArrayAdapter<String> dateSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_task_when_item,
                TaskDateUtils.getAvailableDateList(System.currentTimeMillis()));
        dateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_task_when_dropdown_item);
        mDateSpinner.setAdapter(dateSpinnerAdapter);
        mDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a date rebuilds the hour list for that date from the current time,
                // since the available hours depend on which day is chosen.
                mHourSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_task_when_item,
                        TaskDateUtils.getAvailableHourList(System.currentTimeMillis(), (String) mDateSpinner.getSelectedItem()));
                mHourSpinnerAdapter.setDropDownViewResource(R.layout.spinner_task_when_dropdown_item);
                mHourSpinnerAdapter.notifyDataSetChanged();
                mHourSpinner.setAdapter(mHourSpinnerAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mHourSpinner = root.findViewById(R.id.need_help_input_when_hour_spinner);
        // The first hour list matches the first date, which is the spinner's initial selection.
        mHourSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_task_when_item,
                TaskDateUtils.getAvailableHourList(System.currentTimeMillis(), (String) dateSpinnerAdapter.getItem(0)));
        mHourSpinnerAdapter.setDropDownViewResource(R.layout.spinner_task_when_dropdown_item);
        mHourSpinner.setAdapter(mHourSpinnerAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        double[] location = Preferences.getUserLocalization(getActivity());
        if (mEvrelorTask != null) {
            location = new double[]{mEvrelorTask.getLocLatitude(), mEvrelorTask.getLocLongitude()};
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        mHandler.obtainMessage(HANDLER_SEARCH_ADDRESS_FROM_GEO_POSITION, location).sendToTarget();
        Log.v(LOG_TAG, "onViewCreated end");
    }

    @Override
    public void onDestroyView() {
        // The client exists only when onViewCreated created it, so the null check covers views
        // rebuilt with an existing task.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    /**
     * Looks up the category by the id in the arguments, using -1 if the int cannot be read, and
     * falls back to the datastore default when no id was given.
     */
    private Category getCategory() {
        Category category = null;
        if (getArguments() != null && getArguments().containsKey(ARGS_CATEGORY_ID_KEY)) {
            category = CategoryDatastore.with(getActivity().getApplicationContext()).getById(getArguments().getInt(ARGS_CATEGORY_ID_KEY, -1));
        } else {
            category = CategoryDatastore.with(getActivity().getApplicationContext()).getDefault();
        }
        return category;
    }

    /**
     * Uses the stored sub category value as a position in the category's list, and the first entry
     * when no value was given. Returns null when the category is null or has no sub categories.
     */
    private SubCategory getSubCategory(Category category) {
        SubCategory subCategory = null;
        if (category != null && !category.getSubCategories().isEmpty()) {
            if (getArguments() != null && getArguments().containsKey(ARGS_SUB_CATEGORY_ID_KEY)) {
                subCategory = category.getSubCategories().get(getArguments().getInt(ARGS_SUB_CATEGORY_ID_KEY, 0));
            } else {
                subCategory = category.getSubCategories().get(0);
            }
        }
        return subCategory;
    }

    /**
     * Builds the task to post from the current state of the form. It reads the price, position and
     * zip code from view tags rather than from displayed text, so those tags must have been set by
     * updateBudgetHour and the geocoding callbacks.
     */
    private V2EvrelorTask obtainTaskData() {
        final V2EvrelorTask task = new V2EvrelorTask();
        task.setTitle(category.getTaskTitle());

        // For example, "Fix a leak" with title "Plumbing", label "Sink" and one checked option
        // "Parts" gives "Fix a leak \n\nPrécisions : Plumbing, Sink\nParts: oui".
        final StringBuilder descriptionBuilder = new StringBuilder(mDescriptionEditText.getText().toString());
        descriptionBuilder.append(" \n\nPrécisions : ");
        descriptionBuilder.append(category.getTaskTitle());
        descriptionBuilder.append(", " + subCategory.getLabel());

        // Visibility shows whether the option exists for this sub category; a visible "if no"
        // hint, meaning the box is unchecked, is appended in parentheses.
        if (optionOneCheckBox.getVisibility() == View.VISIBLE) {
            descriptionBuilder.append("\n").append(optionOneCheckBox.getText()).append(": ").append(optionOneCheckBox.isChecked() ? "oui" : "non");
            if (optionOneIfNoTextView.getVisibility() == View.VISIBLE) {
                descriptionBuilder.append(" (" + optionOneIfNoTextView.getText() + ") ");
            }
        }
        if (optionTwoCheckBox.getVisibility() == View.VISIBLE) {
            descriptionBuilder.append("\n").append(optionTwoCheckBox.getText()).append(": ").append(optionTwoCheckBox.isChecked() ? "oui" : "non");
            if (optionTwoIfNoTextView.getVisibility() == View.VISIBLE) {
                descriptionBuilder.append(" (" + optionTwoIfNoTextView.getText() + ") ");
            }
        }
        task.setDescription(descriptionBuilder.toString());

        task.setCategoryId(category.getId());

        // price
        if (mBudgetPriceTextView.getTag() != null) {
            task.setPriceRangeMin(0f);
            task.setPriceRangeMax((float) mBudgetPriceTextView.getTag());
        }

        // localization
        if (mAddressEditText.getTag(R.id.task_task_loc_position_tag_key) != null) {
            double[] location = (double[]) mAddressEditText.getTag(R.id.task_task_loc_position_tag_key);
            task.setLocLatitude(location[0]);
            task.setLocLongitude(location[1]);
        }
        if (mAddressEditText.getTag(R.id.task_task_loc_zipcode_tag_key) != null) {
            task.setLocZipCode((String) mAddressEditText.getTag(R.id.task_task_loc_zipcode_tag_key));
        }

        // The limit date is rebuilt from the two spinner strings by TaskDateUtils.
        task.setLimitExecDate(TaskDateUtils.getSelectedDate((String) mDateSpinner.getSelectedItem(), (String) mHourSpinner.getSelectedItem()));
        task.setType(0);
        return task;
    }

    /**
     * Shows the hour count and its price, keeping both as tags for the plus and minus buttons and
     * for obtainTaskData. Hours outside the first and last entries of the hour array are ignored.
     * For example, with hours {2, 3, 4} and prices {30, 45, 60}, going from 3 to 4 shows "4 H" and
     * "60 €" with tag 60f, while going from 4 to 5 changes nothing.
     */
    private void updateBudgetHour(int hour) {
        int minHour = subCategory.getNbHours()[0];
        int maxHour = subCategory.getNbHours()[subCategory.getNbHours().length - 1];

        if (hour < minHour || hour > maxHour)
            return;

        mBudgetHourTextView.setText(hour + " H");
        mBudgetHourTextView.setTag(hour);

        // The price is taken from the same index as the matching hour; an hour inside the range
        // but missing from the array updates the hour text while keeping the previous price.
        for (int i = 0; i < subCategory.getNbHours().length; i++) {
            if (subCategory.getNbHours()[i] == hour) {
                int price = subCategory.getPrices()[i];
                mBudgetPriceTextView.setText(price + " €");
                mBudgetPriceTextView.setTag((float) price);
            }
        }
    }

    /**
     * Once the client connects, asks for the single fix described by LOCATION_REQUEST.
     */
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, LOCATION_REQUEST, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The fix is only used while the fragment is attached, but the client is
                    // disconnected in both cases so no further updates arrive.
                    if (isAdded()) {
                        mHandler.obtainMessage(HANDLER_SEARCH_ADDRESS_FROM_GEO_POSITION, new double[]{location.getLatitude(), location.getLongitude()}).sendToTarget();
                    }
                    mGoogleApiClient.disconnect();
                }
            });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // not implemented
        }
    };

    private final View.OnClickListener mValidateButtonOnClickListener = new View.OnClickListener() {
        // Checks the form in order: an empty description scrolls to it; an empty address or one
        // without a searched position scrolls to the address field; an address without a zip code
        // shows a warning. Without a signed in account a dialog offers to connect; otherwise the
        // owner id is set and PostTask sends the task.
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mDescriptionEditText.getText().toString())) {
                // Scrolling goes through mHandler, using the view's top as the y offset within the
                // scroll view and 0 for x.
                mHandler.obtainMessage(HANDLER_SCROLL_TO_X_Y, 0, mDescriptionEditText.getTop()).sendToTarget();
                mDescriptionEditText.requestFocus();
            } else if (TextUtils.isEmpty(mAddressEditText.getText().toString())
                    || mAddressEditText.getTag(R.id.task_task_loc_position_tag_key) == null) {
                mHandler.obtainMessage(HANDLER_SCROLL_TO_X_Y, 0, mAddressEditText.getTop()).sendToTarget();
                mAddressEditText.requestFocus();
            } else {
                mEvrelorTask = obtainTaskData();
                // The zip code comes from the geocoding result, so it can be empty even for an
                // address that has a position.
                if (TextUtils.isEmpty(mEvrelorTask.getLocZipCode())) {
                    DialogHelper.showDialog(getActivity(), MessageDialog.newWarningInstance(
                            getString(R.string.task_create_error_address_no_zip_code),
                            null));
                    mHandler.obtainMessage(HANDLER_SCROLL_TO_X_Y, 0, mAddressEditText.getTop()).sendToTarget();
                    mAddressEditText.requestFocus();
                } else {

                    FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_NewValidate, mEvrelorTask);
                    EvrelorAccount account = EvrelorAccountManager.get(getActivity()).getAccount();
                    if (account == null) {
                        DialogHelper.showDialog(getActivity(), MessageDialog.newVerboseInstance(
                                getString(R.string.connect_mandatory_dialog_label), mDialogCallback));
                    } else {
                        // The owner id must be set before posting, which is why the task is
                        // completed here instead of in obtainTaskData.
                        mEvrelorTask.setOwnerUserId(account.userId);
                        new PostTask(TaskNewInputFragment.this).execute(mEvrelorTask);
                    }
                }
            }
        }
    };

    private final View.OnClickListener mAddressSearchButtonOnClickListener = new View.OnClickListener() {
        // Starts a name search for the typed address and clears the old map so a stale image is
        // not shown while the lookup runs.
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(mAddressEditText.getText().toString())) {
                mMapImageView.setImageBitmap(null);
                mHandler.obtainMessage(HANDLER_SEARCH_ADDRESS_FROM_ADDRESS, mAddressEditText.getText().toString()).sendToTarget();
            }
        }
    };

    private final View.OnClickListener mBudgetHourButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current hour count is read back from the tag set by updateBudgetHour, then moved
            // by one; updateBudgetHour rejects values outside the allowed range.
            switch (v.getId()) {
                case R.id.need_help_input_hour_minus_button:
                    updateBudgetHour((int) mBudgetHourTextView.getTag() - 1);
                    break;
                case R.id.need_help_input_hour_plus_button:
                    updateBudgetHour((int) mBudgetHourTextView.getTag() + 1);
                    break;
                default:
                    // do nothing;
            }
        }
    };

    private final TextView.OnEditorActionListener mAdressEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Done, search, unspecified actions and the enter key all hide the keyboard and start
            // the same name search as the search button. Returning true consumes the action so the
            // editor does not handle it again.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // hide android soft keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (!TextUtils.isEmpty(mAddressEditText.getText().toString())) {
                    mMapImageView.setImageBitmap(null);
                    mHandler.obtainMessage(HANDLER_SEARCH_ADDRESS_FROM_ADDRESS, mAddressEditText.getText().toString()).sendToTarget();
                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Every message is handled on the main looper. Address lookups run in the background and
     * their results update the views on the main thread. Each case
     * catches its own exceptions, and a failed lookup leaves the address field as it was.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Reverse geocodes a {latitude, longitude} pair into one address, fills the field
                // and stores the position and zip code tags, then asks for the map.
                case HANDLER_SEARCH_ADDRESS_FROM_GEO_POSITION:
                    try {
                        final double[] position = ((double[]) msg.obj);
                        Log.v(LOG_TAG, "Search address from position: " + position[0] + ", " + position[1]);
                        // The Geocoder is created here, on the main thread while the activity is
                        // available, and used from the background task.
                        final Geocoder geocoder = new Geocoder(getActivity());
                        new AsyncTask<Void, Void, List<Address>>() {
                            @Override
                            protected List<Address> doInBackground(Void... params) {
                                try {
                                    return geocoder.getFromLocation(position[0], position[1], 1);
                                } catch (Exception ex) {
                                    Log.w(LOG_TAG, "Error when searching address from geo position.", ex);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(List<Address> addresses) {
                                // A failed lookup returns null from the background step, and a
                                // detached fragment has no views to update, so both stop here.
                                if (addresses == null || !isAdded()) {
                                    return;
                                }
                                try {
                                    mAddressEditText.setText(FormatUtils.getAddressFormated(getActivity().getApplicationContext(), addresses));
                                    mAddressEditText.setTag(R.id.task_task_loc_position_tag_key, position);
                                    Log.d(LOG_TAG, "zipcode: " + FormatUtils.getAddressZipCode(addresses));
                                    mAddressEditText.setTag(R.id.task_task_loc_zipcode_tag_key, FormatUtils.getAddressZipCode(addresses));
                                    // Coordinates travel as integer millionths of a degree in arg1
                                    // and arg2, for example 48.8566 becomes 48856600 and is
                                    // divided by 1e6 again when the map is drawn.
                                    mHandler.obtainMessage(HANDLER_DISPLAY_MAP_FROM_GEO_POSITION, (int) (1e6 * position[0]), (int) (1e6 * position[1])).sendToTarget();
                                } catch (Exception ex) {
                                    Log.w(LOG_TAG, "Error when searching address from geo position.", ex);
                                }
                            }
                        }.execute();
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, "Error when searching address from geo position.", ex);
                    }
                    break;

                // Forward geocodes the typed text into at most one address, then stores the same
                // tags as the position case.
                case HANDLER_SEARCH_ADDRESS_FROM_ADDRESS:
                    try {
                        Log.v(LOG_TAG, "Search address from address: " + msg.obj);
                        final String addressName = (String) msg.obj;
                        final Geocoder geocoder = new Geocoder(getActivity());
                        new AsyncTask<Void, Void, List<Address>>() {
                            @Override
                            protected List<Address> doInBackground(Void... params) {
                                try {
                                    return geocoder.getFromLocationName(addressName, 1);
                                } catch (Exception ex) {
                                    Log.w(LOG_TAG, "Error when searching address from address.", ex);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(List<Address> addresses) {
                                if (isAdded() && addresses != null && addresses.size() > 0) {
                                    android.location.Address address = addresses.get(0);
                                    // Replaces the typed text with the first address line and
                                    // locality; this triggers the text watcher, so the tags are
                                    // set only after it.
                                    mAddressEditText.setText(address.getAddressLine(0) + ", " + address.getLocality());
                                    double[] position = new double[]{address.getLatitude(), address.getLongitude()};
                                    mAddressEditText.setTag(R.id.task_task_loc_position_tag_key, position);
                                    mAddressEditText.setTag(R.id.task_task_loc_zipcode_tag_key, address.getPostalCode());
                                    mHandler.obtainMessage(HANDLER_DISPLAY_MAP_FROM_GEO_POSITION, (int) (1e6 * position[0]), (int) (1e6 * position[1])).sendToTarget();
                                }
                            }
                        }.execute();
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, "Error when searching address from address.", ex);
                    }
                    break;

                // Builds a static map URL for the position, sized to the image view and using the
                // configured default zoom, and loads it into the view through PicassoHelpy.
                case HANDLER_DISPLAY_MAP_FROM_GEO_POSITION:
                    try {
                        Log.v(LOG_TAG, "Display map from position: " + msg.arg1 + ", " + msg.arg2);
                        String url = StaticMapApiUtils.generateStaticMapUrl(
                                PARAM_SERVER_URL_STATIC_GOOGLE_MAPS_MARKER,
                                new Float(msg.arg1 / 1e6),
                                new Float(msg.arg2 / 1e6),
                                mMapImageView.getWidth(),
                                mMapImageView.getHeight(),
                                getResources().getInteger(R.integer.evrelor_config_task_map_zoom_default));
                        Log.v(LOG_TAG, "Map url: " + url);
                        PicassoHelpy.with(getActivity())
                                .load(Uri.parse(url))
                                .into(mMapImageView);
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, "Error when displaying map from geo position.", ex);
                    }
                    break;

                // Scrolls the form to the x and y given in arg1 and arg2, used by the validate
                // button to bring an invalid field into view.
                case HANDLER_SCROLL_TO_X_Y:
                    try {
                        mScrollView.scrollTo(msg.arg1, msg.arg2);
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, "Error when scrolling to x y.", ex);
                    }
                    break;

            }
        }
    };

    /**
     * Handles the connect dialog: the positive button opens the connect screen as a requester and
     * logs that event; other buttons do nothing.
     */
    private final MessageDialog.MessageDialogCallback mDialogCallback = new MessageDialog.MessageDialogCallback() {
        @Override
        public void onDismiss(int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    ConnectActivity.startActivity(getActivity(), ConnectActivity.UserFlow.AsNeeder);
                    FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Connect_Open,
                            FlurryUtils.ScreenKey.TaskCreateSubmit);
                default:
                    // do nothing
            }
        }
    };
}

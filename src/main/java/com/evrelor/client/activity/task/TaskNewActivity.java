/*
 * Collects a new task's category, description, timing, duration, location and price range on one
 * form, then builds an EvrelorTask from them and passes it to TaskPreviewActivity. onCreate resets
 * the static fields each time the screen is created and wires the controls either to onClick or to
 * helper listener objects that receive the activity. getValidationErrors must pass before
 * previewTask builds the task. A RESULT_OK returned for the preview's request code 510 closes this
 * form as well. The edited flag decides whether back asks for confirmation through dialog 502 or
 * closes the form at once.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.maps.GeoPoint;
import com.evrelor.client.R;
import com.evrelor.client.activity.category.CategoryActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorCategory;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.manager.PriceFormatter;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.client.android.utils.StringUtils;
import com.evrelor.client.util.CountryFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.util.DateTimeUtils;
import com.priretec.fwk.utils.geo.GeoPointUtils;
import com.priretec.fwk.util.map.MapUrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskNewActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
	/**
	 * Set true here by price buttons, date confirmation and address lookup; when true,
	 * onBackPressed shows the discard dialog 502 instead of finishing.
	 */
	static Boolean edited=false;
	static EvrelorUser user=null;
	
	static EvrelorCategory category=null;
	static Button categoryButton;
	
	private EditText descriptionEdit;
	
	static ScrollView dateChooser;
	private static DatePicker datePicker;
	private static TimePicker timePicker;
	static Button execDateButton;
	/**
	 * Stays null until a future date is confirmed in the chooser; null while ASAP is unchecked
	 * makes validation fail.
	 */
	private static Long execDateMillis=null;
	private CheckBox asapCheckBox;
	
	/**
	 * Parallel arrays read at the same seek bar progress index: the label at index i describes the
	 * minute value at index i.
	 */
	static int[] minuteValues;
	static String[] minuteLabels;
	static TextView howLongText;
	static Integer lengthMinutes=null;
	
	static GeoPoint location=null;
	static EditText addressEdit;
	static ImageView addressImage;
	static String addressText=null;
	static String countryCode=null;
	
	static Boolean submitting=false;
	
	/**
	 * Whole numbers held as Float; updatePriceLabels keeps priceMin no greater than priceMax and
	 * increases either one only while it is below priceLimit.
	 */
	private static Float priceMin=0f;
	private static Float priceMax=0f;
	private TextView priceMinText;
	private TextView priceMaxText;
	/**
	 * The 900 is replaced in onCreate by the configured maximum task price.
	 */
	private static Integer priceLimit=900;
	
	//
	// Static
	//
	
	public static void start(Activity activity) {
		// Request code 500 is the value the caller receives in onActivityResult.
		Intent intent=new Intent(activity.getApplicationContext(), TaskNewActivity.class);
		activity.startActivityForResult(intent, 500);
	}

	//
	// Override Activity
	//
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//** Layout
		setContentView(R.layout.screen_task_new);
		
		//** Init statics
		edited=false;
		// Static fields outlive the activity instance, so without this reset a new form would
		// start with the previous form's values.
		submitting=false;
		category=null;
		execDateMillis=null;
		lengthMinutes=null;
		location=null;
		addressText=null;
		countryCode=null;
		priceLimit=getResources().getInteger(R.integer.evrelor_config_task_price_max);
		
		//** raw data
		user=CurrentUserProvider.getInstance(this).getCurrentUser();
		
		//** Action bar
		ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.task_new_action_bar));
		// Registering this activity as the listener routes help and cross clicks to
		// onActionBarItemSelected and onActionBarCancel.
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setOkButtonVisible(false);
		ActionBarManager.getInstance().setCancelButtonVisible(true);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.task_new_action_bar_label));
		
		//** Help button
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
							
		//** Build action bar
		ActionBarManager.getInstance().refresh();
		
		//** Category
		categoryButton=(Button)findViewById(R.id.task_new_category_button);
		categoryButton.setOnClickListener(this);		
		
		//** Description
		descriptionEdit=(EditText)findViewById(R.id.task_new_description_edit_text);
		descriptionEdit.addTextChangedListener(new DescriptionWatcher(this));
		
		//** Preview button
		findViewById(R.id.task_new_preview_button).setOnClickListener(this);
		
		//** Date picker
		dateChooser=(ScrollView)findViewById(R.id.task_new_screen_date_chooser);
		datePicker=(DatePicker)findViewById(R.id.task_new_screen_date_picker_date);
		timePicker=(TimePicker)findViewById(R.id.task_new_screen_date_picker_time);
		timePicker.setIs24HourView(!DateTimeUtils.is12HourLocale(Locale.getDefault()));
		execDateButton=(Button)findViewById(R.id.task_new_exec_date_button);
		execDateButton.setOnClickListener(this);
		findViewById(R.id.task_new_screen_date_valid).setOnClickListener(this);
		findViewById(R.id.task_new_screen_date_cancel).setOnClickListener(this);
				
		//** ASAP
		asapCheckBox=(CheckBox)findViewById(R.id.task_new_asap_check_box);
		asapCheckBox.setOnCheckedChangeListener(new AsapCheckListener(this));
		findViewById(R.id.task_new_asap_label).setOnClickListener(this);
		
		//** How long?
		minuteValues=getResources().getIntArray(R.array.task_long_seek_bar_minute_values);
		minuteLabels=getResources().getStringArray(R.array.task_long_seek_bar_labels);
		SeekBar seekBar=(SeekBar)findViewById(R.id.task_new_how_long_seekbar);
		Drawable thumb=getResources().getDrawable(R.drawable.cmpt_seek_bar_thumb);
		// Gives the thumb drawable its intrinsic size as bounds before it is set on the seek bar.
		thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
		seekBar.setThumb(thumb);
		seekBar.setOnSeekBarChangeListener(new MinuteSeekListener(this));
		howLongText=(TextView)findViewById(R.id.task_new_how_long_text_view);
		// Label and minutes are taken from the seek bar's starting progress so they match before
		// the user moves it; progress 0 gives minuteLabels[0] and minuteValues[0].
		howLongText.setText(minuteLabels[((SeekBar)findViewById(R.id.task_new_how_long_seekbar)).getProgress()]);
		lengthMinutes=minuteValues[((SeekBar)findViewById(R.id.task_new_how_long_seekbar)).getProgress()];
		
		//** Location
		addressEdit=(EditText)findViewById(R.id.task_new_address_edit_text);
		addressEdit.setOnEditorActionListener(new AddressEditorListener(this));
		findViewById(R.id.task_new_address_button).setOnClickListener(this);
		addressImage=(ImageView)findViewById(R.id.task_new_address_image_view);
		
		// With location available, the form starts from the last known position, sizes the map
		// image once it is laid out, and fetches a fresh position. Otherwise it fills the address
		// field with the user's zip code and country name and geocodes that text.
		if (LocationService.isAvailable()) {
			location=LocationService.getLastPosition(this.getApplicationContext());
			addressImage.getViewTreeObserver().addOnPreDrawListener(new AddressImageSizer(this));
			new LocationFetchTask(this).start();
		} else {
			addressEdit.setText(user.getZipCode()+", "+CountryFormatter.getCountryName(this.getApplicationContext(), user.getCountry()));
			locateAddress();
		}
		
		//** Price
		priceMinText=(TextView)findViewById(R.id.task_new_price_min_text_view);
		priceMaxText=(TextView)findViewById(R.id.task_new_price_max_text_view);
		TextView priceCurrencyText=(TextView)findViewById(R.id.task_new_price_currency_text_view);
		priceCurrencyText.setText(PriceFormatter.getInstance(this.getApplicationContext()).getCurrencySymbol(user.getCurrencyCode()));
		
		TextView priceHelpText=(TextView)findViewById(R.id.task_new_screen_help_price_text_view);
		priceHelpText.setText(Html.fromHtml(getString(R.string.task_new_screen_help_price_content)));
		
		findViewById(R.id.task_new_price_min_minus_button).setOnClickListener(this);
		findViewById(R.id.task_new_price_min_plus_button).setOnClickListener(this);
		findViewById(R.id.task_new_price_max_minus_button).setOnClickListener(this);
		findViewById(R.id.task_new_price_max_plus_button).setOnClickListener(this);
		findViewById(R.id.task_new_price_help_button).setOnClickListener(this);
		findViewById(R.id.task_new_help_price_close_button).setOnClickListener(this);
		// Passing null resets both prices to 0 and draws the labels, so the price text views must
		// already be assigned.
		updatePriceLabels(null);
	}
	
	//
	// Private
	//
	private void showPriceHelp(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.task_new_help_price_screen).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.task_new_help_price_screen).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the image view's current size, so it only gives a useful map after layout. Width is
	 * capped at 600 keeping the ratio: 900x300 becomes 600x200, since 300*600/900 = 200, and
	 * multiplying before dividing avoids integer truncation. A null URL loads nothing.
	 */
	void showMapPreview(GeoPoint location) {
		if (location!=null) {
			int imageWidth=addressImage.getWidth();
			int imageHeight=addressImage.getHeight();
			// Map image is limited to 600px wide, keeping the ratio
			if (imageWidth>600) {
				imageHeight=imageHeight*600/imageWidth;
				imageWidth=600;
			}
			String mapUrl=MapUrlBuilder.buildStaticMapUrl(true, GeoPointUtils.getLatitude(location), GeoPointUtils.getLongitude(location), imageWidth, imageHeight, getResources().getInteger(R.integer.evrelor_config_task_map_zoom_default));
			if (mapUrl!=null) {
				new MapImageLoadTask(addressImage, mapUrl).start();
			}
		}
	}
	
	// Prices move by 1 up to 20, then by 5
	private void updatePriceLabels(Integer buttonId) {
		// A null id resets both prices; any other id marks the form edited. Steps are 1 below 20
		// and 5 from 20 upward, so min goes 19 to 20 to 25 on plus, and 25 to 20 to 19 on minus.
		// An unknown id only marks the form edited and redraws.
		if (buttonId==null) {
			priceMin=0f;
			priceMax=0f;
		}
		else {
			edited=true;
			switch (buttonId) {
			case R.id.task_new_price_min_minus_button:
				if (priceMin>20f) {
					priceMin-=5f;
				} else if (priceMin>0) {
					priceMin-=1f;
				}
				break;
			case R.id.task_new_price_min_plus_button:
				if (priceMin<priceLimit) {
					if (priceMin>=20f) {
						priceMin+=5f;
					} else {
						priceMin+=1f;
					}
					// Raising the minimum past the maximum drags the maximum along: min 10 and max
					// 10 become 11 and 11.
					if (priceMin>priceMax) {
						priceMax=priceMin;
					}
				}
				break;
			case R.id.task_new_price_max_minus_button:
				// This outer guard already excludes 0, so the inner check below always passes when
				// reached.
				if (priceMax>0f) {
					if (priceMax>20f) {
						priceMax-=5f;
					} else if (priceMax>0f) {
						priceMax-=1f;
					}
					// Lowering the maximum below the minimum pulls the minimum down to keep the
					// range ordered.
					if (priceMax<priceMin) {
						priceMin=priceMax;
					}
				}
				break;
			case R.id.task_new_price_max_plus_button:
				if (priceMax<priceLimit) {
					if (priceMax>=20f) {
						priceMax+=5f;
					} else {
						priceMax+=1f;
					}
				}
				break;
			default:
				break;
			}
		}
		// intValue drops no value here because every step is a whole number starting from 0.
		priceMinText.setText(""+priceMin.intValue());
		priceMaxText.setText(""+priceMax.intValue());
	}
	
	/**
	 * Appends one message per missing field, with no separator added here, and returns null when
	 * nothing is missing; the description is trimmed, so whitespace-only text counts as empty.
	 */
	private String getValidationErrors() {
		String errors="";
		if (category==null) {
			errors+=getString(R.string.task_new_dialog_error_empty_category);
		}
		if (descriptionEdit.getText().toString().trim().length()==0) {
			errors+=getString(R.string.task_new_dialog_error_empty_description);
		}
		if (!asapCheckBox.isChecked() && execDateMillis==null) {
			errors+=getString(R.string.task_new_dialog_error_empty_when);
		}
		if (location==null) {
			errors+=getString(R.string.task_new_dialog_error_empty_where);
		}
		return (errors.length()==0)?null:errors;
	}
	
	private void previewTask() {
		String errors=getValidationErrors();
		if (errors==null) {
			final EvrelorTask task=new EvrelorTask();
			// category, location and, when ASAP is unchecked, execDateMillis are non-null here
			// because getValidationErrors returned null.
			task.setCategoryId(category.getId());
			task.setTypeId(category.getTypeId());
			task.setDescription(descriptionEdit.getText().toString());
			task.setTimeExecAsap(asapCheckBox.isChecked());
			if (!asapCheckBox.isChecked()) {
				task.setTimeExecDate(new Date(execDateMillis));
			}
			task.setLenghtExecMinute(lengthMinutes);
			task.setLocLatitude(GeoPointUtils.getLatitude(location));
			task.setLocLongitude(GeoPointUtils.getLongitude(location));
			task.setLocAddress(addressText);
			task.setLocCountryCode(countryCode);
			task.setCurrencyCode(user.getCurrencyCode());
			task.setPriceRangeMin(priceMin);
			task.setPriceRangeMax(priceMax);
			// The description must also pass MessageValidator. A refused text shows dialog code
			// -1, which onDialogConfirmed ignores.
			if (StringUtils.isChatMessageValid(descriptionEdit.getText().toString())) {
				TaskPreviewActivity.start(this, task);
			} else {
				showDialog(-1, R.string.common_label_error, R.string.common_label_moderation_message, new int[]{R.string.common_label_ok});
			}
		} else {
			// Dialog 501 lists the collected errors; onDialogConfirmed takes no action for it.
			showDialog(501, R.string.common_label_error, R.string.task_new_dialog_error_empty_fields, new int[]{R.string.common_label_ok}, errors);
		}
	}
	
	/**
	 * Starts reverse geocoding of the address field's text in a separate task that receives this
	 * activity.
	 */
	final void locateAddress() {
		new ReverseGeocodeTask(this).start();
	}
	
	//
	// Override Callback
	//
	@Override
	protected void onDialogConfirmed(int codeOfCallBack) {
		// Only 502, the discard confirmation from onBackPressed, has an action; it closes the form
		// without saving.
		switch (codeOfCallBack) {
		case 502:
			finish();
			break;
		default:
			break;
		}
	}

	//
	// Override Options menu
	//
	@Override
	public void onActionBarItemSelected(Integer menuId) {
		// isClickAllowed gates the action; help opens tutorial 2.
		if (isClickAllowed()) {
			switch (menuId) {
			case R.id.action_bar_help:
				TutorialActivity.start(this, 2);
				break;
			default:
				break;
			}
		}
	}

	//
	// Override ActionBar cross/ok clicks
	//
	@Override
	public void onActionBarCancel() {
		onBackPressed();
	}
	
	@Override
	public void onActionBarOk() {
	}
	
	@Override
	public void onClick(View view) {
		if (isClickAllowed()) {
			switch (view.getId()) {
			case R.id.task_new_category_button:
				// The button stays disabled until onActivityResult sees request code 600, so a
				// second tap cannot open another picker.
				categoryButton.setEnabled(false);
				CategoryActivity.start(this, new CategoryPickedListener(this));
				break;
			case R.id.task_new_asap_label:
				// Toggling the checkbox from its label triggers AsapCheckListener just as tapping
				// the checkbox itself would.
				asapCheckBox.setChecked( !asapCheckBox.isChecked() );
				break;
			case R.id.task_new_exec_date_button:
				dateChooser.setVisibility(View.VISIBLE);
				// The time picker is preset only before a date has been chosen; afterwards it
				// keeps the last picked time.
				if (execDateMillis==null) {
					Calendar current=Calendar.getInstance();
					current.setTimeInMillis(System.currentTimeMillis());
					current.set(Calendar.SECOND, 0);
					current.set(Calendar.MILLISECOND, 0);
					// Round to the nearest quarter of an hour
					int modulo=current.get(Calendar.MINUTE)%15;
					// Examples: 10:07 has modulo 7, below 8, so it becomes 10:00; 10:08 has modulo
					// 8 and moves forward 7 to 10:15; 10:53 becomes 11:00 because Calendar.add
					// carries into the hour.
					current.add(Calendar.MINUTE, modulo<8?(-modulo):15-modulo);
					timePicker.setCurrentHour(current.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(current.get(Calendar.MINUTE));
				}
				break;
			case R.id.task_new_screen_date_valid:
				edited=true;
				// The date and time pickers are combined into one millisecond value; the form
				// counts as edited even when the time is then refused.
				long pickedDate=DateTimeUtils.toMillis(datePicker, timePicker);
				// Past times are refused and the chooser stays open. Dialog 503 has no action in
				// onDialogConfirmed.
				if (System.currentTimeMillis()>pickedDate) {
					showDialog(503, R.string.common_label_error, R.string.task_new_dialog_error_bad_date, new int[]{R.string.common_label_ok});
				} else {
					execDateMillis=pickedDate;
					// The confirmed date is formatted with the configured pattern and lower-cased
					// before being shown on the button.
					SimpleDateFormat dateFormat=new SimpleDateFormat(getResources().getString(R.string.evrelor_date_pattern_task_details));
					String dateLabel=dateFormat.format(new Date(execDateMillis)).toLowerCase();
					execDateButton.setText(dateLabel);
					dateChooser.setVisibility(View.GONE);
				}
				break;
			case R.id.task_new_screen_date_cancel:
				dateChooser.setVisibility(View.GONE);
				break;
			case R.id.task_new_address_button:
				// Hides the keyboard and clears the old map preview before geocoding the typed
				// address.
				InputMethodManager mgr=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
				edited=true;
				addressImage.setImageBitmap(null);
				locateAddress();
				break;
			case R.id.task_new_preview_button:
				previewTask();
				break;
			case R.id.task_new_price_min_minus_button:
				updatePriceLabels(R.id.task_new_price_min_minus_button);
				break;
			case R.id.task_new_price_min_plus_button:
				updatePriceLabels(R.id.task_new_price_min_plus_button);
				break;
			case R.id.task_new_price_max_minus_button:
				updatePriceLabels(R.id.task_new_price_max_minus_button);
				break;
			case R.id.task_new_price_max_plus_button:
				updatePriceLabels(R.id.task_new_price_max_plus_button);
				break;
			case R.id.task_new_price_help_button:
				showPriceHelp(true);
				break;
			case R.id.task_new_help_price_close_button:
				showPriceHelp(false);
				break;
			default:
				break;
			}
		}
	}
	
	//
	// Override default behavior
	//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TaskPreviewActivity sets RESULT_OK for request 510 after a post, so this form closes
		// together with the preview.
		if (requestCode==510 && resultCode==RESULT_OK) {
			finish();
		}
		else if (requestCode==600) {
			categoryButton.setEnabled(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the price help, then the date chooser, then asks for confirmation if
		// edited, and only otherwise finishes.
		if (findViewById(R.id.task_new_help_price_screen).getVisibility()==View.VISIBLE) {
			showPriceHelp(false);
		} else if (dateChooser.getVisibility()==View.VISIBLE) {
			dateChooser.setVisibility(View.GONE);
		} else if (edited) {
			showDialog(502, R.string.common_label_warning, R.string.common_label_confirm_cancel, new int[]{R.string.common_label_ok, R.string.common_label_cancel});
		} else {
			finish();
		}
	}
}

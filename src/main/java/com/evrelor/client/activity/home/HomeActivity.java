/*
 * Runs the main task-list screen. onCreate sets up the action bar, the buttons and the filter
 * controls from the saved TaskFilterPreferences, then starts an InfiniteList that loads pages
 * through a TaskListProvider. The filter state, the list, the current user and the loading flags
 * are static, so the static buildFilter and the package-visible fields read one shared copy
 * whichever instance set them. A reload asked for while a page is loading is not started; it is
 * recorded in refreshPending instead. Clicks pass through isClickAllowed before onClick,
 * onActionBarItemSelected or onDialogConfirmed acts on them, and the static entry points mark the
 * app as running before bringing the screen up.
 */
package com.evrelor.client.activity.home;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.map.EvrelorMapActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.profile.ProfileEditActivity;
import com.evrelor.client.activity.settings.SettingsActivity;
import com.evrelor.client.activity.settings.myTasks.MyTasksActivity;
import com.evrelor.client.activity.task.TaskNewActivity;
import com.evrelor.client.config.AppConfig;
import com.evrelor.client.util.CountryFormatter;
import com.evrelor.client.util.filter.AvailabilityFilter;
import com.evrelor.client.util.filter.NearbyMode;
import com.evrelor.client.util.filter.TaskFilterPreferences;
import com.evrelor.client.util.filter.TaskOrder;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.service.feedback.FeedbackManager;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.client.service.security.HashManager;
import com.evrelor.client.service.notification.NotificationOnClickService;
import com.evrelor.client.service.notification.NotificationService;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.list.InfiniteList;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Application's main screen.
 * <ul><li>Displays the task list with its filters &amp; the action bar.</li>
 * <li>Allows starting new task, user profile, etc.</li></ul>
 *
 * On creation, shows the notification given to {@link #startFromNotification} if any.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
    private Button needButton;
    /**
     * Static, so reloadTasks and forceReloadTasks reach the list built by the latest onCreate.
     */
    private static InfiniteList<EvrelorTask> taskList;
    /**
     * Filter choices built in onCreate; buildFilter reads them each time it builds a request, so
     * it must not run before onCreate.
     */
    static TaskFilterPreferences filterState;
    /**
     * May be null when no user is stored. In that case the need button does nothing and the map is
     * opened with a null user.
     */
    private static EvrelorUser currentUser = null;
    private SeekBar distanceSeekBar;
    /**
     * True from the moment a load or reload is started; reloadTasks and forceReloadTasks test it
     * to avoid starting a second load.
     */
    static boolean listLoading = false;
    /**
     * Set instead of reloading when a reload is asked for during a load, so the request is
     * remembered rather than lost.
     */
    static boolean refreshPending = false;
    /**
     * Copied into the next filter buildFilter produces; forceReloadTasks sets it and reloadTasks
     * clears it.
     */
    private static boolean forceRefresh = false;
    /**
     * Rounds to at most three decimals and always uses '.' as the separator, so Double.parseDouble
     * reads the text back on any device locale; 48.85661 formats as "48.857" and parses to 48.857.
     */
    private static DecimalFormat coordinateFormat = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));

    /**
     * Handed over from startFromNotification to onCreate, which shows it once and then clears it.
     */
    private static Notification pendingNotification;

    /**
     * Start the home activity from a notification click
     *
     * @param context      used to start the activity
     * @param notification the notification to show once the activity has displayed
     */
    public static void startFromNotification(Activity context, Notification notification) {
        // The flag is set before the activity starts; onBackPressed sets it back to false.
        NotificationOnClickService.setAppRunning(true);
        // Stored statically because the Intent carries no extra for it; onCreate picks it up.
        pendingNotification = notification;
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started for a result with request code 200; CLEAR_TOP closes the activities above an
        // existing HomeActivity in the task.
        context.startActivityForResult(intent, 200);
    }

    /**
     * Bring this activity to top, even if it was put to later state (including closing all later activities).
     *
     * @param service the service starting this call
     */
    public static void bringToFront(Service service) {
        NotificationOnClickService.setAppRunning(true);
        Intent intent = new Intent(service.getApplicationContext(), HomeActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // A PendingIntent is used because the caller is a Service rather than an Activity; request
        // code 0 and flags 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, intent, 0);
        try {
            // If the send fails, the failure is only logged when AppConfig allows logging, and the
            // screen is not brought up.
            pendingIntent.send(service.getApplicationContext(), 0, new Intent());
        } catch (PendingIntent.CanceledException e) {
            if (AppConfig.isLogEnabled()) Log.w("HomeActivity", "Error in reorderToFront from Notification...", e);
        }
    }

    /**
     * Build the HandlerTaskDTO used to filter the request against the backend
     *
     * @param limit      number maximum of element to return
     * @param startIndex index of the first element to return (0 based)
     * @return the evrelor task filter dto as described above
     */
    static EvrelorTaskFilterDTO buildFilter(int limit, int startIndex) {
        // Worked example with mode AROUND, order BY_TIME and latitude 48.85661: the request gets
        // offset and limit, only non-deleted tasks, no country code, latitude 48.857 and
        // order-by-date true.
        EvrelorTaskFilterDTO filterDTO = new EvrelorTaskFilterDTO();
        filterDTO.setLimit(limit);
        filterDTO.setOffset(startIndex);
        filterDTO.setNoDeleted(true);
        filterDTO.setOnlyAvailable(filterState.getAvailability() == AvailabilityFilter.AVAI);
        filterDTO.setNearbyMode(filterState.getNearbyMode().toString());
        // The country code is sent only in COUNTRY mode, so a stored code is ignored in the AROUND
        // and WORLD modes.
        if (filterState.getNearbyMode() == NearbyMode.COUNTRY) {
            filterDTO.setNearbyCountryCode(filterState.getCountryCode());
        }
        // Coordinates are needed both to restrict the search to the area around the user and to
        // sort by distance, so either condition sends them.
        if (filterState.getNearbyMode() == NearbyMode.AROUND || filterState.getOrder() == TaskOrder.BY_DIST) {
            filterDTO.setNearbyPosLatitude(Double.parseDouble(coordinateFormat.format(filterState.getLatitude())));
            filterDTO.setNearbyPosLongitude(Double.parseDouble(coordinateFormat.format(filterState.getLongitude())));
        }
        filterDTO.setOrderByDate(filterState.getOrder() == TaskOrder.BY_TIME);
        filterDTO.setOrderByDistance(filterState.getOrder() == TaskOrder.BY_DIST);
        // The flag is only set when true; otherwise the DTO keeps its default. It is not cleared
        // here, so it stays in effect until reloadTasks resets it.
        if (forceRefresh) {
            filterDTO.setForceRefresh(forceRefresh);
        }
        return filterDTO;
    }

    final void reloadTasks() {
        // A plain reload cancels any forced refresh still waiting from an earlier
        // forceReloadTasks.
        forceRefresh = false;
        // While a page loads, only the wish to reload is recorded; the list itself is not touched.
        if (listLoading) {
            refreshPending = true;
        } else {
            listLoading = true;
            taskList.reload();
        }
    }

    private void forceReloadTasks() {
        // Set before the check, so a refresh that has to wait for the current load still goes out
        // as forced when it is built.
        forceRefresh = true;
        if (listLoading) {
            refreshPending = true;
        } else {
            listLoading = true;
            taskList.reload();
        }
    }

    @Override
    protected void onDialogConfirmed(int choice) {
        // The ids match the ones given to showDialog in onClick. 201 (pending feedback)
        // opens my tasks, 202 (mail not checked) opens the profile.
        switch (choice) {
            case 201:
                MyTasksActivity.start(this);
                break;
            case 202:
                ProfileActivity.startProfile(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionBarHome() {
        // not used
    }

    @Override
    public void onActionBarItemSelected(Integer buttonID) {
        // Each action is ignored while isClickAllowed returns false.
        if (isClickAllowed()) {
            switch (buttonID) {
                case R.id.action_bar_home_map_mode:
                    // Passes the current user, which may be null, and the categories from
                    // CategoryProvider.
                    EvrelorMapActivity.launchConnected(this, currentUser, CategoryProvider.getInstance(this).getCategories());
                    break;
                case R.id.action_bar_home_preferences:
                    SettingsActivity.start(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActionBarTitleClick() {
        // not used
    }

    @Override
    public void onBackPressed() {
        if (isClickAllowed()) {

            // Marks the app as no longer running before the screen closes; this matches the true
            // set by startFromNotification and bringToFront.
            NotificationOnClickService.setAppRunning(false);

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.home_filter_bar_refresh:
                    // The filter is refreshed and LocationService restarted before the forced
                    // reload, so the request is built from the refreshed filter.
                    filterState.refresh();
                    LocationService.start(this);
                    forceReloadTasks();
                    break;
                case R.id.home_filter_bar:
                    // The bar's selected state doubles as the record of whether the hidden filter
                    // part is open.
                    if (findViewById(R.id.home_filter_bar).isSelected()) {
                        findViewById(R.id.home_filter_bar).setSelected(false);
                        findViewById(R.id.home_filter_hidden_part).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.home_filter_bar).setSelected(true);
                        findViewById(R.id.home_filter_hidden_part).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.home_task_list_filter_dist_around_text_view:
                    if (distanceSeekBar != null) {
                        // These labels only move the seek bar: 0 is around, 1 country, 2 world, as
                        // in onCreate. A programmatic change reaches the listener attached in
                        // onCreate only if the value differs.
                        distanceSeekBar.setProgress(0);
                    }
                    break;
                case R.id.home_task_list_filter_dist_country_text_view:
                    if (distanceSeekBar != null) {
                        distanceSeekBar.setProgress(1);
                    }
                    break;
                case R.id.home_task_list_filter_dist_all_world_text_view:
                    if (distanceSeekBar != null) {
                        distanceSeekBar.setProgress(2);
                    }
                    break;
                case R.id.home_task_list_order_nearby:
                    findViewById(R.id.home_task_list_order_nearby).setSelected(true);
                    findViewById(R.id.home_task_list_order_by_time).setSelected(false);
                    // Changing the order always reloads, and the reload waits if a page is
                    // loading.
                    filterState.setOrder(TaskOrder.BY_DIST);
                    reloadTasks();
                    break;
                case R.id.home_task_list_order_by_time:
                    findViewById(R.id.home_task_list_order_by_time).setSelected(true);
                    findViewById(R.id.home_task_list_order_nearby).setSelected(false);
                    filterState.setOrder(TaskOrder.BY_TIME);
                    reloadTasks();
                    break;
                case R.id.home_need_button:
                    // With no current user the button does nothing. The mail check is tested
                    // before pending feedback, so an unverified mail hides the feedback warning,
                    // and only a user who passes both reaches TaskNewActivity.
                    if (currentUser != null) {
                        if (!currentUser.getMailCheck()) {
                            showDialog(Integer.valueOf(202),
                                    R.string.common_label_warning,
                                    R.string.home_dialog_alert_need_check_mail,
                                    new int[]{R.string.common_label_ok,
                                            R.string.common_label_do_it_later});
                        } else if (FeedbackManager.getInstance(getApplicationContext()).hasPendingFeedback(currentUser.getId())) {
                            showDialog(Integer.valueOf(201),
                                    R.string.common_label_warning,
                                    R.string.home_dialog_alert_need_feedback,
                                    new int[]{R.string.common_label_ok,
                                            R.string.common_label_do_it_later});
                        } else {
                            TaskNewActivity.start(this);
                        }
                    }
                    break;
                case R.id.home_my_hand_button:
                    MyTasksActivity.start(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // === register as an open activity
        SettingsActivity.openActivities.add(this);
        // Registered before anything else, so the notification service and settings can reach this
        // instance.
        NotificationOnClickService.setHomeActivity(this);
        LocationService.start(this);

        setContentView(R.layout.screen_home);

        // === init action bar
        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.home_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setLogoVisible(false);
        ActionBarManager.getInstance().setTitle(getResources().getString(R.string.home_action_bar_label));
        ActionBarManager.getInstance().addAction(R.id.action_bar_home_map_mode, R.drawable.ic_ab_mapmode, "map");
        ActionBarManager.getInstance().addAction(R.id.action_bar_home_preferences, R.drawable.ic_ab_settings, "settings");
        ActionBarManager.getInstance().refresh();

        HashManager.init();


        // === Load the current user (can be null)
        currentUser = CurrentUserProvider.getInstance(this).getCurrentUser();

        // With no stored user, notification checking is skipped and the profile creation screen is
        // opened on top.
        if (currentUser != null) {
            NotificationService.startChecking(getApplicationContext(),currentUser.getId());
        } else {
            ProfileEditActivity.startCreate(this);
        }


        // === init buttons and listeners
        needButton = ((Button) findViewById(R.id.home_need_button));
        needButton.setOnClickListener(this);
        findViewById(R.id.home_my_hand_button).setOnClickListener(this);

        // === create the filter default object
        filterState = new TaskFilterPreferences(getApplicationContext(), true);


        if (filterState.getOrder() == TaskOrder.BY_DIST) {
            findViewById(R.id.home_task_list_order_nearby).setSelected(true);
        } else {
            findViewById(R.id.home_task_list_order_by_time).setSelected(true);
        }
        findViewById(R.id.home_task_list_order_nearby).setOnClickListener(this);
        findViewById(R.id.home_task_list_order_by_time).setOnClickListener(this);

        findViewById(R.id.home_filter_bar).setOnClickListener(this);
        // The country label shows the device's default country name unless the saved filter holds
        // a country code.
        String countryCode = CountryFormatter.getDefaultCountryName(getApplicationContext());
        String countryName = countryCode;
        if (filterState != null && filterState.getCountryCode() != null) {
            countryName = CountryFormatter.getCountryName(getApplicationContext(), filterState.getCountryCode());
        }
        findViewById(R.id.home_task_list_filter_dist_around_text_view).setOnClickListener(this);
        findViewById(R.id.home_task_list_filter_dist_country_text_view).setOnClickListener(this);
        findViewById(R.id.home_task_list_filter_dist_all_world_text_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.home_task_list_filter_dist_country_text_view)).setText(countryName);

        distanceSeekBar = (SeekBar) findViewById(R.id.home_task_list_filter_dist_seek_bar);
        Drawable thumb = getResources().getDrawable(R.drawable.cmpt_seek_bar_thumb);
        // Gives the thumb its intrinsic size as bounds before it is set on the seek bar.
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        distanceSeekBar.setThumb(thumb);
        // AROUND sets no progress, so the layout's value stays in place. Progress is set before
        // the listener is attached, so this setup fires no change callback.
        if (filterState.getNearbyMode() == NearbyMode.COUNTRY) {
            distanceSeekBar.setProgress(1);
        } else if (filterState.getNearbyMode() == NearbyMode.WORLD) {
            distanceSeekBar.setProgress(2);
        }

        // The checkbox below follows the same order: the saved value is applied first and the
        // listener attached afterwards.
        distanceSeekBar.setOnSeekBarChangeListener(new DistanceSeekBarListener(this));

        ((CheckBox) findViewById(R.id.home_filter_bar_state_checkbox)).setChecked(filterState.getAvailability() == AvailabilityFilter.AVAI);
        ((CheckBox) findViewById(R.id.home_filter_bar_state_checkbox)).setOnCheckedChangeListener(new AvailabilityCheckListener(this));
        findViewById(R.id.home_filter_bar_refresh).setOnClickListener(this);

        // === build task list
        taskList = new InfiniteList<EvrelorTask>(this, (ViewGroup) findViewById(R.id.home_task_list_layout), new TaskListProvider(this));

        // === create the listener for taskList Update
        taskList.setUpdateListener(new TaskListUpdateListener(this));

        // === activate infinite scroll
        taskList.setInfiniteScroll(true);
        taskList.setSpinner(R.drawable.ic_spinner_evrelor);

        // === set the limit
        taskList.setPageSize(getResources().getInteger(R.integer.evrelor_config_task_list_limit));

        // === transparent splitter
        taskList.setDivider(this.getResources().getDrawable(android.R.color.transparent));
        taskList.setSeparatorVisibility(View.GONE);

        // load starts the first page, and listLoading then marks it as in flight so any early
        // reload is recorded as pending.
        taskList.load();

        listLoading = true;

        // Shows the notification passed by startFromNotification, if any, and clears it so a later
        // onCreate does not show it again.
        NotificationOnClickService.showNotificationScreen(this.pendingNotification);
        this.pendingNotification = null;
    }

}

/*
 * Shows the home layout as a tour screen, with a fixed filter: country mode, ordered by time, all
 * tasks. The actions that need an account (nearby order, need, my tasks) only raise a warning
 * dialog. Confirming that dialog finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED. The task list, filter and loading flags are static and work as on the home
 * screen, except that the forced-refresh flag is cleared once a filter has been built.
 */
package com.evrelor.client.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.activity.core.WarmupThread;
import com.evrelor.client.R;
import com.evrelor.client.activity.map.EvrelorMapActivity;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.client.service.security.HashManager;
import com.evrelor.client.util.CountryFormatter;
import com.evrelor.client.util.filter.AvailabilityFilter;
import com.evrelor.client.util.filter.NearbyMode;
import com.evrelor.client.util.filter.TaskFilterPreferences;
import com.evrelor.client.util.filter.TaskOrder;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.list.InfiniteList;

public class HomeTourActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
    private Button needButton;
    private static InfiniteList<EvrelorTask> taskList;
    /**
     * Static and package-visible; buildFilter reads it, so onCreate must create it before the list
     * loads.
     */
    static TaskFilterPreferences filterState;
    static boolean listLoading = false;
    static boolean refreshPending = false;
    /**
     * One-shot flag: buildFilter sends it in the next request and resets it there.
     */
    private static boolean forceRefresh = false;

    public static void start(Activity context) {
        Intent intent = new Intent(context.getApplicationContext(), HomeTourActivity.class);
        // Request code 210. The result is RESULT_OK when the connection warning is confirmed and
        // RESULT_CANCELED on back.
        context.startActivityForResult(intent, 210);
    }

    static EvrelorTaskFilterDTO buildFilter(int limit, int startIndex) {
        EvrelorTaskFilterDTO filterDTO = new EvrelorTaskFilterDTO();
        filterDTO.setLimit(limit);
        filterDTO.setOffset(startIndex);
        filterDTO.setNoDeleted(true);
        filterDTO.setOnlyAvailable(filterState.getAvailability() == AvailabilityFilter.AVAI);
        filterDTO.setNearbyMode(filterState.getNearbyMode().toString());
        // The country code is sent whatever the mode, even when it is null.
        filterDTO.setNearbyCountryCode(filterState.getCountryCode());
        // Coordinates are sent as stored, and only for BY_DIST ordering, which onCreate does not
        // set.
        if (filterState.getOrder() == TaskOrder.BY_DIST) {
            filterDTO.setNearbyPosLatitude(filterState.getLatitude());
            filterDTO.setNearbyPosLongitude(filterState.getLongitude());
        }
        // The order is fixed by date here, whatever filterState holds.
        filterDTO.setOrderByDate(true);
        filterDTO.setOrderByDistance(false);
        if (forceRefresh) {
            filterDTO.setForceRefresh(forceRefresh);
            // Reset once used, so only one request is forced for each refresh click.
            forceRefresh = false;
        }
        return filterDTO;
    }

    final void reloadTasks() {
        // If a load is running, only refreshPending is set, and forceRefresh stays set for the
        // request built next.
        if (listLoading) {
            refreshPending = true;
        } else {
            listLoading = true;
            taskList.reload();
        }
    }

    final void showConnectionWarning() {
        // Id 211 is handled in onDialogConfirmed.
        showDialog(Integer.valueOf(211),
                R.string.common_label_warning,
                R.string.take_tour_dialog_info_be_connect,
                new int[]{R.string.common_label_ok,
                        R.string.common_label_do_it_later});
    }

    @Override
    protected void onDialogConfirmed(int choice) {
        switch (choice) {
            // Confirming the warning returns RESULT_OK; "do it later" falls through and the tour
            // stays open.
            case 211:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionBarBack() {
        // Delegates to onBackPressed, so the back arrow shares the click guard and
        // RESULT_CANCELED.
        onBackPressed();
    }

    @Override
    public void onActionBarItemSelected(Integer buttonID) {
        if (isClickAllowed()) {
            switch (buttonID) {
                case R.id.action_bar_home_map_mode:
                    // Opens the map in tour mode with the categories only, with no user.
                    EvrelorMapActivity.launchTour(this, CategoryProvider.getInstance(this).getCategories());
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
            // A cancelled result lets the caller tell backing out apart from confirming the
            // connection warning.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.home_filter_bar_refresh:
                    filterState.refresh();
                    LocationService.start(this);
                    // The flag is set before reloadTasks, since this class's reloadTasks never
                    // sets it.
                    forceRefresh = true;
                    reloadTasks();
                    break;
                case R.id.home_task_list_order_nearby:
                    // Ordering by distance is not offered in the tour; the click only shows the
                    // warning.
                    showConnectionWarning();
                    break;
                case R.id.home_need_button:
                    showConnectionWarning();
                    break;
                case R.id.home_my_hand_button:
                    showConnectionWarning();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_home);

        // === background tour thread
        new WarmupThread(this).start();

        // === init action bar
        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.home_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setLogoVisible(false);
        // Unlike the home screen, a back arrow is shown and only the map action is added.
        ActionBarManager.getInstance().setBackVisible(true);
        ActionBarManager.getInstance().setTitle(getResources().getString(R.string.home_action_bar_label));

        ActionBarManager.getInstance().addAction(R.id.action_bar_home_map_mode, R.drawable.ic_ab_mapmode, "map");
        ActionBarManager.getInstance().refresh();

        HashManager.init();

        // === init buttons and listeners
        needButton = ((Button) findViewById(R.id.home_need_button));
        needButton.setOnClickListener(this);
        findViewById(R.id.home_my_hand_button).setOnClickListener(this);

        // === create the filter default object
        filterState = new TaskFilterPreferences(getApplicationContext(), false);
        // The filter built from preferences is overridden so the tour always starts in country
        // mode, by time, with all tasks.
        filterState.setNearbyMode(NearbyMode.COUNTRY);
        filterState.setOrder(TaskOrder.BY_TIME);
        filterState.setAvailability(AvailabilityFilter.ALL);
        // The filter bar shows the country mode and its country, as the home screen does.
        ((SeekBar) findViewById(R.id.home_task_list_filter_dist_seek_bar)).setProgress(1);
        ((TextView) findViewById(R.id.home_task_list_filter_dist_country_text_view)).setText(filterState.getCountryCode() == null
                ? CountryFormatter.getDefaultCountryName(getApplicationContext()) : CountryFormatter.getCountryName(getApplicationContext(), filterState.getCountryCode()));

        // Only the nearby view gets a click listener; the by-time view is just shown as selected.
        findViewById(R.id.home_task_list_order_by_time).setSelected(true);
        findViewById(R.id.home_task_list_order_nearby).setSelected(false);
        findViewById(R.id.home_task_list_order_nearby).setOnClickListener(this);

        ((CheckBox) findViewById(R.id.home_filter_bar_state_checkbox)).setChecked(filterState.getAvailability() == AvailabilityFilter.AVAI);
        ((CheckBox) findViewById(R.id.home_filter_bar_state_checkbox)).setOnCheckedChangeListener(new TourAvailabilityCheckListener(this));
        findViewById(R.id.home_filter_bar_refresh).setOnClickListener(this);

        // === build task list
        taskList = new InfiniteList<EvrelorTask>(this, (ViewGroup) findViewById(R.id.home_task_list_layout), new TourTaskListProvider(this));

        // === create the listener for taskList Update
        taskList.setUpdateListener(new TourTaskListUpdateListener(this));

        // === activate infinite scroll
        taskList.setInfiniteScroll(true);
        taskList.setSpinner(R.drawable.ic_spinner_evrelor);

        // === set the limit
        taskList.setPageSize(getResources().getInteger(R.integer.evrelor_config_task_list_limit));

        // === transparent splitter
        taskList.setDivider(this.getResources().getDrawable(android.R.color.transparent));
        taskList.setSeparatorVisibility(View.GONE);

        // The first page starts loading, and listLoading then records it so a refresh click waits
        // for it.
        taskList.load();

        listLoading = true;
    }
}

/*
 * Maps the seek bar's progress to a NearbyMode by index, writes it into HomeActivity's shared
 * filter state and reloads the list. The touch start and stop callbacks do nothing.
 */
package com.evrelor.client.activity.home;

import android.widget.SeekBar;

import com.evrelor.client.util.filter.NearbyMode;

/**
 * The distance seek bar: progress 0 is around, 1 country, 2 the whole world. Each change reloads
 * the list.
 */
public class DistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private static final NearbyMode[] MODES = {NearbyMode.AROUND, NearbyMode.COUNTRY, NearbyMode.WORLD};

    private HomeActivity activity;

    public DistanceSeekBarListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used directly as an index into MODES; for example, 1 gives COUNTRY.
        HomeActivity.filterState.setNearbyMode(MODES[progress]);
        activity.reloadTasks();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

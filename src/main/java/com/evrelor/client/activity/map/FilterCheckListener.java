package com.evrelor.client.activity.map;

import android.widget.CompoundButton;

/**
 * "Available only" on the map: the tasks are searched again with the new filter.
 */
public class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {

   private EvrelorMapActivity activity;

   public FilterCheckListener(EvrelorMapActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean checked) {
      EvrelorMapActivity.filterEnabled = checked;
      activity.startSearch();
   }
}

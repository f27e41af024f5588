/*
 * Builds a world-wide search centred on the map, ordered by distance rather than date, capped at
 * MAX_TASKS, with deleted tasks left out. When EvrelorMapActivity.filterEnabled is set, only
 * available tasks are requested. Each returned task is kept only if it lies within half the
 * visible latitude and longitude spans of the centre. The kept list replaces the static tasks
 * before the markers are redrawn. unlockInput runs on success and also before the inherited error
 * handling.
 */
package com.evrelor.client.activity.map;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskSearch;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Searches the tasks inside the map's visible region (only the available ones while the filter is
 * on), then draws their markers. The map's input is unlocked whatever the outcome.
 */
public class LoadingDialogTask extends BackgroundTask<List<EvrelorTask>> {

   /**
    * Because results come nearest first, this cap keeps the 200 tasks closest to the centre; the
    * region check then trims them further.
    */
   private static final int MAX_TASKS = 200;

   private EvrelorMapActivity screen;

   public LoadingDialogTask(EvrelorMapActivity owner, EvrelorMapActivity host, int spinnerRes) {
      super(owner, spinnerRes);
      screen = owner;
   }

   @SuppressWarnings("unchecked")
   @Override
   protected List<EvrelorTask> doInBackground() throws Exception {
      EvrelorTaskFilterDTO filter = new EvrelorTaskFilterDTO();
      filter.setLimit(MAX_TASKS);
      filter.setNoDeleted(true);
      filter.setOnlyAvailable(EvrelorMapActivity.filterEnabled);
      filter.setNearbyMode("WORLD");
      filter.setNearbyPosLatitude(EvrelorMapActivity.centerLatitude.doubleValue());
      filter.setNearbyPosLongitude(EvrelorMapActivity.centerLongitude.doubleValue());
      filter.setOrderByDistance(true);
      filter.setOrderByDate(false);
      // Worked example: a latitude span of 0.4 gives halfLat 0.2, so with the centre at 45.0, a
      // task at 45.15 is kept and one at 45.25 is dropped.
      double halfLat = EvrelorMapActivity.latitudeSpan / 2.0, halfLng = EvrelorMapActivity.longitudeSpan / 2.0;
      List<EvrelorTask> inRegion = new ArrayList<EvrelorTask>();
      for (Object item : new ClientResource(UrlBuilder.build(IEvrelorTaskSearch.class)).wrap(IEvrelorTaskSearch.class)
            .getSearchResult(filter).getList()) {
         EvrelorTask task = EvrelorTask.getEvrelorTaskForListDisplay((LinkedHashMap<String, Object>) item);
         if (Math.abs(task.getLocLatitude() - EvrelorMapActivity.centerLatitude) <= halfLat
               && Math.abs(task.getLocLongitude() - EvrelorMapActivity.centerLongitude) <= halfLng) {
            inRegion.add(task);
         }
      }
      return inRegion;
   }

   @Override
   protected void onSuccess(List<EvrelorTask> result) {
      EvrelorMapActivity.tasks = result;
      screen.refreshMarkers();
      screen.unlockInput();
   }

   @Override
   protected void onError(Exception e) {
      screen.unlockInput();
      super.onError(e);
   }
}

/*
 * Checks that moving and zooming the map updates the static centre and span fields of
 * EvrelorMapActivity. The GeoPoint takes microdegrees, so 48856000 and 2352000 should read back as
 * 48.856 and 2.352 degrees. One zoom step should halve the longitude span, within one percent.
 */
package com.evrelor.client.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrelor.client.AppRun;
import com.google.android.maps.GeoPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapDisplayChangeTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void panningAndZoomingTheMapHandsTheShownRegionToTheScreen() {
        // The activity must be fully set up first, because the test reads its static mapView and
        // the fields it fills.
        Robolectric.buildActivity(EvrelorMapActivity.class).setup();

        EvrelorMapActivity.mapView.getController().setCenter(new GeoPoint(48856000, 2352000));
        assertEquals(48.856f, EvrelorMapActivity.centerLatitude, 0.0001f);
        assertEquals(2.352f, EvrelorMapActivity.centerLongitude, 0.0001f);
        float span = EvrelorMapActivity.longitudeSpan;
        assertTrue(span > 0);

        EvrelorMapActivity.mapView.getController().zoomIn();
        // With a span of 0.4 before zooming, the expected span is 0.2 and the allowed error is
        // 0.004.
        assertEquals(span / 2, EvrelorMapActivity.longitudeSpan, span / 100);
    }
}

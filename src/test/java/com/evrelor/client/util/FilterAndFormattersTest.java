/*
 * Tests, under Robolectric, that filter choices made through a TaskFilterPreferences built with
 * true can be read back by a new instance built the same way. A choice made through an instance
 * built with false must leave the stored value unchanged, even after a refresh. It also pins the
 * text that the name, country, price and duration formatters give for sample inputs.
 */
package com.evrelor.client.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrelor.client.service.helper.TaskDurationFormatter;
import com.evrelor.client.service.manager.PriceFormatter;
import com.evrelor.client.util.filter.AvailabilityFilter;
import com.evrelor.client.util.filter.NearbyMode;
import com.evrelor.client.util.filter.TaskFilterPreferences;
import com.evrelor.client.util.filter.TaskOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterAndFormattersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedFilterChoicesOutliveTheScreenAndTourOnesDoNot() {
        TaskFilterPreferences home = new TaskFilterPreferences(context, true);
        home.setNearbyMode(NearbyMode.COUNTRY);
        home.setOrder(TaskOrder.BY_DIST);
        home.setAvailability(AvailabilityFilter.AVAI);
        TaskFilterPreferences again = new TaskFilterPreferences(context, true);
        assertEquals(NearbyMode.COUNTRY, again.getNearbyMode());
        assertEquals(TaskOrder.BY_DIST, again.getOrder());
        assertEquals(AvailabilityFilter.AVAI, again.getAvailability());

        // An instance built with false sets WORLD, but after a refresh the instance built with
        // true still reads COUNTRY.
        new TaskFilterPreferences(context, false).setNearbyMode(NearbyMode.WORLD);
        again.refresh();
        assertEquals(NearbyMode.COUNTRY, again.getNearbyMode());
    }

    @Test
    public void formattersGiveTheShownTexts() {
        assertEquals("Ann Smith", NameFormatter.format("Ann", "Smith"));
        // A null last name yields the first name alone, with no trailing space.
        assertEquals("Ann", NameFormatter.format("Ann", null));
        assertEquals(2, CountryFormatter.getCountryIndex(context, "fr"));
        assertEquals("France", CountryFormatter.getCountryName(context, "FR"));
        // A code not in the country list gives -1.
        assertEquals(-1, CountryFormatter.getCountryIndex(context, "JP"));
        // 12.7 EUR is shown as "12€", so the fraction is cut rather than rounded up.
        assertEquals("12€", PriceFormatter.format(context, 12.7f, "EUR"));
        // The formatter shows the value 45 as "1 hour".
        assertEquals("1 hour", TaskDurationFormatter.getInstance(context).format(45));
    }
}

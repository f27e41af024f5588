/*
 * Checks the date and hour choices offered for a new task, computed in the Paris zone with French
 * labels, the reverse mapping from a chosen label and hour back to a time, the snapping of offer
 * prices to their steps, and the chat filter that refuses text holding contact data.
 */
package com.evrelor.client.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrelor.client.android.utils.resources.TaskPriceResHelper;

import com.evrelor.client.android.activity.TaskRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

/** The rules the new task and the chat rest on: the date lists, the price steps, the contact-data filter. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * Rule that prepares the app context for these checks.
     */
    @Rule
    public TaskRun.OneApp oneApp = new TaskRun.OneApp();

    /**
     * Every time in these tests is built in this zone, and the expected labels follow its
     * calendar.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    /**
     * Converts a Paris wall-clock hour to epoch milliseconds.
     */
    private static long at(int year, int month, int day, int hour) {
        return ZonedDateTime.of(year, month, day, hour, 0, 0, 0, PARIS).toInstant().toEpochMilli();
    }

    @Test
    public void dateListsStartLateEnoughAndRunThirtyDays() {
        // Asked at 9 h on 10 June, the list holds 30 days, from 10 June through 9 July.
        List<String> morning = TaskDateUtils.getAvailableDateList(at(2026, 6, 10, 9));
        assertEquals(30, morning.size());
        assertEquals("mercredi 10 juin", morning.get(0));
        assertEquals("jeudi 9 juil.", morning.get(29));
        // after 18 h the list starts the next day
        assertEquals("jeudi 11 juin", TaskDateUtils.getAvailableDateList(at(2026, 6, 10, 19)).get(0));

        // today: four hours ahead, not before noon; later days from 8 h, or noon when asked after 22 h
        List<String> today = TaskDateUtils.getAvailableHourList(at(2026, 6, 10, 9), "mercredi 10 juin");
        assertEquals("13 h", today.get(0));
        assertEquals("22 h", today.get(today.size() - 1));
        // At 7 h, 7 plus 4 gives 11, which is raised to the noon minimum.
        assertEquals("12 h", TaskDateUtils.getAvailableHourList(at(2026, 6, 10, 7), "mercredi 10 juin").get(0));
        assertEquals("8 h", TaskDateUtils.getAvailableHourList(at(2026, 6, 10, 9), "jeudi 11 juin").get(0));
        // Asked at 23 h, the next day starts at 12 h rather than 8 h.
        assertEquals("12 h", TaskDateUtils.getAvailableHourList(at(2026, 6, 10, 23), "jeudi 11 juin").get(0));
    }

    @Test
    public void selectedDateIsTheComingOne() {
        long now = System.currentTimeMillis();
        ZonedDateTime in3Days = ZonedDateTime.now(PARIS).plusDays(3).withHour(15).withMinute(0).withSecond(0).withNano(0);
        // Asking six hours earlier, at 9 h on that day, puts the target day first in the list.
        String label = TaskDateUtils.getAvailableDateList(in3Days.toInstant().toEpochMilli() - 6 * 3600000L).get(0);
        // The label and hour parse back to exactly 15 h on that day.
        assertEquals(in3Days.toInstant().toEpochMilli(), TaskDateUtils.getSelectedDate(label, "15 h").getTime());
        // a day already past this year (as January is in December) is next year's
        ZonedDateTime ago = ZonedDateTime.now(PARIS).minusDays(3).withHour(10).withMinute(0).withSecond(0).withNano(0);
        // The label for three days ago carries no year.
        String past = TaskDateUtils.getAvailableDateList(ago.toInstant().toEpochMilli() - 6 * 3600000L).get(0);
        long selected = TaskDateUtils.getSelectedDate(past, "10 h").getTime();
        // It resolves to a future instant, namely the same day next year.
        assertTrue(selected > now);
        assertEquals(ago.plusYears(1).getDayOfMonth(), ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(selected), PARIS).getDayOfMonth());
    }

    @Test
    public void offerPricesSnapDownToTheirSteps() {
        TaskPriceResHelper prices = TaskPriceResHelper.with(RuntimeEnvironment.getApplication());
        // Index 0 is the lowest step, 5.
        assertEquals(5, prices.getValue(0));
        assertEquals(40, prices.getValue(prices.getNearestIndex(40)));
        // 45 falls between steps and snaps down to 40.
        assertEquals(40, prices.getValue(prices.getNearestIndex(45)));
        // Values below the first step snap to index 0.
        assertEquals(5, prices.getValue(prices.getNearestIndex(2)));
        // Values above the range clamp to the last index.
        assertEquals(prices.count() - 1, prices.getNearestIndex(100000));
        // The default offer for index 0 is 18.
        assertEquals(18, prices.getDefaultValue(0));
    }

    @Test
    public void chatTextWithContactDataIsRefused() {
        assertTrue(StringUtils.isChatMessageValid("See you on Saturday morning"));
        // An e-mail address, spelled out or with an at sign, is refused.
        assertFalse(StringUtils.isChatMessageValid("Write to bob@mail.example"));
        assertFalse(StringUtils.isChatMessageValid("bob.jones at gmail.com"));
        // Phone numbers are refused, whether spaced or in international form.
        assertFalse(StringUtils.isChatMessageValid("Call me: 06 12 34 56 78"));
        assertFalse(StringUtils.isChatMessageValid("+33612345678"));
    }
}

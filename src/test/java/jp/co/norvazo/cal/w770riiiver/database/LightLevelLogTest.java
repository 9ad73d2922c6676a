/*
 * Checks that the light levels the watch indicates are stored and read back through LLIValueDay
 * and LLIValueHour. setUp connects, which already loads the days held in the watch's lightLog.
 * Each test compares stored day or hour points with values computed from what the watch holds or
 * was just sent. Day points are looked up per calendar day with daysAgo and hour points per hour
 * of today; -1 marks a day or hour with no data.
 */
package jp.co.norvazo.cal.w770riiiver.database;

import static jp.co.norvazo.cal.w770riiiver.AppTestHost.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueHour;
import standin.watch.W770Watch;

/**
 * The light levels the watch reports for the week (C00B) and for each hour of the day (C014) go
 * into SQLite and come back as the graphs read them; the watch sends both as it connects.
 */
@RunWith(RobolectricTestRunner.class)
public class LightLevelLogTest {
    private Application app;
    private W770Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No phone name is given; these tests need only the light data.
        watch = AppTestHost.installWatch(app, "C0:11:22:33:44:70", null);
        // Connecting here means every test starts with the data the watch sends on connection
        // already stored.
        AppTestHost.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        AppTestHost.disconnect(app);
    }

    private static Calendar daysAgo(int days) {
        // Now moved back by the given number of days, keeping the current time of day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    @Test
    public void connectionFillsTheWeekFromTheLightTheWatchRecorded() {
        // Days 1 to 7, the past week the watch logged; today is not checked here.
        for (int days = 1; days <= 7; days++) {
            int total = 0;
            for (int level : watch.lightLog.get(LocalDate.now().minusDays(days))) {
                total += level;
            }
            // The stored day point is the day's hourly levels summed and capped at 255: levels
            // summing to 300 are stored as 255.
            assertEquals("day -" + days, Math.min(255, total), LLIValueDay.getLLIValueDay(app, daysAgo(days)).LLIPoint);
        }
        assertTrue("a week total for the connection time", LLIValueDay.getLLIWeekTotalPoint(app) > 0);
    }

    @Test
    public void weeklyLevelsBecomeTheDaysOfTheMonthGraph() {
        // today, then Monday to Sunday; today's 55 is no sum of the watch's own hourly levels (tens)
        int[] week = {55, 10, 20, 30, 40, 60, 70, 80};
        watch.indicate(0x0B, week[0], week[1], week[2], week[3], week[4], week[5], week[6], week[7]);
        // Waiting on today's 55 works because the connection-time data can't produce it; that data
        // only sums tens.
        assertTrue(W770Watch.runUntil(() -> LLIValueDay.getLLIValueDay(app, daysAgo(0)).LLIPoint == 55, TIMEOUT));

        for (int days = 1; days <= 7; days++) {
            Calendar day = daysAgo(days);
            // Calendar.MONDAY is 2: Monday sits at week[1], Sunday at week[7].
            int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            LLIValueDay value = LLIValueDay.getLLIValueDay(app, day);
            assertEquals("day -" + days, week[weekday], value.LLIPoint);
            // LLIValue is the screen form of the point, derived with getLLIDayUIValue.
            assertEquals(LLIValueDay.getLLIDayUIValue(week[weekday]), value.LLIValue);
        }
        // Eight days back lies outside the reported week, so the lookup finds nothing and gives
        // -1.
        assertEquals(-1, LLIValueDay.getLLIValueDay(app, daysAgo(8)).LLIPoint);
    }

    @Test
    public void hourlyLevelsBecomeTheHoursOfTheDayGraph() {
        // Two hours a byte, the even hour in the low nibble: hour h has level h % 16.
        int[] packet = new int[13];
        // The 0x14 lead, then 12 bytes that cover the 24 hours.
        packet[0] = 0x14;
        for (int hour = 0; hour < 24; hour += 2) {
            // Levels wrap at 16 to fit a nibble. Hours 12 and 13 give 12 | 13 << 4 = 220 at index
            // 7. Hours 16 and 17 give 0 | 1 << 4 = 16.
            packet[1 + hour / 2] = (hour % 16) | ((hour + 1) % 16) << 4;
        }
        watch.indicate(packet);

        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.HOUR_OF_DAY, 13);
        LLIValue thirteen = new LLIValue();
        thirteen.LLIValue = 13;
        // Hour 13 is the high nibble of byte 7, level 13; its expected point comes from LLIValue's
        // getPointHour, not a fixed number.
        assertTrue(W770Watch.runUntil(() -> LLIValueHour.getLLIValueHour(app, hour).LLIPoint == thirteen.getPointHour(), TIMEOUT));
        assertEquals(LLIValueHour.getLLIHourUIValue(thirteen.getPointHour()), LLIValueHour.getLLIValueHour(app, hour).LLIValue);
        hour.set(Calendar.HOUR_OF_DAY, 0);
        // Hour 0 was sent as level 0 and must come back as 0, not -1, so a dark hour stays
        // distinct from a missing one.
        assertEquals("level 0 is a measured hour", 0, LLIValueHour.getLLIValueHour(app, hour).LLIPoint);
        hour.add(Calendar.DAY_OF_MONTH, -1);
        // The packet covers today only, so the same hour a day earlier reads -1.
        assertEquals("no data", -1, LLIValueHour.getLLIValueHour(app, hour).LLIPoint);
    }
}

/*
 * A Robolectric test checks that a time-zone change broadcast makes the connected watch receive
 * the new zone first and then the time, with the default zone switched to Asia/Tokyo for setup and
 * restored in tearDown.
 */
package jp.co.norvazo.cal.w770riiiver.receiver;

import static jp.co.norvazo.cal.w770riiiver.AppTestHost.TIMEOUT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import standin.watch.W770Watch;

/**
 * A change of the phone's time zone reaches the connected watch as its zone and time.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockChangeTest {
    private Application app;
    private W770Watch watch;
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        // useZone returns the zone in force before the switch, which tearDown puts back.
        defaultZone = AppTestHost.useZone("Asia/Tokyo");
        app = RuntimeEnvironment.getApplication();
        watch = AppTestHost.installWatch(app, "C0:11:22:33:44:80", null);
    }

    @After
    public void tearDown() throws Exception {
        AppTestHost.disconnect(app);
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void zoneChangeSendsZoneThenTime() {
        AppTestHost.connect(app);
        // The array reference is kept; the wait compares identity, so any later time write ends
        // it, even one with the same bytes.
        byte[] time = watch.lastWrite(0x02);

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0x02) != time, TIMEOUT));
        // +5:30, no summer time
        assertArrayEquals(new byte[]{0x0C, 0, 5, 30, 0}, watch.lastWrite(0x0C));
        // indexOf on a list of byte arrays compares by identity, so these positions belong to
        // exactly the two latest writes.
        assertTrue("zone before time", watch.writes().indexOf(watch.lastWrite(0x0C)) < watch.writes().indexOf(watch.lastWrite(0x02)));
    }
}

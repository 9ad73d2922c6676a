package jp.co.norvazo.cal.w770riiiver.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattServerCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbHelper;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.watch.W770Watch;

/**
 * A change of the phone's time zone reaches the connected watch as its zone and time.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockChangeTest {
    private static final long TIMEOUT = 30_000L;

    private Application app;
    private W770Watch watch;
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        watch = new W770Watch(app, "C0:11:22:33:44:80").install();
    }

    @After
    public void tearDown() throws Exception {
        BleGattClientCentral.getInstance(app).closeGattClient(null);
        for (Class<?> type : new Class<?>[]{BleGattClientCentral.class, BleGattServerCentral.class, SharedPrefs.class, WatchAppDbHelper.class}) {
            Field field = type.getDeclaredField(type == SharedPrefs.class ? "mPrefs" : "mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void zoneChangeSendsZoneThenTime() {
        W770Watch.switchBluetoothOn(app);
        assertTrue("connection sequence", W770Watch.runUntil(() -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED".equals(intent.getAction())) {
                    return true;
                }
            }
            return false;
        }, TIMEOUT));
        byte[] time = watch.lastWrite(0x02);

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0x02) != time, TIMEOUT));
        // +5:30, no summer time
        assertArrayEquals(new byte[]{0x0C, 0, 5, 30, 0}, watch.lastWrite(0x0C));
        assertTrue("zone before time", watch.writes().indexOf(watch.lastWrite(0x0C)) < watch.writes().indexOf(watch.lastWrite(0x02)));
    }
}

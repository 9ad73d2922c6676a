/*
 * Runs the app's watch jobs end to end under Robolectric. Each test connects through AppTestHost
 * to the W770Watch installed in setUp. It then starts a job from a screen, an applet executor or a
 * watch indication. W770Watch.runUntil polls until the watch's recorded writes, its state, or the
 * app's SharedPrefs, database and notifications show the result. Writes are picked out by their
 * first byte, read back with lastWrite, and counted or ordered through writes(). The default zone
 * is pinned to Tokyo for each test and put back after the link is closed, since the zone packet
 * and the stored home offset depend on it.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

import static jp.co.norvazo.cal.w770riiiver.AppTestHost.TIMEOUT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.activity.AlarmActivity;
import jp.co.norvazo.cal.w770riiiver.activity.SettingContinuousActivity;
import jp.co.norvazo.cal.w770riiiver.activity.SettingObdanexLinkLossActivity;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.piececore.W770BatteryLevelServiceExecutor;
import jp.co.norvazo.cal.w770riiiver.piececore.W770LightLevelServiceExecutor;
import jp.co.norvazo.cal.w770riiiver.service.BleDeviceScanService;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.watch.W770Watch;

/**
 * The watch jobs, from the phone's Bluetooth switching on, through the app's own BLE client, to
 * the watch stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    /**
     * Robolectric's application, passed to every AppTestHost, SharedPrefs and executor call in a
     * test.
     */
    private Application app;
    /**
     * The watch installed for this test; tests set its fields before or after connecting and read
     * back what the phone wrote to it.
     */
    private W770Watch watch;
    /**
     * Zone that AppTestHost.useZone handed back, made the JVM default again in tearDown.
     */
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        // The zone is set before the watch is installed or connected, so every offset the app
        // computes during connection is +09:00.
        defaultZone = AppTestHost.useZone("Asia/Tokyo");
        app = RuntimeEnvironment.getApplication();
        // The name passed here is the one the connection sequence later writes into the watch's
        // first slot name.
        watch = AppTestHost.installWatch(app, "C0:11:22:33:44:50", "Pixel 9");
    }

    @After
    public void tearDown() throws Exception {
        // Closes the link that connect() opened, so the next test does not start on an open
        // connection.
        AppTestHost.disconnect(app);
        // TimeZone.setDefault is JVM-wide, so without this every later test class would run in
        // Tokyo.
        TimeZone.setDefault(defaultZone);
    }

    /** Bluetooth on: the app connects the bonded watch and runs the connection sequence. */
    private void connect() {
        AppTestHost.connect(app);
    }

    @Test
    public void connectionSequenceSetsWatchTimeZoneTimeAndPhoneName() {
        connect();

        byte[] zone = watch.lastWrite(0x0C);
        // The 9 in the third byte matches the +09:00 offset pinned in setUp; another default zone
        // would change these bytes.
        assertArrayEquals(new byte[]{0x0C, 0, 9, 0, 0}, zone);
        List<byte[]> writes = watch.writes();
        byte[] time = watch.lastWrite(0x02);
        // List.indexOf compares arrays by identity, so both lookups must find the very arrays
        // writes() holds; a copy would give -1 for both and fail the check.
        assertTrue("zone before time", writes.indexOf(zone) < writes.indexOf(time));
        // The time bytes are read as UTC values, so comparing with System.currentTimeMillis holds
        // whatever the default zone is.
        Calendar sent = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        sent.clear();
        // The year is two bytes, low byte first: 0x10 and 0x08 give 16 + 8 * 256 = 2064. The month
        // byte counts from 1, hence the -1 for Calendar's 0-based month.
        sent.set((time[1] & 0xFF) | (time[2] & 0xFF) << 8, time[3] - 1, time[4], time[5], time[6], time[7]);
        // Allows 15 seconds between the phone building the packet and this check, so a slow run
        // does not fail it.
        assertTrue(Math.abs(System.currentTimeMillis() - sent.getTimeInMillis()) < 15_000L);
        assertEquals(1, time[11]);

        // The relational address and the three slot names came in, so the phone named itself.
        assertEquals("Pixel 9", watch.slotNames[0]);
        // The stored home offset comes from the same zone as the zone packet checked above.
        assertEquals("+09:00", SharedPrefs.getHomeTimeOffset(app));
        assertEquals(3, BleGattClientCentral.getInstance(app).getConnectionState());
    }

    /** Pairing: a watch of another model answers the scan first; the scan goes on and finds the W770. */
    @Test
    public void pairingScanFindsTheWatchPastAnotherModel() throws Exception {
        // Builds the scan service directly and registers its binder, so a bindService for
        // BleDeviceScanService reaches this instance.
        BleDeviceScanService scanService = Robolectric.buildService(BleDeviceScanService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleDeviceScanService.class),
                new ComponentName(app, BleDeviceScanService.class), scanService.onBind(null));
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter must report enabled before the scan start below can register a scan with the
        // shadow scanner.
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Emptying the shadow's private scanResults set leaves no advertisement for the new scan,
        // so the only result the app handles is the one fed in by hand below.
        Field advertised = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
        advertised.setAccessible(true);
        ((Set<?>) advertised.get(scanner)).clear(); // the watch isn't in pairing mode yet
        // A delay of 0 still posts to the main looper; idling it runs the start and leaves exactly
        // one active scan.
        WatchAppApplication.getApp().postScanStartHandlerWithDelay(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scanner.getActiveScans().size());

        // A W410 advertises its own service, before the W770's advertising is heard.
        UUID w410 = UUID.fromString(BleConstants.W410);
        // One advertising structure of 18 bytes: length 17 (type byte plus 16 UUID bytes), type
        // 0x07 (complete list of 128-bit service UUIDs), then the UUID little-endian, low 64 bits
        // first.
        byte[] record = new byte[18];
        ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07)
                .putLong(w410.getLeastSignificantBits()).putLong(w410.getMostSignificantBits());
        // Feeds the result straight into the app's own scan callback with callback type
        // all-matches, RSSI -50 and timestamp 0.
        scanner.getActiveScans().get(0).scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("D0:11:22:33:44:01"), ScanRecord.parseFromBytes(record), -50, 0));

        // The app's other-device broadcast shows the foreign advertisement was recognised and not
        // taken for the watch.
        assertNotNull(AppTestHost.broadcast(app, "intent_w770riiiver_W770_OtherDeviceConnect"));
        // Installed only now, so the scan that finds it must still be running after the other
        // model's result.
        watch.install(); // held in pairing mode
        assertTrue("connected to the W770", W770Watch.runUntil(
                () -> AppTestHost.broadcast(app, "jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED") != null, TIMEOUT));
    }

    @Test
    public void crownPulledOutHoldsTheTimeBack() {
        connect();
        watch.turnCrown(2); // time-setting position in mode 0
        // Waits until the crown position reported by the watch is in SharedPrefs before the
        // baseline count is taken.
        assertTrue(W770Watch.runUntil(() -> SharedPrefs.getWatchMode(app).crownStatus == 2, TIMEOUT));
        // Baseline count of 0x02-led writes made during connection; the request below must not add
        // one.
        int timesSent = (int) watch.writes().stream().filter(w -> w[0] == 0x02).count();

        watch.indicate(0x00); // the watch asks for the time again
        // The count is compared only after a 0xFF-led write appears, so the app has finished
        // answering the request.
        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0xFF) != null, TIMEOUT));
        assertEquals(timesSent, watch.writes().stream().filter(w -> w[0] == 0x02).count());
        // Notification id 1000 is the time-not-sent notice named in the message.
        assertNotNull("time-not-sent notice", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000));
    }

    @Test
    public void alarmScreenShowsAndSwitchesWatchAlarm() {
        watch.setAlarm(0, 1, 1, 7, 30, 0x22); // 7:30 PM on Monday and Friday
        // The alarm is on the watch before connecting, so the screen must read it from the watch.
        connect();

        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        TextView week = screen.findViewById(R.id.alarm_setting_week);
        // The expected day text comes from the watch's own alarm bytes through CmdMTSS.rc10 and
        // getEnableString, so no localized string is hard-coded.
        String days = CmdMTSS.rc10(watch.alarm(0)).getEnableString(app);
        assertTrue(W770Watch.runUntil(() -> week.getVisibility() == View.VISIBLE
                && days.equals(week.getText().toString()), TIMEOUT));
        // No dialog means the screen's reads reached the watch without a connection error.
        assertNull("no connection error", ShadowDialog.getLatestDialog());

        // Switch, then submit, in that order, as a user turns the alarm off and confirms it.
        screen.findViewById(R.id.alarm_switch_setting).performClick();
        screen.findViewById(R.id.alarm_btn_submit).performClick();

        // Switched off on the watch, time and days kept; the screen reads it back.
        assertTrue(W770Watch.runUntil(() -> watch.alarm(0)[2] == 0, TIMEOUT));
        // Only byte 2 changed, from the 1 given to setAlarm to 0; bytes 3 to 6 still carry 1, 7,
        // 30 and 0x22.
        assertArrayEquals(new byte[]{0x10, 0, 0, 1, 7, 30, 0x22}, watch.alarm(0));
        // alarm_setting_none becoming visible shows that the screen read the off state back.
        assertTrue(W770Watch.runUntil(() -> screen.findViewById(R.id.alarm_setting_none).getVisibility() == View.VISIBLE, TIMEOUT));
    }

    @Test
    public void linkLossScreenSendsAlertPatternWithContinuousUseTime() throws Exception {
        // The user's continuous-use limit: 12 hours, confirmed in the dialog.
        SettingContinuousActivity limit = Robolectric.buildActivity(SettingContinuousActivity.class).setup().get();
        ((NumberPicker) limit.findViewById(R.id.continuous_picker_ptn)).setValue(3);
        // OK opens a confirmation dialog; only its positive button stores the limit.
        limit.findViewById(R.id.continuous_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The limit is stored before connecting and before the link-loss screen is built, so that
        // screen sends 720 minutes.
        connect();
        SettingObdanexLinkLossActivity screen = Robolectric.buildActivity(SettingObdanexLinkLossActivity.class).setup().get();
        // The switch toggles, so it is clicked only when link-loss notification is off; a click
        // while it is on would turn it off.
        if (!SharedPrefs.getNotificationLinkLoss(app)) {
            screen.findViewById(R.id.notification_app_switch).performClick();
        }
        // Pattern 1: buzzer, no motor (buzzer 0, motor 255); the default is pattern 2.
        Field state = SettingObdanexLinkLossActivity.class.getDeclaredField("notificationState");
        state.setAccessible(true);
        // Each bell click moves notificationState to another pattern; the loop stops at 1 and
        // would never end if the clicks never reached it.
        while (state.getInt(screen) != 1) {
            screen.findViewById(R.id.notification_app_bell).performClick();
        }
        screen.findViewById(R.id.notification_send).performClick();

        // Waits for a 0x08-led write whose bytes 3 and 4 are 255 and 0, the motor and buzzer
        // values of pattern 1.
        assertTrue(W770Watch.runUntil(() -> {
            byte[] sent = watch.lastWrite(0x08);
            return sent[3] == (byte) 0xFF && sent[4] == 0;
        }, TIMEOUT));
        // The user's 720 minutes, low byte first.
        byte[] sent = watch.lastWrite(0x08);
        // Bytes 1 and 2, low byte first: 0xD0 | 0x02 << 8 = 208 + 512 = 720.
        assertEquals(720, (sent[1] & 0xFF) | (sent[2] & 0xFF) << 8);
        // The chosen pattern is also kept in SharedPrefs.
        assertEquals(1, SharedPrefs.getNotificationCallPatternLinkLoss(app).getInt());
    }

    @Test
    public void continuousUseLimitEndsTheLink() {
        // A two-minute limit, so two minute reports from the watch are enough to reach it.
        SharedPrefs.storeContinuousUseTimeMinutes(app, 2);
        // The count of an earlier day, already at the limit, starts again on this day's link.
        WatchAppApplication.nowContinuousTimeWatchCounter = 2;
        // Dates as yyyyMMdd text, the form written into finalConnectionDate.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        // String compareTo returns the difference of the first unequal characters. A day ending in
        // 14 against today ending in 15 gives -1, so the loop steps back again. A day ending in 13
        // gives -2 and ends it.
        do { // an earlier day whose text compares below today's by more than one step
            day.add(Calendar.DATE, -1);
            WatchAppApplication.finalConnectionDate = format.format(day.getTime());
        } while (WatchAppApplication.finalConnectionDate.compareTo(today) == -1);
        connect();

        // The first 0x1D indication must be answered with a 0x26-led write while the link stays
        // up, showing that the earlier day's count of 2 was not carried over.
        watch.indicate(0x1D);
        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0x26) != null, TIMEOUT));
        assertTrue(watch.isConnected());
        // The second indication brings this day's count to the limit of 2.
        watch.indicate(0x1D);

        // The second minute reaches the limit: the phone asks the watch to end the link.
        assertTrue(W770Watch.runUntil(() -> !watch.isConnected(), TIMEOUT));
        // A 0x00-led write from the phone must have been sent before the link dropped.
        assertNotNull(watch.lastWrite(0x00));
        // One 0x26 answer per indication, including the one that reached the limit.
        assertEquals(2, watch.writes().stream().filter(w -> w[0] == 0x26).count());
        // Notification id 2 is the limit notice.
        assertNotNull("limit notice", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
    }

    @Test
    public void lightLevelAppletReadsWatchAndLogsIt() throws Exception {
        connect();
        // Set after connecting, so the executor has to read the level from the watch at run time.
        watch.lightLevel = 6;
        Map<String, Object> result = new HashMap<>();
        // The callback copies the executor's value map into result and ignores error, so a failure
        // shows only as the key never appearing.
        new W770LightLevelServiceExecutor(app).execute("applet", block("lux"), null, null,
                (value, error) -> result.putAll(value));

        assertTrue(W770Watch.runUntil(() -> result.containsKey("lux"), TIMEOUT));
        assertEquals(6, result.get("lux"));
        // Not shown on the main screen: the level is logged with the battery that follows.
        WatchAppDbClient db = new WatchAppDbClient(app);
        // The database is polled separately because the level is logged after the applet result
        // arrives.
        assertTrue(W770Watch.runUntil(() -> db.getLLIDataCnt() > 0, TIMEOUT));
        LLIValue six = new LLIValue();
        six.LLIValue = 6;
        // The stored hourly point must equal what LLIValue derives from level 6; it is computed
        // here the same way rather than hard-coded.
        assertEquals(six.getPointMinute(), db.getLLIPointHour(Calendar.getInstance()));
    }

    @Test
    public void batteryAppletReadsWatchLevel() throws Exception {
        connect();
        watch.battery = 5;
        Map<String, Object> result = new HashMap<>();
        new W770BatteryLevelServiceExecutor(app).execute("applet", block("battery"), null, null,
                (value, error) -> result.putAll(value));

        assertTrue(W770Watch.runUntil(() -> result.containsKey("battery"), TIMEOUT));
        // The raw level 5 set on the watch comes back as 40, so the executor converts the level
        // rather than passing it through.
        assertEquals(40, result.get("battery"));
    }

    /**
     * Builds {"output":{"properties":{key:{}}}}, a block JSON that names only the output property
     * the executor fills.
     */
    private static String block(String key) throws Exception {
        return new JSONObject().put("output", new JSONObject().put("properties",
                new JSONObject().put(key, new JSONObject()))).toString();
    }
}

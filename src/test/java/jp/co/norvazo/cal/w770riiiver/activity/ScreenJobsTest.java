/*
 * Drives the app's screens in Robolectric and checks what each one shows, stores in shared
 * preferences or the database, and writes to the watch set up in setUp. Every test opens its
 * screen through open, which records the controller so tearDown can pause, stop and destroy it
 * before the watch is disconnected and the saved default time zone comes back. Tests that need the
 * watch call connect first, then poll W770Watch.runUntil until the expected command appears in
 * watch.lastWrite. The helpers find, drag and startPhoneSearch search a view tree depth first, tap
 * a point, and set up the sound and link that the phone search screen uses.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import static jp.co.norvazo.cal.w770riiiver.AppTestHost.TIMEOUT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.obdanex.SdkTestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.ble.BleConstants;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueHour;
import jp.co.norvazo.cal.w770riiiver.model.WeeklyLLI;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexNotificationDetailMailActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexNotificationDetailTelActivity;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.AlarmPicker;
import jp.co.norvazo.cal.w770riiiver.view.ContactArrayAdapter;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelDay;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.SmartNavigationBar;
import standin.watch.W770Watch;

/**
 * The light level, local time, find-my-phone, web page and alarm time screens and the contact
 * filter list, through the app's own code and, where they talk to the watch, the watch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private Application app;
    private W770Watch watch;
    private TimeZone defaultZone;
    /**
     * Every controller built by open, kept so that tearDown can shut each activity down in the
     * order it was opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // useZone returns the zone that was the default before, which tearDown restores so later
        // tests are not left in the fixed zone.
        defaultZone = AppTestHost.useZone("Asia/Tokyo");
        app = RuntimeEnvironment.getApplication();
        watch = AppTestHost.installWatch(app, "C0:11:22:33:44:50", "Pixel 9");
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Each activity goes through pause, stop and destroy, so its listeners and handlers
            // are released before the watch link is dropped.
            screen.pause().stop().destroy();
        }
        AppTestHost.disconnect(app);
        TimeZone.setDefault(defaultZone);
    }

    private void connect() {
        AppTestHost.connect(app);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and the first layout, so the views can be read right
        // after this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Searches depth first and checks the root before its children, so it returns the first
     * matching view in tree order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void lightLevelDayGraphShowsHourlyLevelsFromDatabase() {
        // Both rows are stored for today at 10:05 and 10:06 with level 5, which the screen should
        // read back when it opens.
        WatchAppDbClient db = new WatchAppDbClient(app);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 10);
        LLIValue lli = new LLIValue();
        lli.LLIValue = 5; // 32 points a minute
        at.set(Calendar.MINUTE, 5);
        db.insertLLIValue(lli, at, 0);
        at.set(Calendar.MINUTE, 6);
        db.insertLLIValue(lli, at, 0);

        LightLevelActivity screen = open(LightLevelActivity.class, new Intent());

        LightLevelDay today = screen.findViewById(R.id.graph_day);
        assertEquals(24, today.getHourList().size());
        // Two minutes at 32 points each give 64 for hour 10, and the graph holds the UI value
        // derived from that sum.
        assertEquals(LLIValueHour.getLLIHourUIValue(64), today.getHourList().get(10).LLIValue);
        // An hour with no stored minutes reads as -1, both for hour 11 today and for hour 10 on
        // the previous day's graph.
        assertEquals(-1, today.getHourList().get(11).LLIValue);
        LightLevelDay yesterday = screen.findViewById(R.id.graph_ago1);
        assertEquals(-1, yesterday.getHourList().get(10).LLIValue);
    }

    @Test
    public void lightLevelAddSendsConnectionTimeEarnedLastWeek() {
        // 600 points on each day of last week: 4200, two steps.
        Calendar nextMonday = LLIValueDay.getMondayOfLLIWeek();
        nextMonday.add(Calendar.DATE, 7);
        WeeklyLLI week = new WeeklyLLI();
        // The week row is keyed by the Monday after the current light-level week, written in the
        // "yyyy-MM-dd 00:00:00" form.
        week.dateTime = String.format(Locale.US, "%04d-%02d-%02d 00:00:00", nextMonday.get(Calendar.YEAR),
                nextMonday.get(Calendar.MONTH) + 1, nextMonday.get(Calendar.DAY_OF_MONTH));
        week.mondayLLI = week.tuesdayLLI = week.wednesdayLLI = week.thursdayLLI = week.fridayLLI
                = week.saturdayLLI = week.sundayLLI = 600;
        new WatchAppDbClient(app).insertWeeklyLLIDrawMonth(week);
        connect();

        LightLevelActivity screen = open(LightLevelActivity.class,
                new Intent().putExtra("intent_light_level_ADD_TIME", 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_layout).getVisibility());
        screen.findViewById(R.id.lli_add_btn).performClick();

        assertTrue(W770Watch.runUntil(() -> screen.findViewById(R.id.lli_month_add).getVisibility() == View.GONE, TIMEOUT));
        byte[] sent = watch.lastWrite(0x08);
        // Bytes 1 and 2 of command 0x08 are read as a little-endian 16-bit value: 1080 is 0x0438,
        // so sent[1] is 0x38 and sent[2] is 0x04.
        assertEquals(1080, (sent[1] & 0xFF) | (sent[2] & 0xFF) << 8);
        // The same number of minutes has to be saved as the continuous use time, so the phone and
        // the watch agree.
        assertEquals(1080, SharedPrefs.getContinuousUseTime(app).continuousUseTimeMinutes);
    }

    @Test
    public void localTimeSendsChosenCityAndStoresItsPlace() throws Exception {
        // The city list file has to be in the files directory before the screen opens. Its first
        // line, starting with '#', names the columns.
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/CityDB.csv")) {
            out.write(("# id,city,timeZoneId,latitude,longitude,country,level\n"
                    + "1,Tokyo,Asia/Tokyo,35.6895,139.6917,Japan,1\n"
                    + "2,London,Europe/London,51.5074,-0.1278,United Kingdom,1\n").getBytes(StandardCharsets.UTF_8));
        }
        connect();

        LocalTimeActivity screen = open(LocalTimeActivity.class, new Intent());
        assertEquals("Tokyo", ((TextView) screen.findViewById(R.id.city_text_view)).getText().toString());

        screen.findViewById(R.id.time_zone_search_btn).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // Typing the filter text leaves only the row whose city matches it, so position 0 is that
        // city.
        find(search.getWindow().getDecorView(), EditText.class).setText("lond");
        ListView cities = find(search.getWindow().getDecorView(), ListView.class);
        assertEquals(1, cities.getAdapter().getCount());
        shadowOf(cities).performItemClick(0);
        assertEquals("London", ((TextView) screen.findViewById(R.id.city_text_view)).getText().toString());

        screen.findViewById(R.id.sync_btn).performClick();

        // Waits for command 0x0C with byte 1 set to 1, then checks the hour offset in byte 2 of
        // the same write.
        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0x0C)[1] == 1, TIMEOUT));
        // The offset is taken at the moment of checking, so the expected value moves with daylight
        // saving: 3,600,000 ms gives 1 and 0 ms gives 0.
        int offset = TimeZone.getTimeZone("Europe/London").getOffset(System.currentTimeMillis());
        byte[] sent = watch.lastWrite(0x0C);
        assertEquals(offset / 3_600_000, sent[2]);
        assertEquals(51.5074, SharedPrefs.getLocalTimeLatLng(app).latitude, 1e-9);
        assertEquals(-0.1278, SharedPrefs.getLocalTimeLatLng(app).longitude, 1e-9);
    }

    private BleGattClientCentral startPhoneSearch() {
        // Registers the raw alarm sound's media info, 1000 ms long with no preparation delay, so
        // the shadow MediaPlayer can prepare and play it when the screen starts ringing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.smart_phone_search)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        connect();
        // The link client is a singleton, so the tests read its search flag from the same instance
        // the screen uses.
        return BleGattClientCentral.getInstance(app);
    }

    @Test
    public void smartPhoneSearchStopButtonEndsRingingAndAnswersWatch() {
        BleGattClientCentral client = startPhoneSearch();
        SmartPhoneSearchActivity screen = open(SmartPhoneSearchActivity.class, new Intent());
        assertTrue("ringing", client.getSearchFlg());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0x09) != null, TIMEOUT));
        assertArrayEquals(new byte[]{0x09, 0x01}, watch.lastWrite(0x09));
        assertFalse(client.getSearchFlg());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void smartPhoneSearchTimesOutAnswersWatchAndCloses() {
        BleGattClientCentral client = startPhoneSearch();
        SmartPhoneSearchActivity screen = open(SmartPhoneSearchActivity.class, new Intent());

        // Moving the main looper clock forward by the search timeout runs the delayed stop the
        // screen posted, without any button press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleConstants.SMART_PHONE_SEARCH_TIMEOUT));

        assertTrue(W770Watch.runUntil(() -> watch.lastWrite(0x09) != null, TIMEOUT));
        assertArrayEquals(new byte[]{0x09, 0x01}, watch.lastWrite(0x09));
        assertFalse(client.getSearchFlg());
        assertTrue(screen.isFinishing());
    }

    /** The watch's firmware update goes on while the settings screen comes back: its progress, from the BLE thread, shows the loading again. */
    @Test
    public void firmwareProgressFromTheBleThreadShowsTheLoadingAgain() throws Exception {
        SdkTestHost host = SdkTestHost.start();
        // The SDK manager is started before connect so the link client can find it. The finally
        // block resets both so other tests start fresh.
        ObdanexSDKManager.INSTANCE.initialize(app, ok -> kotlin.Unit.INSTANCE);
        connect();
        WatchAppApplication.isShowingFirmUpdateLoading = true;
        try {
            SettingActivity screen = open(SettingActivity.class, new Intent());
            // The loading ring has stopped meanwhile.
            RingAnimationImageView ring = screen.findViewById(R.id.ota_loading);
            ring.endAnimation();
            ring.setVisibility(View.INVISIBLE);
            // The progress listener is a private field of the link client, so reflection is used
            // to reach the instance the settings screen registered.
            java.lang.reflect.Field listener = BleGattClientCentral.class.getDeclaredField("otaProgressListener");
            listener.setAccessible(true);
            BleGattClientCentral.OTAProgressListener progress = (BleGattClientCentral.OTAProgressListener) listener.get(BleGattClientCentral.getInstance(app));
            // An exception on the worker thread does not reach the test thread, so the handler
            // stores it here for the assertion.
            Throwable[] failed = {null};
            Thread ble = new Thread(() -> progress.firmUpdateProgress(40f));
            ble.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
            ble.start();
            // join ensures the call has returned, and the idle that follows runs anything it
            // posted to the main looper before the views are checked.
            ble.join();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(null, failed[0]);
            assertEquals(View.VISIBLE, ring.getVisibility());
            assertEquals("40%", ((TextView) screen.findViewById(R.id.ota_progress)).getText().toString());
        } finally {
            WatchAppApplication.isShowingFirmUpdateLoading = false;
            host.stop();
            AppTestHost.resetSdkManager();
        }
    }

    /** The top bar grows on Android 15: each screen's first row still starts below it. */
    @Test
    public void barScreensStartTheirContentBelowTheBar() {
        int[] rows = {R.id.help_news, R.id.library_pdf_view};
        // This local array hides the field of the same name. open still adds each controller to
        // the field, so tearDown closes these screens too.
        Class<?>[] screens = {HelpActivity.class, HelpLibraryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            android.app.Activity screen = open(screens[i].asSubclass(android.app.Activity.class), new Intent());
            int[] bar = new int[2], row = new int[2];
            View navigation = find(screen.getWindow().getDecorView(), SmartNavigationBar.class);
            navigation.getLocationInWindow(bar);
            screen.findViewById(rows[i]).getLocationInWindow(row);
            // getLocationInWindow writes x then y, so index 1 is the top edge, and a row must
            // start at or below the bar's bottom.
            assertTrue(screens[i].getSimpleName(), row[1] >= bar[1] + navigation.getHeight());
        }
    }

    @Test
    public void webPageLoadsLocalPageUnderItsTitle() {
        WebActivity screen = open(WebActivity.class, new Intent()
                .putExtra("intent_webview_title", "Licences")
                .putExtra("intent_webview_url", "web/licence.html")
                .putExtra("intent_webview_is_local", true));

        WebView page = screen.findViewById(R.id.webview_content);
        assertEquals("file:///android_asset/web/licence.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Licences", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());
    }

    private static void drag(View view, float x, float y) {
        // Sends a down and an up at the same point 50 ms apart with no move in between, so the
        // view sees a tap at (x, y).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void alarmPickerDialsTheAlarmTime() throws Exception {
        AlarmInfo alarm = new AlarmInfo();
        AlarmTimeActivity screen = open(AlarmTimeActivity.class,
                new Intent().putExtra("intent_alarm_info", alarm.getJson().toString()));
        AlarmPicker picker = screen.findViewById(R.id.alarm_picker);
        float cx = picker.getWidth() / 2f;
        float cy = picker.getHeight() / 2f;
        // r is the shorter half side, so both ring taps fall inside the view, and r must be
        // positive, which means layout has run.
        float r = Math.min(cx, cy);
        assertTrue("laid out", r > 0);

        drag(picker, cx - r * 0.3f, cy);  // inner ring, left: 18 o'clock on the 24-hour dial
        drag(picker, cx, cy + r * 0.9f);  // outer ring, bottom: 30 minutes
        screen.findViewById(R.id.alarm_btn_set).performClick();

        // The set button returns the alarm as JSON in the result intent, under the same extra used
        // to pass it in.
        Intent result = shadowOf(screen).getResultIntent();
        AlarmInfo chosen = AlarmInfo.instanceFromJson(new JSONObject(result.getStringExtra("intent_alarm_info")));
        // 18 on the 24-hour dial is stored in 12-hour form: ampm 1 with hour 6.
        assertEquals(1, chosen.ampm);
        assertEquals(6, chosen.hour);
        assertEquals(30, chosen.minute);
    }

    @Test
    public void telFilterCanBeSwitchedOffAndOnAgain() {
        ObdanexNotificationDetailTelActivity tel = open(ObdanexNotificationDetailTelActivity.class, new Intent());

        tel.findViewById(R.id.notification_filtering_disable).performClick();
        // The disable button clears the stored flag and shows the enable button, and clicking that
        // sets the flag again.
        assertFalse(SharedPrefs.getNotificationFilterEnableTel(app));
        View enable = tel.findViewById(R.id.notification_filtering_enable);
        assertTrue(enable.isShown());
        enable.performClick();
        assertTrue(SharedPrefs.getNotificationFilterEnableTel(app));
    }

    @Test
    public void mailFilterShowsThatThePhoneHasNoDefaultMailApp() {
        ShadowChoreographer.setPaused(true); // frames as time passes: the screen relays its row out on each pass
        ObdanexNotificationDetailMailActivity mail = open(ObdanexNotificationDetailMailActivity.class, new Intent());

        assertTrue(mail.findViewById(R.id.mailer_info_layout).isShown());
        assertEquals(app.getString(R.string.default_mailer_info_unset),
                ((TextView) mail.findViewById(R.id.mailer_app_name)).getText().toString());
    }

    @Test
    public void contactListChecksAllSelectAndClearReportChanges() {
        List<ContactData> contacts = new ArrayList<>();
        for (String name : Arrays.asList("Aiko", "Ben")) {
            ContactData contact = new ContactData();
            contact._id = name;
            contact.displayName = name;
            contact.subText = name.toLowerCase() + "@example.org";
            contacts.add(contact);
        }
        // Two contacts, each using its lower-case name as the sub text, so row 1's sub text
        // identifies the second contact.
        ContactArrayAdapter adapter = new ContactArrayAdapter(app, 0, contacts);
        int[] changes = {0};
        // Counts each change the adapter reports: one for the checkbox click, then one each for
        // allSelect and allClear, 3 in all.
        adapter.setListener(() -> changes[0]++);
        adapter.useSubText = true;
        ListView list = new ListView(app);

        View row = adapter.getView(1, null, list);
        assertEquals("ben@example.org", ((TextView) row.findViewById(R.id.contact_row_name_subtext)).getText().toString());
        ((CheckBox) row.findViewById(R.id.contact_row_check)).performClick();
        assertTrue(contacts.get(1).isChecked);
        assertFalse(contacts.get(0).isChecked);
        assertEquals(1, changes[0]);

        adapter.allSelect();
        assertTrue(contacts.get(0).isChecked && contacts.get(1).isChecked);
        adapter.allClear();
        assertFalse(contacts.get(0).isChecked || contacts.get(1).isChecked);
        assertEquals(3, changes[0]);

        // A recycled row shows its new contact's state without reporting a change.
        View recycled = adapter.getView(0, row, list);
        assertFalse(((CheckBox) recycled.findViewById(R.id.contact_row_check)).isChecked());
        assertEquals(3, changes[0]);
    }
}

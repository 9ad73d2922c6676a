/*
 * Robolectric tests run the W770 piece executors the way the SDK does: each is built by reflection
 * from its class name with a Context and called through ERServiceBlockExecutor or
 * ERActionBlockExecutor. A W770Watch sits behind the app's BLE client; tests set its readings and
 * read back the bytes the app wrote to it. Every completion is captured by recorder, so a test can
 * assert how many answers a run gave and whether each was an output map or an error code. Several
 * tests depend on static WatchAppApplication flags, and tearDown clears those and disconnects
 * after each test.
 */
package jp.co.norvazo.cal.w770riiiver.piececore;

import static jp.co.norvazo.cal.w770riiiver.AppTestHost.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor;
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSmartPhoneRingActivity;
import standin.watch.W770Watch;

/**
 * Piece executors run as the SDK runs them: built by class name with a Context, then called
 * through the SDK's executor interfaces, with the watch stand-in behind the app's BLE client.
 */
@RunWith(RobolectricTestRunner.class)
public class PieceSlipsTest {
    /**
     * The only answer a second, overlapping run of the same piece may give.
     */
    private static final ERError.ERErrorCode CANCELED = ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED;

    private Application app;
    private W770Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The watch a test adjusts and inspects; installWatch also reaches the app's BLE client,
        // so connect() talks to this device.
        watch = AppTestHost.installWatch(app, "C0:11:22:33:44:50", "Pixel 9");
        // Registers the ring sound with ShadowMediaPlayer at a 1000 ms duration, so a MediaPlayer
        // can prepare it and it ends after one second of looper time, well inside the 2 s idle
        // used by the ring-screen test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.smart_phone_search)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // The static ring and visibility flags outlive a test, so they are reset here along with
        // the BLE link.
        AppTestHost.disconnect(app);
        WatchAppApplication.activityVisible = false;
        WatchAppApplication.phoneRingActionExecute = false;
        WatchAppApplication.isPhoneRingActionInit = false;
    }

    private void connect() {
        AppTestHost.connect(app);
    }

    /** Builds the executor the way the SDK does, from the block's executor name. */
    @SuppressWarnings("unchecked")
    private <T> T executor(String name) throws Exception {
        // Looks up the simple name inside this package and calls its public Context constructor; a
        // missing class or constructor throws and fails the test.
        return (T) Class.forName("jp.co.norvazo.cal.w770riiiver.piececore." + name)
                .getConstructor(Context.class).newInstance(app);
    }

    /** Every answer a completion got: the error code, or the output map. */
    private static <T> Completion1<T> recorder(List<Object> answers) {
        // Adds the error code when an error came back and the output value otherwise, so each list
        // records answers in the order they arrived.
        return (value, error) -> answers.add(error != null ? error.getERErrorCode() : value);
    }

    private static String block(String key) throws Exception {
        // Builds {"output":{"properties":{key:{}}}}, a block that names the single output property
        // the service must fill.
        return new JSONObject().put("output", new JSONObject().put("properties",
                new JSONObject().put(key, new JSONObject()))).toString();
    }

    @Test
    public void aLevelAskedForTwiceAnswersTheSecondRunOnlyWithCancel() throws Exception {
        connect();
        // These readings are never compared; the test checks only how many answers each run gets.
        watch.lightLevel = 6;
        watch.battery = 5;
        for (String[] piece : new String[][]{{"W770LightLevelServiceExecutor", "lux"},
                {"W770BatteryLevelServiceExecutor", "battery"}}) {
            List<Object> first = new ArrayList<>(), second = new ArrayList<>();
            // Both runs start before the first has answered, so the second always overlaps the
            // first.
            this.<ERServiceBlockExecutor>executor(piece[0]).execute("a1", block(piece[1]), null, null, recorder(first));
            this.<ERServiceBlockExecutor>executor(piece[0]).execute("a2", block(piece[1]), null, null, recorder(second));

            // Once the first has answered, it must have exactly one answer and the second must
            // hold nothing but CANCELED.
            assertTrue(piece[0], W770Watch.runUntil(() -> !first.isEmpty(), TIMEOUT));
            assertEquals(piece[0], 1, first.size());
            assertEquals(piece[0], Arrays.asList(CANCELED), second);
        }
    }

    /** The hand position of the cpc201 that the run sends to the watch. */
    private int handSent(String piece, JSONObject prefs, Object input) throws Exception {
        // Counts the writes starting with 0x20 beforehand, so the wait below ends only on a new
        // write, not on one left by an earlier call.
        int before = (int) watch.writes().stream().filter(w -> w[0] == 0x20).count();
        this.<ERActionBlockExecutor>executor(piece).execute("a", null, prefs,
                new JSONObject().put("input", input), recorder(new ArrayList<>()));
        assertTrue(W770Watch.runUntil(() -> watch.writes().stream().filter(w -> w[0] == 0x20).count() > before, TIMEOUT));
        // Byte 7 of the latest 0x20 write, masked to 0..255 so that 0xFF reads as 255 rather than
        // -1.
        return watch.lastWrite(0x20)[7] & 0xFF;
    }

    @Test
    public void actionPiecesPointTheHandTheirSettingsGive() throws Exception {
        connect();
        // A match should send the hand to 10 and a miss to 20, with no vibration and no ring in
        // either case.
        JSONObject regex = new JSONObject().put("searchWords", "[0-9]+").put("discriminant", "regularExp")
                .put("trueHandPosition", 10).put("trueVibeNumber", 0).put("trueRingNumber", 0)
                .put("falseHandPosition", 20).put("falseVibeNumber", 0).put("falseRingNumber", 0);
        // "2024" matches [0-9]+ and "twenty" does not, which yields 10 and then 20.
        assertEquals(10, handSent("W770ConditionalNotifyStringActionExecutor", regex, "2024"));
        assertEquals(20, handSent("W770ConditionalNotifyStringActionExecutor", regex, "twenty"));
        // Copied through toString so the regex settings stay untouched. As a pattern "1+1" needs
        // two adjacent 1s, which "1+1=2" lacks, so a hand of 10 proves "including" matches the
        // words as plain text.
        JSONObject including = new JSONObject(regex.toString()).put("searchWords", "1+1").put("discriminant", "including");
        assertEquals(10, handSent("W770ConditionalNotifyStringActionExecutor", including, "1+1=2"));

        String number = "W770SimpleNumberActionExecutor";
        // Against range 100, an input of 25 should point to 15 and an input of 100 to 0; range 0
        // should give 0xFF.
        assertEquals(15, handSent(number, new JSONObject().put("range", 100), 25));
        assertEquals(0, handSent(number, new JSONObject().put("range", 100), 100));
        assertEquals(0xFF, handSent(number, new JSONObject().put("range", 0), 0));
    }

    @Test
    public void aPhoneRingWhileOneRingsIsCancelledOnceAndTheFirstEndsAtItsTimeout() throws Exception {
        List<Object> first = new ArrayList<>(), second = new ArrayList<>();
        JSONObject prefs = new JSONObject().put("preferenceText", "Here");
        // With the app in the background the first ring raises phoneRingActionExecute, and the
        // second run is started while that flag is still set.
        this.<ERActionBlockExecutor>executor("W770PhoneRingActionExecutor").execute("a1", null, prefs, null, recorder(first));
        assertTrue("ringing in the background", WatchAppApplication.phoneRingActionExecute);
        this.<ERActionBlockExecutor>executor("W770PhoneRingActionExecutor").execute("a2", null, prefs, null, recorder(second));

        // 36 s of main-looper time carries the first ring past its timeout; the first run's single
        // answer must be an output Map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));

        assertEquals(Arrays.asList(CANCELED), second);
        assertEquals(1, first.size());
        assertTrue(first.get(0) instanceof Map);
    }

    @Test
    public void aRingWithTheAppInFrontEndsAtItsTimeout() throws Exception {
        // With the app in front, the ring goes through the ring screen rather than running in the
        // background.
        WatchAppApplication.activityVisible = true;
        List<Object> answers = new ArrayList<>();
        this.<ERActionBlockExecutor>executor("W770PhoneRingActionExecutor").execute("a", null,
                new JSONObject().put("preferenceText", "Here"), null, recorder(answers));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));

        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof Map);
    }

    /** Runs the phone-ring piece with the app in front; returns the ring screen it opens. */
    private ObdanexSmartPhoneRingActivity ringScreen() throws Exception {
        this.<ERActionBlockExecutor>executor("W770PhoneRingActionExecutor").execute("a", null,
                new JSONObject().put("preferenceText", "Here"), null, recorder(new ArrayList<>()));
        // getNextStartedActivity removes the intent from the queue, so each call to ringScreen
        // sees its own start; the screen is then built from that same intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ObdanexSmartPhoneRingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ObdanexSmartPhoneRingActivity.class, started).setup().get();
    }

    @Test
    public void theRingScreenOpensAgainAfterARingWhoseSoundHadEnded() throws Exception {
        WatchAppApplication.activityVisible = true;
        ObdanexSmartPhoneRingActivity screen = ringScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the sound plays to its end
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, which is what finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // A second ring after the first screen has finished must open a screen that is live.
        assertFalse(ringScreen().isFinishing());
    }
}

/*
 * Covers three unrelated SDK paths, each against a freshly logged-in host. The first sends a log
 * with a place and time and reads it back from the server. The second activates an applet whose
 * permission list is edited, answers the one-time location terms, and checks that they stay agreed
 * after a restart. The third calls the notification and music executors directly.
 */
package com.obdanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdanex.SdkTestHost;
import com.obdanex.sdk.block.executor.RBCMusicControlServiceExecutor;
import com.obdanex.sdk.block.executor.RBCNotificationActionExecutor;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.core.ERPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, set up by SdkTestHost
public class SdkSlipsTest {
    private SdkTestHost host;
    /**
     * Read right after login; placedLog and the direct store request send it as their
     * Authorization header.
     */
    private String credential;
    /**
     * Captured when the test instance is created, before any test changes the default, so tearDown
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
        host.login("goro@example.jp");
        credential = ERPrefs.loginUserDataPreference.get().getCredential();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        host.stop();
    }

    /** The log the server holds with a place, as the caller can list them. */
    private JsonObject placedLog() throws Exception {
        // The response is an object whose logsList array holds the logs. The first one that has a
        // latitude is returned, and logs without a place are skipped.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.cloud.baseUrl() + "api/v1/logs").openConnection();
        connection.setRequestProperty("Authorization", credential);
        try (InputStream in = connection.getInputStream()) {
            for (JsonElement log : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("logsList")) {
                if (log.getAsJsonObject().has("latitude")) {
                    return log.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no log with a place");
    }

    @Test
    public void aLogReachesTheServerWithItsPlaceAndTime() throws Exception {
        // ThreeTenABP reads its zone rules from the APK's assets, which the tests don't merge; UTC needs none
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A fixed instant lets the round-tripped date be compared exactly, to the millisecond.
        Date at = new Date(1_700_000_000_000L);
        AtomicReference<ERError> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The completion sets the error before the flag, so once the wait ends a null error really
        // means success.
        host.sdk.sendLog(1004, Collections.singletonMap("appletId", "ap-through"), at, 35.68, 139.76, e -> {
            error.set(e);
            done.set(true);
        });
        SdkTestHost.await(() -> done.get() != null);
        assertNull(error.get());

        JsonObject log = placedLog();
        // The server returns the coordinates as strings, hence the parsing; a delta of 0 demands
        // the exact value back.
        assertEquals(35.68, Double.parseDouble(log.get("latitude").getAsString()), 0);
        assertEquals(139.76, Double.parseDouble(log.get("longitude").getAsString()), 0);
        // The server's date string includes an offset, and it is compared as an epoch-millisecond
        // instant.
        assertEquals(at.getTime(), OffsetDateTime.parse(log.get("date").getAsString()).toInstant().toEpochMilli());
    }

    @Test
    public void activationAsksForEachMissingPermissionAndShowsTheLocationTermsOnlyOnce() throws Exception {
        // Adds the applet on the server the way the store would, before the SDK fetches the list.
        assertEquals(200, host.status("POST", "api/store/download_multiple_applets", credential, "{\"appletId\":[\"ap-through\"]}"));
        AtomicReference<List<ERApplet>> applets = new AtomicReference<>();
        host.sdk.getMyApplets(new String[]{"W770"}, (list, e) -> applets.set(list));
        SdkTestHost.await(() -> applets.get() != null);
        ERApplet applet = applets.get().get(0);
        // as an applet's data lists them; "mediaLibrary" is a name the settings page knows, not Android
        applet.getApplet().getPermissionList().put("android", new String[]{"mediaLibrary", "calendar", "location"});

        // The three names are put in the applet's android list before activate, so activate works
        // from this list.
        AtomicReference<List<String>> missing = new AtomicReference<>();
        // A set-up Activity gives the terms dialog a window to show in.
        applet.activate(Robolectric.buildActivity(Activity.class).setup().get(),
                (permissions, proxies, e) -> missing.set(permissions == null ? Collections.emptyList() : Arrays.asList(permissions)));
        // The wait ends on whichever comes first, the terms dialog or the callback; the positive
        // button then agrees to the terms.
        SdkTestHost.await(() -> ShadowDialog.getLatestDialog() != null || missing.get() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestHost.await(() -> missing.get() != null);
        // Only calendar and location come back, in the listed order, so mediaLibrary is not
        // treated as an Android permission.
        assertEquals(Arrays.asList("calendar", "location"), missing.get());

        host.restart(); // the terms are agreed to for good
        assertFalse(ERPrefs.needOpenLocationDialog.getValue());
    }

    @Test
    public void aNotificationFillsEveryPlaceholderAndAMusicErrorKeepsItsText() throws Exception {
        // $name$ placeholders are filled from the input by key. For example, city Tokyo and temp
        // 21 give "Tokyo: 21 C", with the integer printed without decimals.
        JSONObject format = new JSONObject().put("format", "$city$: $temp$ C").put("beginText", "").put("endText", "");
        AtomicReference<Map<String, Object>> notified = new AtomicReference<>();
        // The result is checked straight after execute, with no await, so the test expects the
        // callback to run before execute returns.
        new RBCNotificationActionExecutor(host.app).execute("ap", null, format,
                new JSONObject().put("city", "Tokyo").put("temp", 21), (output, e) -> notified.set(output));
        // The result entry carries the executor's fixed success text.
        assertEquals("成功", notified.get().get("result"));
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Tokyo: 21 C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // no player is running: the error message of the settings comes as it is set
        JSONObject messages = new JSONObject().put("ctrlerErrMessage", "{\"en\":\"No player for $1\"}");
        AtomicReference<Map<String, Object>> result = new AtomicReference<>();
        new RBCMusicControlServiceExecutor(host.app).execute("ap", "{}", messages, new JSONObject(),
                (output, e) -> result.set(output));
        // The text comes back with "$1" unreplaced, exactly as it was set.
        assertEquals("No player for $1", result.get().get("result"));
    }
}

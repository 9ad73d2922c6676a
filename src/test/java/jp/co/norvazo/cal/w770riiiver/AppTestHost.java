/*
 * Static helpers shared by the app's Robolectric tests. Watch tests call installWatch, then
 * connect, and end with disconnect, which clears Bluetooth, preference and database singletons
 * that would otherwise carry into the next test's Application. Cloud tests call startCloud, then
 * signIn, and end with stopCloud. stopCloud resets the SDK facade and the SDK's own singletons and
 * clears the Realm data. waitUntil and idleFor advance the main looper so queued work runs while a
 * condition is polled.
 */
package jp.co.norvazo.cal.w770riiiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.obdanex.SdkTestHost;
import com.obdanex.auth.ERAuth;
import com.obdanex.sdk.ersdk.core.log.ERLogManager;
import com.obdanex.user.ERUserManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattServerCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbHelper;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexOpeningActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.cloud.CloudServer;
import standin.keystore.StandInKeyStore;
import standin.watch.W770Watch;

/**
 * The setup the app's tests share: the watch stand-in bonded over Bluetooth, the app's singletons
 * (which outlive a test's Application), and the Obdanex sign-in through the cloud stand-in.
 */
public final class AppTestHost {
    /**
     * Thirty seconds of wall-clock time, shared by waitUntil and by the tests' own runUntil waits.
     */
    public static final long TIMEOUT = 30_000L;

    private AppTestHost() {
    }

    /** Sets the default time zone; returns the one it replaces, for the test's end. */
    public static TimeZone useZone(String id) {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        return before;
    }

    /**
     * Grants Bluetooth, names the phone (unless phoneName is null) and bonds the watch stand-in.
     */
    public static W770Watch installWatch(Application app, String address, String phoneName) {
        // Both permissions are granted before the watch is bonded, so the app's Bluetooth calls
        // pass their permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        if (phoneName != null) {
            app.getSystemService(BluetoothManager.class).getAdapter().setName(phoneName);
        }
        return new W770Watch(app, address).install();
    }

    /** Bluetooth on: the app connects the bonded watch and runs the connection sequence. */
    public static void connect(Application app) {
        W770Watch.switchBluetoothOn(app);
        // Waits until the app has sent the connection-established broadcast, which marks the end
        // of its connection sequence.
        assertTrue("connection sequence", W770Watch.runUntil(
                () -> broadcast(app, "jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED") != null, TIMEOUT));
    }

    /** The first broadcast of the action, or null. */
    public static Intent broadcast(Application app, String action) {
        // Looks through every broadcast sent so far without consuming any, so a broadcast from
        // earlier in the test also counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Closes the app's GATT client and clears the watch singletons. */
    public static void disconnect(Application app) throws Exception {
        // The GATT client is closed while getInstance still returns the live one; only then are
        // the singletons cleared.
        BleGattClientCentral.getInstance(app).closeGattClient(null);
        clearWatchSingletons();
    }

    public static void clearWatchSingletons() throws Exception {
        // These statics keep their values across tests in one sandbox; nulling them stops the next
        // test from reusing objects built for this test's Application.
        clearStatic(BleGattClientCentral.class, "mInstance");
        clearStatic(BleGattServerCentral.class, "mInstance");
        clearStatic(SharedPrefs.class, "mPrefs");
        clearStatic(WatchAppDbHelper.class, "mInstance");
    }

    /** Sets the named static fields to null (false for a boolean). */
    public static void clearStatic(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // Instance fields are skipped, since set(null, ...) only works on a static field.
            if (!Modifier.isStatic(f.getModifiers())) continue;
            // A primitive boolean cannot hold null, so it gets false; every other field gets null.
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** The cloud stand-in on the port that res/raw/erconfiguration names, and a network to it. */
    public static CloudServer startCloud(Application app) throws Exception {
        StandInKeyStore.install();
        CloudServer cloud = SdkTestHost.startCloud();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Gives the active network a capabilities object, so code asking the ConnectivityManager
        // for them gets one.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        return cloud;
    }

    /** Stops the cloud stand-in and signs the app's SDK facade and the SDK out of this process. */
    public static void stopCloud(CloudServer cloud) throws Exception {
        // The cloud server stops first. The resets that follow clear the SDK facade, the auth
        // classes, the user and log managers and then the stored Realm data, so the next
        // startCloud begins signed out.
        cloud.stop();
        resetSdkManager();
        clearStatic(ERAuth.class, "instance", "sdk", "sdkInited", "logoutWait");
        clearStatic(Class.forName("com.obdanex.auth.internal.IdentityUserPool"), "currentUser", "preferenceManager");
        clearStatic(ERUserManager.class, "instance");
        clearStatic(ERLogManager.class, "sInstance");
        SdkTestHost.clearRealm();
    }

    public static void resetSdkManager() throws Exception {
        // ObdanexSDKManager is a Kotlin object, so its fields are set on INSTANCE rather than as
        // statics.
        for (String f : new String[]{"context", "erSdk", "idToken", "accessToken"}) {
            Field field = ObdanexSDKManager.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(ObdanexSDKManager.INSTANCE, null);
        }
    }

    /**
     * Signs in the way a user does: the app opens the login page in the browser, the user sends
     * the form, and the browser hands the custom-scheme answer back to the app. Returns the
     * intent the app then starts, once the SDK facade holds the ID token.
     */
    public static Intent signIn(Application app, CloudServer cloud) throws Exception {
        Robolectric.buildActivity(ObdanexOpeningActivity.class).setup();
        // The first activity the opening screen starts carries the login page address; its query
        // parameters are copied into the form after the email.
        Uri page = nextStarted(app).getData();
        StringBuilder form = new StringBuilder("email=user%40example.jp");
        for (String key : page.getQueryParameterNames()) {
            // Values are URL-encoded while keys are appended as they stand; the email is written
            // already encoded, with "@" as "%40".
            form.append('&').append(key).append('=').append(URLEncoder.encode(page.getQueryParameter(key), "UTF-8"));
        }
        // The login post answers with a redirect whose Location is the custom-scheme address that
        // goes back to the app.
        String answer = post(cloud, "login", form.toString());
        // Opening the screen again with ACTION_VIEW on that address delivers the answer the way a
        // browser would.
        Robolectric.buildActivity(ObdanexOpeningActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(answer))).setup();
        Intent next = nextStarted(app);
        // The Kotlin callback must return Unit; its result is ignored, and the wait below checks
        // for the ID token instead.
        ObdanexSDKManager.INSTANCE.getAWSToken((ok, e) -> kotlin.Unit.INSTANCE);
        waitUntil(() -> ObdanexSDKManager.INSTANCE.getIdToken() != null);
        return next;
    }

    public static Intent nextStarted(Application app) {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep what it took, because getNextStartedActivity
        // removes the intent from the queue and it can be read only once.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Sends a form to the cloud stand-in; returns where it redirects to. */
    public static String post(CloudServer cloud, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        c.disconnect();
        assertNotNull(location);
        return location;
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by millis, running everything that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitUntil(BooleanSupplier done) {
        // The condition is checked before the deadline, so one that already holds returns at once.
        // Each round runs 50 ms of looper time and sleeps 10 ms of real time. With TIMEOUT at 30
        // 000 ms, a condition never met fails after about 30 s of wall clock.
        for (long end = System.currentTimeMillis() + TIMEOUT; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // waitUntil declares no checked exceptions, so an interrupt fails the test
                // instead.
                throw new AssertionError(e);
            }
        }
    }
}

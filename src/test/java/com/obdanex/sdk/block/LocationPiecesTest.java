/*
 * Runs the location trigger and service pieces end to end. setUp logs in, grants the location
 * permissions, enables GPS and records every start and end through the SDK delegate. Each test
 * downloads an applet, sets its user preferences, activates it, and then runs the queued
 * ExecutorCommonService starts by hand, because Robolectric only records them. moveTo feeds GPS
 * fixes to the shadow LocationManager and drains the main looper. The outcome is read from the
 * recorded errors, the spoken text or the posted notification. tearDown also clears static state
 * in GeoFenceServiceReceiver and ExecutorCommonService, which would otherwise leak into the next
 * test.
 */
package com.obdanex.sdk.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obdanex.SdkTestHost;
import com.obdanex.sdk.block.tts.Tts;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.ERSDKDelegate;
import com.obdanex.sdk.ersdk.ReachBlock;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.ExecutorCommonService;
import com.obdanex.sdk.ersdk.util.GeoFenceServiceReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.start.Start;

/**
 * The SDK's location pieces in a downloaded and activated applet, with the phone's position set on
 * Robolectric's LocationManager and served through the Play-services host stand-in (standin.gms).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = Start.HostSpeech.class) // the SDK alone, set up by SdkTestHost; the phone's speech engine
public class LocationPiecesTest {
    private SdkTestHost host;
    private LocationManager locationManager;
    /**
     * A single controller for the whole test, so every start command reaches the same service
     * instance.
     */
    private ServiceController<ExecutorCommonService> commonService;
    /**
     * Increases with each start command, giving each one a distinct start id: 1, 2, and so on.
     */
    private int startId;
    /**
     * One entry per delegate call; a null entry means the start or end carried no error.
     */
    private final List<ERError> started = new ArrayList<>();
    private final List<ERError> ended = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
        host.login("hanako@example.jp");
        // Granted before any activation, so activate completes with no permission left missing and
        // no error.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider is needed for the fixes that moveTo simulates to be reported.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.sdk.setDelegate(new ERSDKDelegate() {
            @Override
            public void didUpdateAppletList(List<ERApplet> appletList, Map<String, ERError> erErrorMap) {
            }

            @Override
            public void startApplet(ERApplet applet, ERError erError) {
                started.add(erError);
            }

            @Override
            public void endApplet(ERApplet applet, ERError erError, ReachBlock continuous, Map<String, Object> piMap) {
                ended.add(erError);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        // the geofence receiver keeps its fences and intent in static fields: a new process starts without them
        for (String name : new String[]{"mGeofencePendingIntent", "mGeofenceList"}) {
            Field field = GeoFenceServiceReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            // The list is reset to a new empty list, not to null, and the pending intent to null.
            field.set(null, name.equals("mGeofenceList") ? new ArrayList<>() : null);
        }
        // Cleared in place, because the static list is shared with the service instance of any
        // later test.
        Field active = ExecutorCommonService.class.getDeclaredField("mActiveList");
        active.setAccessible(true);
        ((List<?>) active.get(null)).clear();
    }

    /** The user adds the applet in the store; the SDK downloads it. */
    private ERApplet download(String appletId) throws Exception {
        String credential = ERPrefs.loginUserDataPreference.get().getCredential();
        assertEquals(200, host.status("POST", "api/store/download_multiple_applets", credential,
                "{\"appletId\": [\"" + appletId + "\"]}"));
        AtomicReference<List<ERApplet>> applets = new AtomicReference<>();
        AtomicReference<ERError> error = new AtomicReference<>();
        host.sdk.getMyApplets(new String[]{"W770"}, (list, e) -> {
            error.set(e);
            applets.set(list);
        });
        // The await throws if getMyApplets reported an error; otherwise the first listed applet is
        // returned.
        return SdkTestHost.await(applets, error).get(0);
    }

    /** Activates as the app's screen does, agreeing to the one-time location terms. */
    private void activate(ERApplet applet) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> done = new AtomicReference<>();
        // Success maps to "" and failure to the error message, so the assertion below shows the
        // message when activation fails.
        applet.activate(activity, (permissions, proxies, e) -> done.set(e == null ? "" : e.getMessage()));
        // Each poll clicks the positive button of any terms dialog that is showing, then stops
        // once the callback has arrived.
        SdkTestHost.await(() -> {
            AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
            if (terms != null && terms.isShowing()) {
                terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return done.get() != null;
        });
        assertEquals("", done.get());
        // Activation queues its foreground service starts, which only run once they are delivered
        // here.
        runStartedServices();
    }

    /** Android runs the SDK's foreground service for each startForegroundService, in one instance. */
    private void runStartedServices() {
        Intent intent;
        // Drains every queued intent. The service is created from the first intent, and later
        // intents reach the same instance through withIntent.
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            if (commonService == null) {
                commonService = Robolectric.buildService(ExecutorCommonService.class, intent).create();
            }
            commonService.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The phone's GPS reports a fresh fix at the place. */
    private void moveTo(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 m and the current time make the fix precise and fresh.
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling delivers the fix to listeners on the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the notification piece showed. */
    private String actionNotificationText() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Only the notification on the "RBCNotificationActionExecutor" channel counts; null
            // means none was posted.
            if ("RBCNotificationActionExecutor".equals(notification.getChannelId())) {
                return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return null;
    }

    @Test
    public void aGeofenceAppletFiresWhenThePhoneEntersTheFence() throws Exception {
        ERApplet applet = download("ap-geofence");
        // The fence is centred at 35.0, 139.0 with a 200 m radius and fires on entering.
        applet.setTriggerBlockUserPref(new JSONObject("{\"prefMap\": [35.0, 139.0], \"radius\": 200.0, \"inOrOut\": \"in\"}"));
        activate(applet);

        moveTo(35.01, 139.0, 0); // about 1.1 km north of the fence
        // The phone is still outside the fence, so no start has been recorded yet.
        assertTrue(started.isEmpty());

        moveTo(35.0005, 139.0, 0); // 56 m from its centre
        // Waiting for the end covers the start too, since a run starts before it ends; exactly one
        // start shows the fence fired once.
        SdkTestHost.await(() -> !ended.isEmpty());
        assertEquals(1, started.size());
        assertNull(started.get(0));
        assertNull(ended.get(0));
    }

    @Test
    public void aGeofenceOnWholeDegreesFiresToo() throws Exception {
        ERApplet applet = download("ap-geofence");
        // The same fence as above, written as whole JSON numbers instead of decimals, must fire
        // just the same.
        applet.setTriggerBlockUserPref(new JSONObject("{\"prefMap\": [35, 139], \"radius\": 200, \"inOrOut\": \"in\"}"));
        activate(applet);

        moveTo(35.0005, 139.0, 0);
        SdkTestHost.await(() -> !ended.isEmpty());
        assertNull(ended.get(0));
    }

    @Test
    public void aTravelDistanceAppletFiresOnceTheDistanceIsTravelled() throws Exception {
        ERApplet applet = download("ap-travel");
        // The applet fires after 500 m travelled; the fixes report a speed of 1.5, under the limit
        // of 30 set here.
        applet.setTriggerBlockUserPref(new JSONObject("{\"distance\": 500, \"upperLimitSpeed\": 30}"));
        activate(applet);

        moveTo(35.0, 139.0, 1.5f); // the start
        moveTo(35.003, 139.0, 1.5f); // 333 m on
        // 333 m is still short of 500, so nothing has started yet.
        assertTrue(started.isEmpty());

        moveTo(35.005, 139.0, 1.5f); // 556 m on
        SdkTestHost.await(() -> !started.isEmpty());
        // A null error on the first start shows that the distance trigger fired cleanly.
        assertNull(started.get(0));
        // the speech piece says the distance from the service proxy and the run ends
        SdkTestHost.await(() -> !ended.isEmpty());
        assertNull(ended.get(0));
        // The text is read from Robolectric's shadow of the engine inside the Tts singleton.
        assertEquals("6.49", ((ShadowTextToSpeech) Shadow.extract(Tts.getInstance().tts)).getLastSpokenText());
    }

    @Test
    public void theWebServicePieceSendsThePhonesLocationToTheServiceProxy() throws Exception {
        ERApplet applet = download("ap-geofence");
        applet.setTriggerBlockUserPref(new JSONObject("{\"prefMap\": [35.0, 139.0], \"radius\": 200.0, \"inOrOut\": \"in\"}"));
        // the place to measure to, from the phone's own location (flag -1) rather than a set one
        applet.setServiceBlockUserPref(new JSONObject("{\"destination\": [35.1, 139.0], \"x-Obdanex__currentLocation\": [-1, 0, 0]}"));
        activate(applet);

        // A fix at the fence centre sets off the trigger at once and gives the service piece its
        // current location.
        moveTo(35.0, 139.0, 0);
        SdkTestHost.await(() -> !ended.isEmpty());
        // 0.1 degree times about 111.2 km per degree gives the 11.12 expected in the notification
        // text.
        assertNull(ended.get(0));
        // the service proxy measured from where the phone is: 0.1 degree of latitude
        assertEquals("Value: 11.12", actionNotificationText());
    }
}

package jp.co.norvazo.cal.w770riiiver.obdanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obdanex.auth.ERAuth;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERBlockMetadata;
import com.obdanex.sdk.ersdk.core.log.ERLogManager;
import com.obdanex.sdk.ersdk.util.Utils;
import com.obdanex.user.ERUserManager;

import io.realm.Realm;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.cloud.CloudServer;
import standin.keystore.StandInKeyStore;

/**
 * The Obdanex screens that the main screen leads to, each opened the way the app opens it, with
 * the cloud stand-in behind the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdanexScreensTest {
    private static final long TIMEOUT = 30_000L;

    private CloudServer cloud;
    private Application app;
    private ActivityController<ObdanexMainActivity> main;

    @Before
    public void setUp() throws Exception {
        StandInKeyStore.install();
        // The port is the one res/raw/erconfiguration names; another test may still hold it a while.
        for (long end = System.currentTimeMillis() + TIMEOUT; cloud == null; Thread.sleep(500)) {
            try {
                cloud = CloudServer.start(CloudServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        // The app's and the SDK's singletons outlive a test's Application.
        for (String f : new String[]{"context", "erSdk", "idToken", "accessToken"}) {
            Field field = ObdanexSDKManager.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(ObdanexSDKManager.INSTANCE, null);
        }
        clearStatic(ERAuth.class, "instance", "sdk", "sdkInited", "logoutWait");
        clearStatic(Class.forName("com.obdanex.auth.internal.IdentityUserPool"), "currentUser", "preferenceManager");
        clearStatic(ERUserManager.class, "instance");
        clearStatic(SharedPrefs.class, "mPrefs");
        clearStatic(BleGattClientCentral.class, "mInstance");
        clearStatic(ERLogManager.class, "sInstance");
        try (Realm realm = Utils.getRealm()) {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();
        }
        WatchAppApplication.applets = null;
        WatchAppApplication.notifyList = null;
        WatchAppApplication.triggerList = null;
        WatchAppApplication.automationList = null;
        WatchAppApplication.list_position_state = null;
        WatchAppApplication.isfirstExecute = true;
    }

    @Test
    public void anAppletAddedInTheStoreShowsOnTheMainScreenOnReturn() throws Exception {
        logIn();
        main.pause();
        main.get().findViewById(R.id.obdanex_add).performClick();
        ActivityController<ObdanexStoreActivity> store = open(ObdanexStoreActivity.class);

        WebView page = store.get().findViewById(R.id.webStore);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        Uri storeUrl = Uri.parse(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("W770", storeUrl.getQueryParameter("deviceIds"));
        // The user adds an applet on the store page, then goes back.
        post("store/add", "token=" + enc(storeUrl.getQueryParameter("erst_token")) + "&appletId=ap-sms");
        store.get().onBackPressed();
        store.pause().stop().destroy();
        main.resume();

        waitUntil(() -> ids(WatchAppApplication.notifyList).contains("ap-sms"));
    }

    @Test
    public void switchingOnANotificationAppletActivatesItAndStoresTheState() throws Exception {
        logIn("ap-mail");
        tap(main.get().findViewById(R.id.obdanex_notification_btn));
        ActivityController<ObdanexTriggerListNotificationActivity> list =
                open(ObdanexTriggerListNotificationActivity.class);

        RecyclerView rows = list.get().findViewById(R.id.mainRecyclerView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        Switch toggle = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_enable_btn);
        toggle.performClick();
        ERApplet mail = ObdanexTriggerUtil.INSTANCE.getApplet("ap-mail");
        waitUntil(mail::isActivated);
        list.pause();

        assertTrue(SharedPrefs.getNotificationState(app).contains("\"ap-mail\""));
    }

    @Test
    public void anSmsAppletIsActivatedOnceTheUserGrantsThePermissionItAskedFor() throws Exception {
        logIn("ap-sms");
        tap(main.get().findViewById(R.id.obdanex_notification_btn));
        ActivityController<ObdanexTriggerListNotificationActivity> list =
                open(ObdanexTriggerListNotificationActivity.class);

        RecyclerView rows = list.get().findViewById(R.id.mainRecyclerView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_enable_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECEIVE_SMS), Arrays.asList(asked.requestedPermissions));
        ERApplet sms = ObdanexTriggerUtil.INSTANCE.getApplet("ap-sms");
        assertTrue(!sms.isActivated());

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        list.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(sms::isActivated);
    }

    @Test
    public void deletingAnAutomationAppletRemovesItFromTheListAndTheStoredOrder() throws Exception {
        logIn("ap-mail", "ap-timezone", "ap-through");
        tap(main.get().findViewById(R.id.obdanex_automation_btn));
        ActivityController<ObdanexTriggerListAutomationActivity> list =
                open(ObdanexTriggerListAutomationActivity.class);
        View gear = list.get().findViewById(R.id.iiidea_setting_icon);
        idleFor(700);
        tap(gear);
        ActivityController<ObdanexTriggerListAutomationSettingActivity> settings =
                open(ObdanexTriggerListAutomationSettingActivity.class);

        RecyclerView rows = settings.get().findViewById(R.id.mainRecyclerView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        String first = WatchAppApplication.iiideaList.get(1).getIiidea().getId();
        String second = WatchAppApplication.iiideaList.get(2).getIiidea().getId();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iiidea_delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> WatchAppApplication.iiideaList.size() == 2);
        settings.pause();

        assertEquals(Arrays.asList(second), ids(WatchAppApplication.automationList));
        assertEquals(Arrays.asList(second), SharedPrefs.getIiideaAutomationOrderList(app));
        assertTrue(first + " is gone from the user's applets", !myAppletIds().contains(first));
    }

    @Test
    public void pieceInfoShowsTheBlocksAndPermissionsOfTheApplet() throws Exception {
        logIn("ap-geofence");
        tap(main.get().findViewById(R.id.obdanex_automation_btn));
        ActivityController<ObdanexTriggerListAutomationActivity> list =
                open(ObdanexTriggerListAutomationActivity.class);
        RecyclerView rows = list.get().findViewById(R.id.mainRecyclerView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<ObdanexIiideaInfoActivity> info = open(ObdanexIiideaInfoActivity.class);
        info.get().findViewById(R.id.piece_info).performClick();
        ActivityController<ObdanexPieceInfoActivity> pieces = open(ObdanexPieceInfoActivity.class);

        ERApplet applet = ObdanexTriggerUtil.INSTANCE.getApplet("ap-geofence");
        Activity screen = pieces.get();
        assertBlock(screen, applet.getTriggerBlockMetadata(), R.id.triggerTitle, R.id.triggerVersion);
        assertBlock(screen, applet.getServiceBlockMetadata(), R.id.serviceTitle, R.id.serviceVersion);
        assertBlock(screen, applet.getActionBlockMetadata(), R.id.actionTitle, R.id.actionVersion);
        assertEquals(app.getString(R.string.piece_perm_header) + "\n" + app.getString(R.string.piece_perm_location),
                text(screen, R.id.iiideaPermission));
    }

    private static void assertBlock(Activity screen, ERBlockMetadata block, int title, int version) {
        assertEquals(block.getTitle().get(), text(screen, title));
        assertEquals(block.getVersion(), text(screen, version));
    }

    /**
     * Signs in the way a user does: the app opens the login page in the browser, the user sends
     * the form, and the browser hands the custom-scheme answer back to the app. The user's store
     * then holds the given applets, and the main screen has loaded them.
     */
    private void logIn(String... appletIds) throws Exception {
        Robolectric.buildActivity(ObdanexOpeningActivity.class).setup();
        Uri page = nextStarted().getData();
        StringBuilder form = new StringBuilder("email=user%40example.jp");
        for (String key : page.getQueryParameterNames()) {
            form.append('&').append(key).append('=').append(enc(page.getQueryParameter(key)));
        }
        String answer = post("login", form.toString());
        Robolectric.buildActivity(ObdanexOpeningActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(answer))).setup();
        Intent mainIntent = nextStarted();
        assertEquals(ObdanexMainActivity.class.getName(), mainIntent.getComponent().getClassName());

        ObdanexSDKManager.INSTANCE.getAWSToken((ok, e) -> kotlin.Unit.INSTANCE);
        waitUntil(() -> ObdanexSDKManager.INSTANCE.getIdToken() != null);
        for (String id : appletIds) {
            post("store/add", "token=" + enc(ObdanexSDKManager.INSTANCE.getIdToken()) + "&appletId=" + id);
        }
        main = Robolectric.buildActivity(ObdanexMainActivity.class, mainIntent).setup();
        waitUntil(() -> ids(WatchAppApplication.applets).containsAll(Arrays.asList(appletIds))
                && WatchAppApplication.automationList != null);
        idleFor(1500);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idleFor(100);
        return controller;
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private List<String> myAppletIds() {
        List<String> ids = new ArrayList<>();
        ObdanexSDKManager.INSTANCE.getMyApplets((applets, e) -> {
            ids.addAll(ids(applets));
            ids.add("<done>");
            return kotlin.Unit.INSTANCE;
        });
        waitUntil(() -> ids.contains("<done>"));
        return ids;
    }

    private static List<String> ids(List<? extends ERApplet> applets) {
        List<String> ids = new ArrayList<>();
        if (applets != null) for (ERApplet a : applets) ids.add(a.getId());
        return ids;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Sends a form to the cloud stand-in; returns where it redirects to. */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection();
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

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + TIMEOUT; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void clearStatic(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            if (!Modifier.isStatic(f.getModifiers())) continue;
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }
}

/*
 * Walks the SDK-backed screens that the main screen opens. logIn signs in through AppTestHost
 * against the CloudServer started in setUp, adds applets to the user's store with form posts, and
 * starts ObdanexMainActivity. Each test then taps a control, takes the next activity start with
 * open() and builds that screen from its intent, so screens chain in the order the app starts
 * them. Results are checked on WatchAppApplication's static lists, SharedPrefs and the SDK's own
 * state, polled with waitUntil. tearDown stops the cloud and resets those statics.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.co.norvazo.cal.w770riiiver.AppTestHost.clearStatic;
import static jp.co.norvazo.cal.w770riiiver.AppTestHost.idleFor;
import static jp.co.norvazo.cal.w770riiiver.AppTestHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERBlockMetadata;


import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.cloud.CloudServer;

/**
 * The Obdanex screens that the main screen leads to, each opened the way the app opens it, with
 * the cloud stand-in behind the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdanexScreensTest {
    /**
     * Started in setUp and stopped in tearDown; both the SDK and post() talk to it.
     */
    private CloudServer cloud;
    private Application app;
    /**
     * Main screen controller set by logIn; tests pause and resume it to follow the lifecycle the
     * app goes through.
     */
    private ActivityController<ObdanexMainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = AppTestHost.startCloud(app);
    }

    @After
    public void tearDown() throws Exception {
        // The app's and the SDK's singletons outlive a test's Application.
        AppTestHost.stopCloud(cloud);
        // Reset so the next test's SharedPrefs and BLE client are built for its own Application.
        clearStatic(SharedPrefs.class, "mPrefs");
        clearStatic(BleGattClientCentral.class, "mInstance");
        // The lists are nulled so that logIn's wait for them to load can't pass on a previous
        // test's data.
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
        // Paused before the add click, as it would be with the store screen covering it, so the
        // resume below is a real return.
        main.pause();
        main.get().findViewById(R.id.obdanex_add).performClick();
        ActivityController<ObdanexStoreActivity> store = open(ObdanexStoreActivity.class);

        WebView page = store.get().findViewById(R.id.webStore);
        // The store page is loaded as data with a base URL, and that URL's query carries the
        // device id and the user's token.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        Uri storeUrl = Uri.parse(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("W770", storeUrl.getQueryParameter("deviceIds"));
        // The user adds an applet on the store page, then goes back.
        post("store/add", "token=" + enc(storeUrl.getQueryParameter("erst_token")) + "&appletId=ap-sms");
        // Back first, then the full pause, stop and destroy, so the store is gone before main
        // resumes.
        store.get().onBackPressed();
        store.pause().stop().destroy();
        main.resume();

        // The new applet appears in notifyList only if returning to main reloaded the user's
        // applets.
        waitUntil(() -> ids(WatchAppApplication.notifyList).contains("ap-sms"));
    }

    @Test
    public void theButtonAndCrownTilesSayNotSelectedWithoutAnApplet() throws Exception {
        logIn();

        // Both tiles are checked: the button trigger and the crown trigger.
        for (int id : new int[]{R.id.obdanex_trigger_button_iiidea_title, R.id.obdanex_trigger_crown_iiidea_title}) {
            TextView title = main.get().findViewById(id);
            // isShown needs the view and all its parents to be visible.
            assertTrue(title.isShown());
            assertEquals(app.getString(R.string.obdanex_lbl_not_selected), title.getText().toString());
        }
    }

    @Test
    public void switchingOnANotificationAppletActivatesItAndStoresTheState() throws Exception {
        logIn("ap-mail");
        tap(main.get().findViewById(R.id.obdanex_notification_btn));
        ActivityController<ObdanexTriggerListNotificationActivity> list =
                open(ObdanexTriggerListNotificationActivity.class);

        RecyclerView rows = list.get().findViewById(R.id.mainRecyclerView);
        // Rows bind after layout, so the wait is for position 1, where the single applet's row is
        // read.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        Switch toggle = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_enable_btn);
        toggle.performClick();
        ERApplet mail = ObdanexTriggerUtil.INSTANCE.getApplet("ap-mail");
        // Activation completes later, so the test waits on the applet's own flag.
        waitUntil(mail::isActivated);
        // The state checked below is expected to be stored when the list pauses.
        list.pause();

        // The stored state is JSON text; the quoted id shows ap-mail is in it.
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
        // Enabling this applet asks for RECEIVE_SMS instead of activating it at once.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_enable_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECEIVE_SMS), Arrays.asList(asked.requestedPermissions));
        ERApplet sms = ObdanexTriggerUtil.INSTANCE.getApplet("ap-sms");
        // Still inactive while the permission is only requested.
        assertTrue(!sms.isActivated());

        // Granted first, then the result is delivered, as the system would do, so a check of the
        // permission itself also passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        list.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(sms::isActivated);
    }

    @Test
    public void deletingAnAutomationAppletRemovesItFromTheListAndTheStoredOrder() throws Exception {
        // Three applets; the ones read at iiideaList positions 1 and 2 come from this store.
        logIn("ap-mail", "ap-timezone", "ap-through");
        tap(main.get().findViewById(R.id.obdanex_automation_btn));
        ActivityController<ObdanexTriggerListAutomationActivity> list =
                open(ObdanexTriggerListAutomationActivity.class);
        View gear = list.get().findViewById(R.id.iiidea_setting_icon);
        // 700 ms of idle time pass before the gear is tapped with touch events.
        idleFor(700);
        tap(gear);
        ActivityController<ObdanexTriggerListAutomationSettingActivity> settings =
                open(ObdanexTriggerListAutomationSettingActivity.class);

        RecyclerView rows = settings.get().findViewById(R.id.mainRecyclerView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        // Both ids are read before deleting, since deleting position 1 shifts the list and only
        // the second is expected to remain.
        String first = WatchAppApplication.iiideaList.get(1).getIiidea().getId();
        String second = WatchAppApplication.iiideaList.get(2).getIiidea().getId();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iiidea_delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A size of 2 shows the removal reached iiideaList.
        waitUntil(() -> WatchAppApplication.iiideaList.size() == 2);
        // Pausing the settings screen is expected to save the new order checked below.
        settings.pause();

        // Both the in-memory automation list and the stored order now hold only the second id.
        assertEquals(Arrays.asList(second), ids(WatchAppApplication.automationList));
        assertEquals(Arrays.asList(second), SharedPrefs.getIiideaAutomationOrderList(app));
        // myAppletIds asks the SDK, so this checks that the applet left the user's store and not
        // only the local lists.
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
        // Expected text is the header and the one permission line, joined by a newline.
        assertEquals(app.getString(R.string.piece_perm_header) + "\n" + app.getString(R.string.piece_perm_location),
                text(screen, R.id.iiideaPermission));
    }

    private static void assertBlock(Activity screen, ERBlockMetadata block, int title, int version) {
        // getTitle() returns a wrapper; get() gives the text the screen must show.
        assertEquals(block.getTitle().get(), text(screen, title));
        assertEquals(block.getVersion(), text(screen, version));
    }

    /**
     * Signs in the way a user does (AppTestHost.signIn). The user's store then holds the given
     * applets, and the main screen has loaded them.
     */
    private void logIn(String... appletIds) throws Exception {
        // signIn returns the intent the app starts after login, which must target the main screen.
        Intent mainIntent = AppTestHost.signIn(app, cloud);
        assertEquals(ObdanexMainActivity.class.getName(), mainIntent.getComponent().getClassName());
        for (String id : appletIds) {
            // Applets are added with the signed-in user's id token, URL-encoded as a form field.
            post("store/add", "token=" + enc(ObdanexSDKManager.INSTANCE.getIdToken()) + "&appletId=" + id);
        }
        main = Robolectric.buildActivity(ObdanexMainActivity.class, mainIntent).setup();
        // ids() gives an empty list while applets is null, so this polls without failing until the
        // list loads; automationList must also be set.
        waitUntil(() -> ids(WatchAppApplication.applets).containsAll(Arrays.asList(appletIds))
                && WatchAppApplication.automationList != null);
        // A further 1500 ms of idle time lets work started after loading finish before tests tap.
        idleFor(1500);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // Takes the next activity start the app recorded, so each open() must follow the action
        // that starts that screen.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent, so any extras it put there arrive.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // 100 ms of idle time for work posted during setup.
        idleFor(100);
        return controller;
    }

    private Intent nextStarted() {
        return AppTestHost.nextStarted(app);
    }

    private List<String> myAppletIds() {
        List<String> ids = new ArrayList<>();
        // getMyApplets answers through a callback. Ids are collected there, and <done> is appended
        // after them even when there are none, which is what the wait below looks for.
        ObdanexSDKManager.INSTANCE.getMyApplets((applets, e) -> {
            ids.addAll(ids(applets));
            ids.add("<done>");
            // The callback is a Kotlin function type, so it must return Unit.
            return kotlin.Unit.INSTANCE;
        });
        waitUntil(() -> ids.contains("<done>"));
        // The list still holds <done>; callers only test it for ids.
        return ids;
    }

    private static List<String> ids(List<? extends ERApplet> applets) {
        List<String> ids = new ArrayList<>();
        // A null list gives an empty result, so callers can poll before the lists load.
        if (applets != null) for (ERApplet a : applets) ids.add(a.getId());
        return ids;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // Down and up share one down time, with the up 50 ms later, at (1,1) inside the view, so
        // the press goes through dispatchTouchEvent rather than performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private void post(String path, String form) throws Exception {
        AppTestHost.post(cloud, path, form);
    }

    private static String enc(String s) throws Exception {
        // Encodes form values so characters such as + or & in a token don't split or change the
        // form.
        return URLEncoder.encode(s, "UTF-8");
    }
}

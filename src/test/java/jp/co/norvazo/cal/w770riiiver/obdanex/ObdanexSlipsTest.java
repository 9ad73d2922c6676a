/*
 * Robolectric tests drive the Obdanex screens and ObdanexSDKManager against app-wide static state:
 * WatchAppApplication.IDedFilterList and notifyList, the BleGattClientCentral and SharedPrefs
 * singletons, and a CloudServer that only tests calling signIn start. Each test opens a screen or
 * calls the SDK facade, lets work settle with idleFor or waitUntil, then checks what landed in
 * SharedPrefs, which URI was launched, or which broadcasts went out. tearDown resets every piece
 * of that shared state after each test, so one test's leftovers cannot reach the next.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static jp.co.norvazo.cal.w770riiiver.AppTestHost.clearStatic;
import static jp.co.norvazo.cal.w770riiiver.AppTestHost.idleFor;
import static jp.co.norvazo.cal.w770riiiver.AppTestHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.content.Intent;
import android.net.Uri;

import com.obdanex.sdk.ersdk.ERApplet;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.obdanex.ided.AppNotifyModel;
import jp.co.norvazo.cal.w770riiiver.obdanex.ided.ObdanexIDedAppNotifyListActivity;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.cloud.CloudServer;

/** Obdanex screens and the SDK facade, as the app runs them, with the cloud stand-in where signed in. */
@RunWith(RobolectricTestRunner.class)
public class ObdanexSlipsTest {
    /**
     * Robolectric's application for this test; SharedPrefs reads and the broadcast record both go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless signIn ran, and tearDown uses that null to skip stopping a server that was
     * never started.
     */
    private CloudServer cloud;

    @After
    public void tearDown() throws Exception {
        // Fresh lists are assigned rather than the old ones cleared, so a list a test handed in,
        // such as the applets in the trigger test, is never emptied behind its back.
        WatchAppApplication.IDedFilterList = new ArrayList<>();
        WatchAppApplication.notifyList = new ArrayList<>();
        // The BLE client and the prefs are cached in these static fields; resetting them keeps the
        // next test from reusing instances built on this test's Application.
        clearStatic(BleGattClientCentral.class, "mInstance");
        clearStatic(SharedPrefs.class, "mPrefs");
        if (cloud == null) return;
        AppTestHost.stopCloud(cloud);
    }

    @Test
    public void anAppletWithNothingToListKeepsItsOwnEmptyFilter() {
        // Another applet's visit left its checked app in the shared list.
        AppNotifyModel chat = new AppNotifyModel();
        chat.bundleId = "com.example.chat";
        chat.isChecked = true;
        // The shared list is seeded before the screen opens, so the screen starts with a checked
        // app that belongs to some other applet.
        WatchAppApplication.IDedFilterList = new ArrayList<>(Arrays.asList(chat));

        // The "id" extra selects the applet whose filter the screen edits; setup() takes the
        // activity through create, start and resume.
        ActivityController<ObdanexIDedAppNotifyListActivity> screen = Robolectric.buildActivity(
                ObdanexIDedAppNotifyListActivity.class, new Intent().putExtra("id", "ap-ided2")).setup();
        // Gives the screen 3000 ms of main-looper time to finish loading its list, which has
        // nothing to show for this applet.
        idleFor(3000);
        // Pausing is the point where the screen is expected to save its filter; the check then
        // reads the store under ap-ided2 and requires the other applet's bundle id to be absent.
        screen.pause();

        assertFalse(SharedPrefs.getIDedAppNotifyFilterList(app, "ap-ided2").contains("com.example.chat"));
    }

    @Test
    public void pieceLoginOpensTheConfiguredBlockServer() throws Exception {
        signIn();
        Activity info = Robolectric.buildActivity(Activity.class).setup().get();
        // The completion ignores its result; the test checks only the Intent the call starts.
        ObdanexSDKManager.INSTANCE.showAuthenticationSession(info, "b-note", (ok, e) -> kotlin.Unit.INSTANCE);

        // The data of the next started activity is the login page the browser would open.
        Uri page = AppTestHost.nextStarted(app).getData();
        Uri server = Uri.parse(cloud.baseUrl());
        // Only the authority (host and port) is compared with the server's base URL; the path must
        // be /service_oauth/, blockId must carry the block id passed in, and token must be the
        // access token with "Bearer " in front.
        assertEquals(server.getAuthority(), page.getAuthority());
        assertEquals("/service_oauth/", page.getPath());
        assertEquals("b-note", page.getQueryParameter("blockId"));
        assertEquals("Bearer " + ObdanexSDKManager.INSTANCE.getAccessToken(), page.getQueryParameter("token"));
    }

    @Test
    public void anAppAlertWithNoChosenAppsLeavesTheNextAppAlertToFire() throws Exception {
        signIn();
        String token = ObdanexSDKManager.INSTANCE.getIdToken();
        // Creates one of the user's own applets straight over HTTP with the id token; the JSON
        // reply's "id" is the new applet's id.
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + "api/createownapplets").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"trigger\":\"t-ided-app2\",\"service\":\"s-through\",\"action\":\"a-ring\"}".getBytes(StandardCharsets.UTF_8));
        }
        String own = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("id");
        // Both the store applet and the user's own applet are added, so getMyApplets must return
        // exactly two.
        for (String id : new String[]{"ap-ided2", own}) {
            AppTestHost.post(cloud, "store/add", "token=" + URLEncoder.encode(token, "UTF-8") + "&appletId=" + id);
        }
        List<ERApplet> applets = new ArrayList<>();
        ObdanexSDKManager.INSTANCE.getMyApplets((list, e) -> {
            applets.addAll(list);
            return kotlin.Unit.INSTANCE;
        });
        // Blocks until the callback has delivered both; their order in this list decides which one
        // counts as the second.
        waitUntil(() -> applets.size() == 2);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        for (ERApplet applet : applets) {
            // Each activation is awaited before the next starts, so both applets are activated
            // when the trigger runs.
            ObdanexSDKManager.INSTANCE.activate(screen, applet, (ok, e) -> kotlin.Unit.INSTANCE);
            waitUntil(applet::isActivated);
        }
        // Only the second applet has an app chosen in its filter.
        String chosen = applets.get(1).getId();
        // The stored JSON maps the second applet's id to the chosen bundle id; the first applet
        // has no filter stored at all.
        SharedPrefs.storeIDedAppNotifyFilterList(app, chosen, "{\"" + chosen + "\":\"com.example.chat\"}");
        // notifyList is the set of applets the trigger utility walks when it fires.
        WatchAppApplication.notifyList = applets;

        ObdanexTriggerUtil.INSTANCE.executeIDedAppTrigger2(app, "com.example.chat");

        List<String> fired = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts are matched by the end of their action; the "identifier" extra holds the
            // applet id, so the list ends up in broadcast order.
            if (intent.getAction().endsWith("W770IDedAppNotifyTriggerExecutor2")) fired.add(intent.getStringExtra("identifier"));
        }
        assertEquals(Arrays.asList(chosen), fired);
    }

    /** The phone's contacts: two people with phone numbers. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and sort order and returns the same two rows, ids
            // 3 and 7, for every query.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            people.addRow(new Object[]{"3", "Aiko"});
            people.addRow(new Object[]{"7", "Ben"});
            return people;
        }
        /**
         * Read-only provider: writes are ignored and report nothing changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void grantingSmsAfterTheContactsLoadedStoresEachChosenContactOnce() {
        // Registered under ContactsContract.AUTHORITY, so every contacts query the screen makes is
        // answered by Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Only the contacts permission is held at setup, so the list loads while the SMS
        // permission is still missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ObdanexNotificationDetailSmsActivity> screen =
                Robolectric.buildActivity(ObdanexNotificationDetailSmsActivity.class, new Intent().putExtra("id", "ap-sms")).setup();

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Delivers the permission result directly with request code 101, as the system would after
        // the prompt, once the contacts have already loaded.
        screen.get().onRequestPermissionsResult(101, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        screen.pause();

        // Each id is followed by a comma; a second load after the grant would show up as
        // "3,7,3,7,".
        assertEquals("3,7,", SharedPrefs.getNotificationSmsFilter(app));
    }

    /** Signs in the way a user does: login page in the browser, answer handed back to the app. */
    private void signIn() throws Exception {
        cloud = AppTestHost.startCloud(app);
        AppTestHost.signIn(app, cloud);
    }
}

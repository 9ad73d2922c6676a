/*
 * Checks that phone events reach the user's activated applets: an incoming call, an SMS, an app
 * notification, and a Gmail notification filtered by contact. setUp signs in to the cloud served
 * by SdkTestHost, adds four applets, starts the app's SDK manager, activates each applet and puts
 * the list in WatchAppApplication.notifyList, where the receivers and the listener look for it.
 * Each test then feeds an event through the app's own entry point and waits until fired finds the
 * applet id in a broadcast to the matching trigger executor. tearDown stops the host and clears
 * the static state these paths leave behind, including the Gmail filter screen's static instance.
 */
package jp.co.norvazo.cal.w770riiiver.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.obdanex.SdkTestHost;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.sdk.ersdk.ERApplet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexNotificationDetailGMailActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.service.WatchAppNotificationListenerService;
import jp.co.norvazo.cal.w770riiiver.util.GmailNotification;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiResult;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiUtil;
import standin.google.ShadowAndroidHttp;
import standin.google.ShadowGoogleAuthUtil;

/**
 * A call, an SMS, an app notification and a Gmail notification on the phone fire the user's activated applet with the
 * matching trigger, through the app's receivers and notification listener (signed in to the cloud
 * stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingJobsTest {
    /**
     * A trigger executor is told to run through a broadcast whose action is this prefix plus the
     * executor's name, and fired matches on that full action.
     */
    private static final String ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.";

    private SdkTestHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
        // The call, SMS and contacts paths check these permissions at run time, so they are
        // granted before any event is sent.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
        ERAuthToken token = host.login("user@example.jp");
        // The user adds the applets in the store.
        WebApiResult added = WebApiUtil.sendAppletPostData(host.cloud.baseUrl() + "api/store/download_multiple_applets",
                "{\"appletId\": [\"ap-call\", \"ap-sms\", \"ap-app\", \"ap-gmail\"]}", token.getIdToken());
        assertEquals(200, added.statusCode);

        // The app's own start of the SDK, with the W770 block executors.
        ObdanexSDKManager.INSTANCE.initialize(host.app, ok -> Unit.INSTANCE);
        AtomicReference<List<ERApplet>> applets = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // The callback runs on another thread, so the list is copied into an AtomicReference and
        // await returns it or fails with the reported error.
        ObdanexSDKManager.INSTANCE.getMyApplets((list, e) -> {
            error.set(e);
            applets.set(list == null ? null : new ArrayList<ERApplet>(list));
            return Unit.INSTANCE;
        });
        List<ERApplet> list = new ArrayList<>(SdkTestHost.await(applets, error));
        assertEquals(4, list.size());
        for (ERApplet applet : list) {
            if (applet.getId().equals("ap-app")) {
                // Only the app-notification applet gets a preference, naming the one app whose
                // notifications may fire it.
                applet.setTriggerBlockUserPref(new JSONObject().put("appId", "LINE"));
            }
            AtomicReference<String> activated = new AtomicReference<>();
            // The activation callback stores an empty string on success or the error message, so a
            // failure shows up in the assertion with the applet id.
            applet.activate(host.app, (permissions, proxies, e) -> activated.set(e == null ? "" : e.getMessage()));
            SdkTestHost.await(() -> activated.get() != null);
            assertEquals(applet.getId(), "", activated.get());
        }
        // The receivers and the listener read the activated applets from this static, so it must
        // be set after every applet is active.
        WatchAppApplication.notifyList = list;
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        AppTestHost.resetSdkManager();
        WatchAppApplication.notifyList = null;
        AppTestHost.clearWatchSingletons();
        AppTestHost.clearStatic(ObdanexNotificationDetailGMailActivity.class, "notificationGmailActivity");
    }

    /** The applet ids the trigger executor was told to run. */
    private List<String> fired(String executor) {
        List<String> ids = new ArrayList<>();
        // Reads every broadcast the shadow application has recorded, in the order sent, so a
        // repeated fire shows up as a repeated id.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ((ACTION + executor).equals(intent.getAction())) {
                ids.add(intent.getStringExtra("identifier"));
            }
        }
        return ids;
    }

    @Test
    public void incomingCallFiresCallAppletOncePerRinging() {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0312345678");
        host.app.sendBroadcast(ringing);
        // The same RINGING intent is sent twice, standing for two broadcasts about one incoming
        // call.
        host.app.sendBroadcast(ringing);
        SdkTestHost.await(() -> !fired("W770IncomingCallTriggerExecutor").isEmpty());

        // The second RINGING broadcast of the same call is held back.
        assertEquals(Arrays.asList("ap-call"), fired("W770IncomingCallTriggerExecutor"));
    }

    @Test
    public void smsFiresSmsApplet() {
        // SMS-DELIVER from 0312345678, 7-bit text "hi"
        byte[] pdu = {0x00, 0x04, 0x0A, (byte) 0x81, 0x30, 0x21, 0x43, 0x65, (byte) 0x87, 0x00, 0x00,
                0x62, 0x21, 0x51, 0x20, 0x00, 0x00, 0x00, 0x02, (byte) 0xE8, 0x34};
        host.app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // The SMS receiver decodes the PDU in 3GPP format, fires the SMS applet, and sets the
        // application's SMS-received flag checked below.
        SdkTestHost.await(() -> !fired("W770ReceiveSMSTriggerExecutor").isEmpty());

        assertEquals(Arrays.asList("ap-sms"), fired("W770ReceiveSMSTriggerExecutor"));
        assertTrue(WatchAppApplication.getApp().getSmsReceived());
    }

    @Test
    public void appNotificationFiresOnlyTheAppletSetForThatApp() throws Exception {
        WatchAppNotificationListenerService listener = Robolectric.buildService(WatchAppNotificationListenerService.class).create().get();
        Notification notification = new Notification.Builder(host.app, WatchAppApplication.MY_CHANNEL_ID)
                .setContentTitle("Ann").setContentText("See you at 7").build();
        // Viber first: the applet is set for LINE.
        listener.onNotificationPosted(new StatusBarNotification("com.viber.voip", "com.viber.voip", 1, null,
                10123, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        listener.onNotificationPosted(new StatusBarNotification("jp.naver.line.android", "jp.naver.line.android", 2, null,
                10124, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        // The second notification comes from the app named in the applet's preference, so the wait
        // ends once its fire is recorded.
        SdkTestHost.await(() -> !fired("W770AppNotifyTriggerExecutor").isEmpty());
        // Both notifications were handled in order on the listener's thread.
        AtomicReference<Boolean> drained = new AtomicReference<>();
        // The handler runs its tasks in order, so when this marker runs both notifications have
        // been handled and no late fire can follow the assertion.
        WatchAppApplication.notificationHandler.post(() -> drained.set(true));
        SdkTestHost.await(() -> drained.get() != null);

        assertEquals(Arrays.asList("ap-app"), fired("W770AppNotifyTriggerExecutor"));
    }

    /** The phone's contacts: Bob, with one e-mail address. */
    public static class MailContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS});
            rows.addRow(new Object[]{"7", "Bob", "bob@example.org"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    @Config(shadows = {ShadowGoogleAuthUtil.class, ShadowAndroidHttp.class})
    public void filteredGmailFiresOnlyForMailFromTheChosenSender() {
        // Online, with a Google account that has Gmail (sign-in and the Gmail API from the cloud stand-in).
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as having internet so the Gmail check goes ahead instead of
        // stopping for being offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        ShadowGoogleAuthUtil.google = host.cloud.gmail();
        ShadowAndroidHttp.gmailHost = host.cloud.baseUrl();
        BleGattClientCentral.getInstance(host.app); // the watch link, made on the main thread as it is while the watch is connected
        Account account = new Account("ann@gmail.com", "com.google");
        shadowOf(AccountManager.get(host.app)).addAccount(account);
        // The account must have the mail feature to count as a Gmail account for the check.
        shadowOf(AccountManager.get(host.app)).setFeatures(account, new String[]{"service_mail"});
        // Gmail notifications on, filtered to the contact Bob.
        Robolectric.setupContentProvider(MailContacts.class, ContactsContract.AUTHORITY);
        SharedPrefs.storeNotificationGmail(host.app, true);
        SharedPrefs.storeNotificationFilterEnableGmail(host.app, true);
        // The filter list holds contact id 7, the id the provider above returns, so only mail from
        // that contact's address may fire the applet.
        SharedPrefs.storeNotificationGmailFilter(host.app, "7,");
        // Sets each account's check time before any mail is delivered, so both messages below
        // count as new.
        GmailNotification.updateAllGmailNotificationCheckTime();
        Notification notification = new Notification.Builder(host.app, WatchAppApplication.MY_CHANNEL_ID)
                .setCategory(Notification.CATEGORY_EMAIL).build();

        String offer = host.cloud.gmail().deliver("ann@gmail.com", "Dave <dave@example.org>", "Offer");
        GmailNotification.actionGmailAfterVersionWithFiltering(host.app, notification);
        // The app has looked at Dave's mail once it keeps its id as seen.
        SdkTestHost.await(() -> {
            Set<String> seen = SharedPrefs.getGmailNotificationCheckIds(host.app, "pref_key_gmail_notification_check_ids_ann@gmail.com");
            return seen != null && seen.contains(offer);
        });
        host.cloud.gmail().deliver("ann@gmail.com", "Bob <bob@example.org>", "Report");
        GmailNotification.actionGmailAfterVersionWithFiltering(host.app, notification);
        SdkTestHost.await(() -> !fired("W770ReceiveGmailTriggerExecutor").isEmpty());

        // Exactly one fire is expected, from the mail whose sender matches the filtered contact.
        assertEquals(Arrays.asList("ap-gmail"), fired("W770ReceiveGmailTriggerExecutor"));
    }

    @Test
    public void filteredGmailWithNoGoogleAccountTurnsTheFilterScreensFilterOff() throws Exception {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        Robolectric.setupContentProvider(MailContacts.class, ContactsContract.AUTHORITY);
        SharedPrefs.storeNotificationGmail(host.app, true);
        SharedPrefs.storeNotificationFilterEnableGmail(host.app, true);
        SharedPrefs.storeNotificationGmailFilter(host.app, "7,");
        // The user has the filter screen open; the phone holds no Google account.
        Robolectric.buildActivity(ObdanexNotificationDetailGMailActivity.class).setup();
        SharedPrefs.storeNotificationFilterEnableGmail(host.app, true);

        GmailNotification.actionGmailAfterVersionWithFiltering(host.app, new Notification.Builder(host.app, WatchAppApplication.MY_CHANNEL_ID)
                .setCategory(Notification.CATEGORY_EMAIL).build());

        // With the screen's instance present and no Google account on the phone, the check turns
        // the Gmail filter off. The test waits for that.
        SdkTestHost.await(() -> !SharedPrefs.getNotificationFilterEnableGmail(host.app));

        // With the screen not opened since the app started, the notification is checked without it:
        // the filter stays as it is, for the screen to settle when it opens.
        AppTestHost.clearStatic(ObdanexNotificationDetailGMailActivity.class, "notificationGmailActivity");
        SharedPrefs.storeNotificationFilterEnableGmail(host.app, true);
        GmailNotification.actionGmailAfterVersionWithFiltering(host.app, new Notification.Builder(host.app, WatchAppApplication.MY_CHANNEL_ID)
                .setCategory(Notification.CATEGORY_EMAIL).build());
        // Idling the main looper runs anything the check posted there, so the flag is read only
        // after that work is done.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPrefs.getNotificationFilterEnableGmail(host.app));
    }
}

package jp.co.norvazo.cal.w770riiiver.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.obdanex.SdkTestHost;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.sdk.ersdk.ERApplet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.service.WatchAppNotificationListenerService;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiResult;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiUtil;

/**
 * A call, an SMS and an app notification on the phone fire the user's activated applet with the
 * matching trigger, through the app's receivers and notification listener (signed in to the cloud
 * stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingJobsTest {
    private static final String ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.";

    private SdkTestHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
        ERAuthToken token = host.login("user@example.jp");
        // The user adds the applets in the store.
        WebApiResult added = WebApiUtil.sendAppletPostData(host.cloud.baseUrl() + "api/store/download_multiple_applets",
                "{\"appletId\": [\"ap-call\", \"ap-sms\", \"ap-app\"]}", token.getIdToken());
        assertEquals(200, added.statusCode);

        // The app's own start of the SDK, with the W770 block executors.
        ObdanexSDKManager.INSTANCE.initialize(host.app, ok -> Unit.INSTANCE);
        AtomicReference<List<ERApplet>> applets = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        ObdanexSDKManager.INSTANCE.getMyApplets((list, e) -> {
            error.set(e);
            applets.set(list == null ? null : new ArrayList<ERApplet>(list));
            return Unit.INSTANCE;
        });
        List<ERApplet> list = new ArrayList<>(SdkTestHost.await(applets, error));
        assertEquals(3, list.size());
        for (ERApplet applet : list) {
            if (applet.getId().equals("ap-app")) {
                applet.setTriggerBlockUserPref(new JSONObject().put("appId", "LINE"));
            }
            AtomicReference<String> activated = new AtomicReference<>();
            applet.activate(host.app, (permissions, proxies, e) -> activated.set(e == null ? "" : e.getMessage()));
            SdkTestHost.await(() -> activated.get() != null);
            assertEquals(applet.getId(), "", activated.get());
        }
        WatchAppApplication.notifyList = list;
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        AppTestHost.resetSdkManager();
        WatchAppApplication.notifyList = null;
        AppTestHost.clearWatchSingletons();
    }

    /** The applet ids the trigger executor was told to run. */
    private List<String> fired(String executor) {
        List<String> ids = new ArrayList<>();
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
        SdkTestHost.await(() -> !fired("W770AppNotifyTriggerExecutor").isEmpty());
        // Both notifications were handled in order on the listener's thread.
        AtomicReference<Boolean> drained = new AtomicReference<>();
        WatchAppApplication.notificationHandler.post(() -> drained.set(true));
        SdkTestHost.await(() -> drained.get() != null);

        assertEquals(Arrays.asList("ap-app"), fired("W770AppNotifyTriggerExecutor"));
    }
}

/*
 * Receives each notification the system posts and turns it into watch triggers. If the application
 * has not been created yet, it only broadcasts APP_NEED_BOOT_MSG and drops the notification.
 * Otherwise it starts auto-connect or scan, then queues the work on
 * WatchAppApplication.notificationHandler. There the title and text extras are read, an action is
 * chosen by posting package (or, for other packages, by category and the default mail app), and
 * ObdanexTriggerUtil is called, gated by SharedPrefs switches and, for some apps, by friend or
 * contact filters. Every notification then also passes through the two IDed app triggers and
 * IDedAppNotifyManager, whatever branch ran. onCreate puts the service in the foreground and
 * onDestroy takes it out.
 */
package jp.co.norvazo.cal.w770riiiver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.NotificationCallInfo;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil;
import jp.co.norvazo.cal.w770riiiver.obdanex.ided.IDedAppNotifyManager;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.GmailNotification;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.ShareDataAccess;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

/**
 * Listens for posted notifications and, by source package and notification category, fires the
 * matching Obdanex trigger for each enabled app. It also runs as a foreground service so it keeps
 * running while it listens.
 */
public class WatchAppNotificationListenerService extends NotificationListenerService {
    /**
     * Action of the broadcast sent from onNotificationPosted when WatchAppApplication.isCreated()
     * is false; in that case the notification itself is not processed or kept.
     */
    private static final String APP_NEED_BOOT_MSG = "jp.citizen.w770riiiver.action.ACTION_APP_IS_NEED_BOOT";
    public WatchAppNotificationListenerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("notification test : created");

        // Runs under the application-wide lock from WatchAppApplication.getLock() and shows the
        // foreground notification with the R.string.msg_900001 text; any exception is only logged,
        // so onCreate still returns normally.
        synchronized (WatchAppApplication.getLock()) {
            try {
                Logger.d("++++WatchAppForegroundService onCreate()");
                notifyMsgService2001(WatchAppApplication.getApp().getApplicationContext(), WatchAppApplication.getApp().getApplicationContext().getString(R.string.msg_900001));

            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Logger.d("++++WatchAppForegroundService onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {

        // When the application is not created yet, the broadcast is the only effect; the
        // notification is not queued, so it never reaches any trigger later.
        if(!WatchAppApplication.isCreated()){
            Logger.w("アプリ側が動作していない");
            Intent msgServiceIntent = new Intent();
            msgServiceIntent.setAction(APP_NEED_BOOT_MSG);
            sendBroadcast(msgServiceIntent);

            return;
        }

        // 自動接続/本体スキャン実行
        WatchAppApplication.autoConnectOrAutoScanIfDisconnectedState(false);

        // The rest of the handling runs later on WatchAppApplication.notificationHandler rather
        // than inside this callback; sbn is final so the anonymous Runnable can capture it.
        WatchAppApplication.notificationHandler.post(new Runnable() {
            // title and text are fields of this one Runnable, so each notification gets its own
            // pair; each stays null when its extra is missing or holds null.
            private String title;
            private String text;

            @Override
            public void run() {
                String packageName = sbn.getPackageName();

                Logger.d("notification test : " + packageName);

                Notification notification = sbn.getNotification();
                // "android.title" and "android.text" are the keys Notification.EXTRA_TITLE and
                // EXTRA_TEXT; toString drops any styling on the CharSequence.
                if (notification.extras.containsKey("android.title")) {
                    CharSequence charSequence = notification.extras.getCharSequence("android.title");
                    if (charSequence != null) this.title = charSequence.toString();
                }
                if (notification.extras.containsKey("android.text")) {
                    CharSequence charSequence = notification.extras.getCharSequence("android.text");
                    if (charSequence != null) this.text = charSequence.toString();
                }

                // wakelockを取得
                WatchAppApplication.getApp().StartWakeLock(1500);

                // Only one case runs per package; packages not listed here (and Gmail, by falling
                // through) go to the category checks in the default block.
                switch (packageName) {
                    case "jp.naver.line.android":
                        actionLine();
                        break;
                    case "com.facebook.orca":
                        // Java string concatenation never yields null here: a missing part becomes
                        // the word "null", so text "Hi" with no title gives "Hinull", and
                        // actionFacebookMessenger's null and empty checks do not stop it.
                        actionFacebookMessenger(this.text + this.title);
                        break;
                    case "com.facebook.katana":
                        // Facebook gets only the text, Twitter below only the title; the other
                        // listed apps ignore the content entirely.
                        actionFacebook(this.text);
                        break;
                    case "com.viber.voip":
                        actionViber();
                        break;
                    case "com.whatsapp":
                        actionWhatsApp();
                        break;
                    case "com.weico.international":
                    // Both package names lead to the same Weibo action and switch.
                    case "com.sina.weibo":
                        actionWeibo();
                        break;
                    case "com.google.android.talk":
                        actionHangout();
                        break;
                    case "com.twitter.android":
                        actionTwitter(this.title);
                        break;
                    case "com.instagram.android":
                        actionInstagram();
                        break;
                    case "com.linkedin.android":
                        actionLinkedIN();
                        break;
                    case "com.tencent.mm":
                        actionWeChat();
                        break;
                    case "com.skype.raider":
                        actionSkype();
                        break;
                    case "com.google.android.calendar":
                        actionCalendar();
                        break;
                    case "com.ubercab":
                        actionUber();
                        break;
                    case "com.snapchat.android":
                        actionSnapChat();
                        break;
                    case "com.google.android.gm": //gmail
                        // Gmail notifications whose category is not "email" stop here and skip the
                        // mail checks below, but still reach the IDed app calls after the switch.
                        if (notification.category == null || !notification.category.equals("email")) {
                            break;
                        }
                        Context context = getApplicationContext();
                        BleGattClientCentral bleGattClientCentral = BleGattClientCentral.getInstance(context);
                        int action = bleGattClientCentral.getConnectionState();
                        // Only when getConnectionState() returns 3 is the notification handed to
                        // GmailNotification for filtering; in any other state only
                        // updateAllGmailNotificationCheckTime is called. Either way control falls
                        // through into the default block.
                        if (action == 3) {
                            GmailNotification.actionGmailAfterVersionWithFiltering(context, notification);
                        } else {
                            GmailNotification.updateAllGmailNotificationCheckTime();
                        }
                        // メール通知として以降の判定も行う
                    default:
                        // Set when a category branch has already passed something to actionEmail,
                        // so the fallback at the end of this block does not call it a second time
                        // for the same notification.
                        boolean mailTriggered = false;
                        if (notification.category != null) {
                            switch (notification.category) {
                                // Only a notification from the package that
                                // Common.defaultMailAppCheck returns, and only one with actions,
                                // passes its title. mailTriggered is true only for a non-empty
                                // title, because actionEmail returns at once otherwise. Example:
                                // title null, text "Meeting" gives actionEmail(null), which does
                                // nothing, then the fallback sends "Meeting".
                                case "email":
                                    Logger.d("notification : default mail = " + Common.defaultMailAppCheck(getApplicationContext()));
                                    if (packageName.equals(Common.defaultMailAppCheck(getApplicationContext()))) {
                                        if (notification.actions != null) {
                                            actionEmail(this.title);
                                            mailTriggered = this.title != null && !this.title.isEmpty();
                                        }
                                    }
                                    break;
                                // When the application reports an SMS was received, this branch
                                // only logs. Otherwise a default-mail-app message passes title +
                                // text, where a null part appears as "null", and mailTriggered is
                                // set in all cases.
                                case "msg":
                                    if (WatchAppApplication.getApp().getSmsReceived()) {
                                        Logger.d("sms received");
                                    } else {
                                        if (packageName.equals(Common.defaultMailAppCheck(getApplicationContext()))) {
                                            actionEmail(this.title + this.text);
                                            mailTriggered = true;
                                        }
                                    }
                                    break;
                                case "event":
                                    // Lets calendar apps other than the Google Calendar package
                                    // above trigger actionCalendar, as long as
                                    // Common.isCalenderPackage accepts them.
                                    if (Common.isCalenderPackage(getApplicationContext(), packageName)) {
                                        actionCalendar();
                                    }
                                    break;
                            }
                        }

                        // This runs for a notification from the default mail app that no category
                        // branch above passed to actionEmail. Null title or text is skipped, so the content
                        // is never the literal "null". When both are null the content is empty and
                        // actionEmail returns at once.
                        if(!mailTriggered && packageName.equals(Common.defaultMailAppCheck(getApplicationContext()))){
                            // Built with explicit null checks, unlike the concatenations above, so
                            // title "Ann" and null text gives "Ann".
                            String content = "";
                            if(this.title != null){
                                content += this.title;
                            }
                            if(this.text != null){
                                content += this.text;
                            }
                            actionEmail(content);
                        }

                        break;
                }

                // Runs for every notification, including those already handled by a package case,
                // after the switch finishes.
                actionIDedApp(packageName);
                actionIDedApp2(packageName);

                // 個選アプリ通知チェック
                IDedAppNotifyManager idedAppNotifyManager = new IDedAppNotifyManager();
                // A new manager is made for each notification and given the posting package
                // through addBundleIdList.
                idedAppNotifyManager.addBundleIdList(getApplicationContext(), packageName);

                Logger.d("  title: " + this.title);
                Logger.d("  text: " + this.text);
                Logger.d("  priority: " + notification.priority);
                Logger.d("  category: " + notification.category);

                // Logs action titles only; actions do not affect any trigger except the "email"
                // category check.
                if(notification.actions != null){
                    int actionItemsLength = notification.actions.length;
                    for(int i = 0; i < actionItemsLength; i++){
                        Logger.d("  action["+i+"]: " + notification.actions[i].title);
                    }

                }else{
                    Logger.d("  actions: null");
                }
            }
        });
    }

    /**
     * Fires the mail trigger only when mail notifications are on in SharedPrefs. With the filter
     * off, each call fires once. With it on, the filter is a comma-separated list of contact IDs,
     * and one trigger fires for each listed contact whose display name occurs in body. Example:
     * filter "12,40", contacts 12 "Ann" and 40 "Bob", body "Ann and Bob" fires twice; body "Carol"
     * fires none.
     */
    private void actionEmail(String body) {

        if (body == null) {
            return;
        } else if (body.isEmpty()) {
            return;

        }
        // フィルタなしの時
        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationMail(app_context)) {
            if (!SharedPrefs.getNotificationFilterEnableMail(app_context)) {
                long notificationUID = ShareDataAccess.getNotificationUID("mail");
                NotificationCallInfo info = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternMail(app_context));
                ObdanexTriggerUtil.INSTANCE.executeMailTrigger(WatchAppNotificationListenerService.this);
            } else {

                String invest;
                Cursor cursor_gid = null;
                Map<String, String> contact_name = new HashMap<>();

                // 連絡先データが存在しない時は処理しない
                try {
                    // Reads the ID and display name of all contacts into contact_name. A null
                    // cursor leaves the map empty, so the filter then matches nothing; an
                    // exception is logged, and the map keeps the rows read before it.
                    cursor_gid = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.DISPLAY_NAME},
                            null, null, null);

                    if (cursor_gid == null) {
                    } else {


                        while (cursor_gid.moveToNext()) {

                            String id = cursor_gid.getString(cursor_gid.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cursor_gid.getString(cursor_gid.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contact_name.put(id, name);
                        }
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                } finally {
                    // Closing in finally releases the cursor even when reading throws.
                    if (cursor_gid != null && !cursor_gid.isClosed()) {
                        cursor_gid.close();
                        cursor_gid = null;
                    }
                }

                invest = SharedPrefs.getNotificationMailFilter(app_context);
                // Each piece is looked up as a contact ID as-is, with no trimming, so "12, 40"
                // would look up " 40" and miss it.
                String[] invests = (invest.split(","));

                for (String contactId : invests) {
                    // get returns null for an ID with no contact or with a null display name;
                    // checking it first keeps body.contains from receiving null, which would
                    // throw.
                    if (contact_name.get(contactId) != null) {
                        if (body.contains(contact_name.get(contactId))) {
                            long notificationUID = ShareDataAccess.getNotificationUID("mail");
                            NotificationCallInfo notificationCallInfo
                                    = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternMail(app_context));
                            ObdanexTriggerUtil.INSTANCE.executeMailTrigger(WatchAppNotificationListenerService.this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires the app trigger labelled "Calender" when calendar notifications are on. It is reached
     * both from the Google Calendar package case and from the "event" category. The content is not
     * inspected.
     */
    private void actionCalendar() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationCalendar(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("calendar");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo
                    .getInfoFromPattern(SharedPrefs.getNotificationCallPatternCalender(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Calender"
            );

        }
    }

    /**
     * Returns early on null or empty text. With the filter off, one trigger fires. With it on, one
     * trigger fires for each name from getSnsFriends(1) contained in the text, so two matching
     * friends give two triggers.
     */
    private void actionFacebook(String text) {

        if (text == null) {
            return;
        } else if (text.isEmpty()) {
            return;
        }
        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationFacebook(app_context)) {
            // フィルタなしの時
            if (!SharedPrefs.getNotificationFilterEnableFacebook(app_context)) {
                long notificationUID = ShareDataAccess.getNotificationUID("facebook");
                NotificationCallInfo notificationCallInfo = NotificationCallInfo
                        .getInfoFromPattern(SharedPrefs.getNotificationCallPatternFacebook(app_context));
                ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                        WatchAppNotificationListenerService.this,
                        "Facebook"
                );

            } else {
                // フィルタリングありの時
                WatchAppDbClient watchAppDbClient = new WatchAppDbClient(app_context);
                List<String> friends = watchAppDbClient.getSnsFriends(1);
                for (String friend : friends) {
                    // An empty friend string is contained in every text and would match any
                    // notification.
                    if (text.contains(friend)) {
                        long notificationUID = ShareDataAccess.getNotificationUID("facebook");
                        NotificationCallInfo notificationCallInfo
                                = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternFacebook(app_context));
                        ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                                WatchAppNotificationListenerService.this,
                                "Facebook"
                        );
                    }
                }

            }
        }
    }

    /**
     * Receives the notification title, not its text. No on/off switch is read here, only the
     * filter switch. With the filter on, each name from getSnsFriends(3) found in the title fires
     * executeTwitterTrigger once.
     */
    private void actionTwitter(String text) {

        if (text == null) {
            return;
        } else if (text.isEmpty()) {
            return;
        }
        Logger.d("Twitteriiidea起動 フィルタ未使用");
        Context app_context = getApplicationContext();
        // フィルタなしの時
        if (!SharedPrefs.getNotificationFilterEnableTwitter(app_context)) {
            long notificationUID = ShareDataAccess.getNotificationUID("twitter");
            NotificationCallInfo info = NotificationCallInfo
                    .getInfoFromPattern(SharedPrefs.getNotificationCallPatternTwitter(app_context));
            Logger.d("Twitteriiidea起動 フィルタ未使用");
            ObdanexTriggerUtil.INSTANCE.executeTwitterTrigger(WatchAppNotificationListenerService.this);

        } else {

            // フィルタリングありの時
            WatchAppDbClient watchAppDbClient = new WatchAppDbClient(app_context);
            List<String> friends = watchAppDbClient.getSnsFriends(3);
            for (String friend : friends) {
                if (text.contains(friend)) {

                    long notificationUID = ShareDataAccess.getNotificationUID("twitter");
                    NotificationCallInfo info = NotificationCallInfo
                            .getInfoFromPattern(SharedPrefs.getNotificationCallPatternTwitter(app_context));
                    Logger.d("Twitteriiidea起動 フィルタ使用");
                    ObdanexTriggerUtil.INSTANCE.executeTwitterTrigger(WatchAppNotificationListenerService.this);

                }
            }
        }
    }

    /**
     * Fires the "Instagram" app trigger whenever its SharedPrefs switch is on; any notification
     * from the package counts, whatever its content. The actions below follow the same one-switch
     * pattern with their own label.
     */
    private void actionInstagram() {
        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationInstagram(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("instagram");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternInstagram(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Instagram"
            );

        }
    }


    /**
     * One "Hangout" trigger per notification from com.google.android.talk while its switch is on.
     */
    private void actionHangout() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationHangout(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("hangout");
            NotificationCallInfo notificationCallInfo
                    = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternHangout(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Hangout"
            );
        }
    }


    /**
     * One "WeChat" trigger per notification from com.tencent.mm while its switch is on.
     */
    private void actionWeChat() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationWeChat(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("wechat");
            NotificationCallInfo notificationCallInfo
                    = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternWeChat(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "WeChat"
            );

        }
    }


    /**
     * One "WhatsApp" trigger per notification from com.whatsapp while its switch is on.
     */
    private void actionWhatsApp() {
        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationWhatsApp(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("whatsapp");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternWhatsApp(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "WhatsApp"
            );
        }
    }


    /**
     * One "Viber" trigger per notification from com.viber.voip while its switch is on.
     */
    private void actionViber() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationViber(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("viber");
            NotificationCallInfo notificationCallInfo
                    = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternViber(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Viber"
            );

        }
    }


    /**
     * One "LINE" trigger per notification from the LINE package while its switch is on.
     */
    private void actionLine() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationLine(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("line");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternLine(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "LINE"
            );

        }

    }

    /**
     * The caller passes text + title, so a friend name from getSnsFriends(2) is matched against
     * both. Each matching friend fires one "FBMessenger" trigger, and with the filter off exactly
     * one fires.
     */
    private void actionFacebookMessenger(String text) {

        if (text == null) {
            return;
        } else if (text.isEmpty()) {
            return;
        }
        Context app_context = getApplicationContext();

        if (SharedPrefs.getNotificationFacebookMessenger(app_context)) {

            // フィルタなしの時
            if (!SharedPrefs.getNotificationFilterEnableFacebookMessenger(app_context)) {
                long notificationUID = ShareDataAccess.getNotificationUID("facebook_messenger");
                NotificationCallInfo notificationCallInfo
                        = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternFacebookMessenger(app_context));
                ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                        WatchAppNotificationListenerService.this,
                        "FBMessenger"
                );

            } else {
                // フィルタリングありの時
                WatchAppDbClient watchAppDbClient = new WatchAppDbClient(app_context);
                List<String> friends = watchAppDbClient.getSnsFriends(2);
                for (String friend : friends) {
                    if (text.contains(friend)) {
                        long notificationUID = ShareDataAccess.getNotificationUID("facebook_messenger");
                        NotificationCallInfo notificationCallInfo
                                = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternFacebookMessenger(app_context));
                        ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                                WatchAppNotificationListenerService.this,
                                "FBMessenger"
                        );

                    }
                }
            }

        }
    }

    /**
     * Shared by both Weibo package names; one "Weibo" trigger per notification while the switch is
     * on.
     */
    private void actionWeibo() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationWeibo(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("weibo");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternWeibo(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Weibo"
            );

        }
    }

    /**
     * One "Uber" trigger per notification from com.ubercab while its switch is on.
     */
    private void actionUber() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationUber(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("uber");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternUber(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Uber"
            );
        }
    }

    /**
     * One "Snapchat" trigger per notification from the Snapchat package while its switch is on.
     */
    private void actionSnapChat() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationSnapChat(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("snapchat");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternSnapChat(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Snapchat"
            );
        }
    }

    /**
     * One "Skype" trigger per notification from com.skype.raider while its switch is on.
     */
    private void actionSkype() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationSkype(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("skype");
            NotificationCallInfo notificationCallInfo
                    = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternSkype(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "Skype"
            );

        }
    }

    /**
     * One "LinkedIn" trigger per notification from the LinkedIn package while its switch is on.
     */
    private void actionLinkedIN() {

        Context app_context = getApplicationContext();
        if (SharedPrefs.getNotificationLinkedIn(app_context)) {

            long notificationUID = ShareDataAccess.getNotificationUID("linkedin");
            NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternLinkedIn(app_context));
            ObdanexTriggerUtil.INSTANCE.executeAppTrigger(
                    WatchAppNotificationListenerService.this,
                    "LinkedIn"
            );

        }
    }

    /**
     * 個選アプリの起動判定。
     * 通知受信して、アプリが起動時に呼び出す
     */
    private void actionIDedApp(String packageName) {
        if (ObdanexTriggerUtil.INSTANCE == null) {
            return;
        }
        // Gets the package of every posted notification; whether anything fires is decided inside
        // executeIDedAppTrigger.
        ObdanexTriggerUtil.INSTANCE.executeIDedAppTrigger(WatchAppNotificationListenerService.this, packageName);
    }

    /**
     * 個選アプリの起動判定 iiidea２連続起動対応。
     * 通知受信して、アプリが起動時に呼び出す　その2
     */
    private void actionIDedApp2(String packageName) {
        if (ObdanexTriggerUtil.INSTANCE == null) {
            return;
        }
        // Called right after actionIDedApp for the same package, so both trigger variants see
        // every notification.
        ObdanexTriggerUtil.INSTANCE.executeIDedAppTrigger2(WatchAppNotificationListenerService.this, packageName);
    }


    /**
     * Builds the ongoing notification that keeps this service in the foreground; channel
     * "BG_CHANNEL_ID" is not created here, so it must exist before onCreate runs.
     */
    private void notifyMsgService2001(Context context, String msgStr) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "BG_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notify)
                        .setContentTitle(context.getString(R.string.w770_app_name))
                        .setShowWhen(false)
                        .setContentText(msgStr);

        // On API 34 and above, startForeground is given the service type as its third argument;
        // older versions use the two-argument form. Both use notification id 1.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, builder.build(), 512);
        } else {
            startForeground(1, builder.build());
        }

    }

    private void notifyMsgServiceStop2001() {
        // Passing true also removes the notification shown under id 1 by notifyMsgService2001.
        stopForeground(true);
    }

    /**
     * Static so callers can check access without a bound instance. It builds the component from
     * the app package and this class's canonical name and returns false if the NotificationManager
     * service is unavailable. NotificationManager.isNotificationListenerAccessGranted exists only
     * from API 27.
     */
    public static boolean isNotificationListenerAccessGranted() {
        ComponentName cn = new ComponentName(WatchAppApplication.getApp().getPackageName(),
                WatchAppNotificationListenerService.class.getCanonicalName());
        NotificationManager notificationManager = (NotificationManager) WatchAppApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        return notificationManager.isNotificationListenerAccessGranted(cn);
    }

    /**
     * Removals are ignored; triggers already fired for a notification are not undone.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onDestroy() {
        Logger.d("notification test : destroyed");
        Logger.d("++++WatchAppForegroundService onDestroy()");
        // The foreground notification is removed before the superclass tears the service down.
        notifyMsgServiceStop2001();
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger.d("notification test : onListenerConnected");
        Logger.d("++++WatchAppForegroundService onListenerConnected()");
    }

    @Override
    public void onListenerDisconnected() {
        // Only logs; no rebind is requested after the listener disconnects.
        super.onListenerDisconnected();
        Logger.d("notification test : onListenerDisconnected");
        Logger.d("++++WatchAppForegroundService onListenerDisconnected()");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("notification test : onUnbind");
        // Returns the superclass result unchanged, so rebind behaviour stays the default.
        return super.onUnbind(intent);
    }
}

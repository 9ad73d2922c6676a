/*
 * Handles incoming-SMS broadcasts by starting the watch's SMS trigger, optionally only when the
 * sender belongs to selected contacts. Sender and body come from the broadcast's last message
 * part, and an application-level received flag is held for 3 seconds. With the filter off the
 * trigger fires at once, after the SMS notification UID and call pattern are fetched. With it on
 * and READ_CONTACTS granted, a worker thread builds a contact-ID-to-numbers map, matches the
 * sender against the filter's contacts and, on the first match, fills notification attributes with
 * sender and body before firing. Without the permission the filter preference is switched off.
 */
package jp.co.norvazo.cal.w770riiiver.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.model.NotificationAttributes;
import jp.co.norvazo.cal.w770riiiver.model.NotificationCallInfo;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.ShareDataAccess;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(intent.getAction());

        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs != null && msgs.length > 0) {
                // A multipart message arrives as several SmsMessage parts; only the last part
                // supplies the sender and the body captured by the worker thread.
                String sender = msgs[msgs.length - 1].getOriginatingAddress();
                String body = msgs[msgs.length - 1].getMessageBody();
                Logger.v("from: " + sender + ", message: " + body);
                // Set on the application object for every SMS and reset by a Handler on this
                // thread 3000 ms later; each SMS posts its own reset, and nothing in this receiver
                // reads the flag.
                WatchAppApplication.getApp().setSmsReceived(true);
                WatchAppApplication.getApp().StartWakeLock(5000);
                //連続で着信があった場合は、通知回数を抑える
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WatchAppApplication.getApp().setSmsReceived(false);
                    }
                }, 3000);
                final String from = sender;
                // Unfiltered path: fetches the sms UID and the SMS call pattern, then fires the
                // trigger, with no contact lookup or attribute update.
                if(SharedPrefs.getNotificationFilterEnableSms(context) != true) {
                    ShareDataAccess.getNotificationUID("sms");
                    NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternSms(context));
                    Logger.d("SMS通知iiidea起動 フィルタ未使用");
                    ObdanexTriggerUtil.INSTANCE.executeSmsTrigger(context);
                    return;
                }

                //パーミッション確認
                int status = ContextCompat.checkSelfPermission(context,Manifest.permission.READ_CONTACTS);
                //パーミッションあり
                if (status == PackageManager.PERMISSION_GRANTED) {
                    //送信元の電話番号に対応する連絡帳のキーを取得
                    WatchAppApplication.getApp().StartWakeLock(15000);
                    // The contact scan runs off the receiving thread under a 15000 ms wake lock,
                    // using the captured context, sender and body.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> phones = new HashMap<>();

                            // db アクセス
                            Cursor c = null;
                            Cursor cPhone = null;
                            try {

                                // One row per phone entry; only CONTACT_ID is read from it, so a
                                // contact with several numbers repeats and its entry is rebuilt
                                // each time.
                                c = context.getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                                        // ALL PHONES
                                        null,
                                        null,
                                        null
                                );

                                if (c != null) {
                                    while (c.moveToNext()) {
                                        String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        int columnIndex = 0;

                                        StringBuilder strBuf = new StringBuilder("");
                                        // Collects the data1 value of each of this contact's phone
                                        // rows into a comma list; for example, rows A and B give
                                        // "A,B", stored under the contact ID.
                                        cPhone = context.getContentResolver().query(
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                                null, null
                                        );

                                        if (cPhone != null) {
                                            String delimita = "";
                                            while (cPhone.moveToNext()) {
                                                strBuf.append(delimita);
                                                columnIndex = cPhone.getColumnIndex("data1");
                                                strBuf.append(cPhone.getString(columnIndex));
                                                delimita = ",";
                                            }
                                            cPhone.close();
                                        }

                                        phones.put(contactId, strBuf.toString());
                                    }

                                }

                            } catch (Exception e) {
                                // After a failure, matching still proceeds with the contacts read
                                // before it.
                                Logger.i("SmsReceiver Exception=" + e.toString());
                            } finally {
                                // cPhone is normally closed in the loop already; these checks
                                // close whichever cursor an exception left open.
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                                if (cPhone != null && !cPhone.isClosed()) {
                                    cPhone.close();
                                }
                            }
                            // The SMS filter preference lists contact IDs separated by commas;
                            // each one is looked up in the map, and IDs without an entry are
                            // skipped.
                            String[] filter = SharedPrefs.getNotificationSmsFilter(context).split(",");
                            for(String filterElem : filter) {
                                String numbers = phones.get(filterElem);
                                if (numbers != null) {
                                    String[] checks = numbers.split(",");
                                    boolean find = false;

                                    for (String check : checks) {
                                        // compare is a loose match that ignores formatting
                                        // characters; find restarts as false for each filter entry
                                        // and stops at the first matching number.
                                        find = PhoneNumberUtils.compare(from, check);
                                        Logger.d("test phone : from = " + from + ", check = " + check + ", compare = " + String.valueOf(find));

                                        if (find) {
                                            break;
                                        }
                                    }
                                    // Example: filter "7,12" with map {"12": "A,B"} and a sender
                                    // matching A matches on entry 12's first number. The
                                    // attributes are filled, the trigger fires and the return ends
                                    // the thread, so one SMS triggers at most once.
                                    if (find == true) {
                                        // Attributes are keyed by a UID obtained for "sms" rather
                                        // than by a fixed key.
                                        long uid = ShareDataAccess.getNotificationUID("sms");

                                        NotificationAttributes attr = ShareDataAccess.getNotificationAttributes(uid);
                                        attr.appId = "sms";
                                        attr.title = from;
                                        attr.subTitle = "";
                                        // The message is the last part's body; messageLength is
                                        // its byte count in the default charset.
                                        attr.message = body;
                                        attr.messageLength = attr.message.getBytes().length;
                                        // MONTH is zero-based, hence +1; fields are zero-padded
                                        // into year/month/day hour:minute:second.
                                        attr.dateTime = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d",
                                                Calendar.getInstance().get(Calendar.YEAR),
                                                Calendar.getInstance().get(Calendar.MONTH) + 1,
                                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                                                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                                Calendar.getInstance().get(Calendar.MINUTE),
                                                Calendar.getInstance().get(Calendar.SECOND));
                                        attr.action = false;
                                        NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternSms(context));
                                        Logger.d("SMS通知iiidea起動 フィルタ使用");
                                        ObdanexTriggerUtil.INSTANCE.executeSmsTrigger(context);
                                        return;
                                    }
                                }
                            }
                        }
                    }).start();
                }else{
                    //権限なしの場合は電話フィルタ使用しない
                    if(status == PackageManager.PERMISSION_DENIED) {
                        // With the filter preference off, later messages take the unfiltered path
                        // without rechecking the permission.
                        SharedPrefs.storeNotificationFilterEnableSms(context,false);
                    }
                    // This branch still fetches the sms UID and loads the SMS call pattern, but
                    // runs neither the lookup nor the trigger.
                    ShareDataAccess.getNotificationUID("sms");
                    NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternSms(context));
                }
            }

    }
}

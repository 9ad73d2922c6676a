/*
 * Reacts to phone-state broadcasts for incoming calls by starting the watch's telephone trigger,
 * optionally only when the caller belongs to selected contacts. A static flag cleared by a
 * 3-second timer drops RINGING broadcasts that repeat close together. With the filter off the
 * trigger fires at once. With it on and READ_CONTACTS granted, a worker thread reads every
 * contact's numbers into a map keyed by contact ID, matches the caller against the contacts named
 * in the filter preference, and fires the trigger on the first match. Without the permission the
 * filter preference is switched off.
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
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Static so that it outlives the receiver object that handled the previous broadcast; true
     * while a recent RINGING is still being suppressed.
     */
    private static boolean mRingingFlag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Logger.v(intent.getAction() + ": " + phoneState);
        // Incoming-call notification must be switched on in preferences; otherwise each broadcast
        // ends here after logging.
        if (SharedPrefs.getNotificationTel(context) != true){
            return;
        }


        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            final String from = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Logger.d("[W770] STATE_RINGING, from: " + from);
            // This check comes before the flag is set, so a ring with no number and filtering on
            // neither fires nor starts the 3-second suppression.
            if(SharedPrefs.getNotificationFilterEnableTel(context) == true) {
                //フィルタ使用時は電話番号を取得できないと動作しない
                if (TextUtils.isEmpty(from)) {
                    return;
                }
            }
            // Example: RINGING at 0 ms sets the flag and proceeds; another at 1500 ms sees true
            // and is dropped; one at 3200 ms proceeds, because the posted Runnable has cleared the
            // flag by then.
            if (mRingingFlag == false){
                mRingingFlag = true;
                WatchAppApplication.getApp().StartWakeLock(5000);
                //連続で着信があった場合は、通知回数を抑える
                Handler mHandler = new Handler();
                // new Handler() binds to the looper of the thread running onReceive, so the reset
                // runs on that thread after 3000 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRingingFlag = false;
                    }
                }, 3000);

                // Unfiltered path: the trigger runs straight away, with no contact lookup and no
                // call pattern loaded.
                if(SharedPrefs.getNotificationFilterEnableTel(context) != true) {
                    Logger.d("電話通知iiidea起動 フィルタ未使用");
                    ObdanexTriggerUtil.INSTANCE.executeTelTrigger(context);
                    return;
                }
                //パーミッション確認
                int status = ContextCompat.checkSelfPermission(context,Manifest.permission.READ_CONTACTS);
                //パーミッションあり
                if (status == PackageManager.PERMISSION_GRANTED) {
                    //かかってきた電話番号に対応する連絡帳のキーを取得
                    WatchAppApplication.getApp().StartWakeLock(15000);
                    // The lookup runs on its own thread under a longer 15000 ms wake lock, so
                    // onReceive returns at once; the thread uses the captured context and caller
                    // number.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> phones = new HashMap<>();

                            // db アクセス
                            Cursor c = null;
                            Cursor cPhone = null;
                            try {

                                // Returns one row per phone entry with only the owning contact ID,
                                // so a contact with several numbers appears several times and its
                                // entry is rebuilt and overwritten each time.
                                c = context.getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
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
                                        // A second query per ID joins the data1 value of each of
                                        // that contact's phone rows with commas; for example, rows
                                        // A and B give "A,B", and a contact with no rows maps to
                                        // an empty string.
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
                                        Logger.d("test phone : id = " + contactId + ", number = " + strBuf);
                                    }

                                }
                            } catch (Exception e) {
                                // 読み取りに失敗した場合は取得済みの連絡先で判定する
                            } finally {
                                // cPhone is normally closed inside the loop; this block covers an
                                // exception thrown while either cursor is still open.
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                                if (cPhone != null && !cPhone.isClosed()) {
                                    cPhone.close();
                                }
                            }
                            // The filter preference holds comma-separated contact IDs used as keys
                            // into the map; IDs with no entry are skipped.
                            String[] filter = SharedPrefs.getNotificationTelFilter(context).split(",");
                            for (String filterElem : filter) {
                                String numbers = phones.get(filterElem);
                                if (numbers != null) {
                                    String[] checks = numbers.split(",");
                                    boolean find = false;

                                    for (String check : checks) {
                                        // PhoneNumberUtils.compare is a loose match that tolerates
                                        // formatting such as hyphens; find is reset for each
                                        // filter entry, and the loop stops at the first match.
                                        find = PhoneNumberUtils.compare(from, check);
                                        Logger.d("test phone : from = " + from + ", check = " + check + ", compare = " + String.valueOf(find));

                                        if (find) {
                                            break;
                                        }


                                    }
                                    // Example: filter "12,40" with map {"12": "A,B"} and a caller
                                    // matching B sets find on entry 12's second number. This block
                                    // then runs, and the return ends the thread, so at most one
                                    // trigger fires per ring.
                                    if (find == true) {
                                        // Attributes are fetched under the fixed key 0xffffL; the
                                        // caller's number becomes the title, and the text fields
                                        // are emptied, so messageLength becomes 0.
                                        NotificationAttributes attr = ShareDataAccess.getNotificationAttributes(0xffffL);
                                        attr.appId = "call";
                                        attr.title = from;
                                        attr.subTitle = "";
                                        attr.message = "";
                                        attr.messageLength = attr.message.getBytes().length;
                                        // Calendar months start at 0, hence +1; Locale.US keeps
                                        // the zero-padded digits ASCII.
                                        attr.dateTime = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d",
                                                Calendar.getInstance().get(Calendar.YEAR),
                                                Calendar.getInstance().get(Calendar.MONTH) + 1,
                                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                                                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                                Calendar.getInstance().get(Calendar.MINUTE),
                                                Calendar.getInstance().get(Calendar.SECOND));
                                        attr.action = false;

                                        NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternTel(context));
                                        Logger.d("電話通知iiidea起動 フィルタ使用");
                                        ObdanexTriggerUtil.INSTANCE.executeTelTrigger(context);
                                        return;
                                    }
                                }
                            }
                        }
                    }).start();
                } else {
                    //権限がない時はフィルタ使用しない
                    if(status == PackageManager.PERMISSION_DENIED) {

                        // Switching the filter off sends later rings down the unfiltered path
                        // without checking the permission again.
                        SharedPrefs.storeNotificationFilterEnableTel(context,false);
                    }
                    // This branch loads the call pattern but starts neither the lookup thread nor
                    // the trigger.
                    NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternTel(context));
                    }
                }
        }
    }
}

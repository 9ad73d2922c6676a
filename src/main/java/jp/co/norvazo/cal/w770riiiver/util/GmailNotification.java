/*
 * Decides whether a Gmail notification should run the watch's Gmail trigger. If the Gmail
 * notification setting is on and sender filtering is off, the trigger runs at once. With filtering
 * on, the chosen contact ids become lowercase addresses and go to a helper together with the
 * notification. onCallGmailApi then checks each account's newest inbox messages on a background
 * thread, and runs the trigger once if an unseen, recent message came from a filtered address.
 * Per-account seen ids live in SharedPrefs, and cutoff times live in static fields.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.ContactsContract;

import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePartHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexNotificationDetailGMailActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexNotificationGmailActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil;

/**
 * Gmail通知：Gmailの通知をリ・インバーのGmailトリガーにする（差出人フィルタ設定時はGmail APIで差出人を確認）
 */
public class GmailNotification {

    // 受信確認済みメールIDの保存キー（アカウント名を付ける）
    private static final String PREF_KEY_CHECK_IDS = "pref_key_gmail_notification_check_ids_";
    /**
     * Only the first page of at most this many inbox ids is examined per account on each check.
     */
    private static final long MAX_MESSAGES = 10L;

    // 最後にウォッチへ通知した時刻
    private static long lastNotificationTime = 0;
    // アカウント毎の確認時刻：これより前に届いたメールは対象外
    private static final Map<String, Long> checkTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Fallback cutoff for any account with no entry in checkTimeMap; messages dated at or before
     * it are skipped.
     */
    private static long allCheckTime = 0;

    /**
     * Created lazily and then reused across notifications whenever the filter screen has no helper
     * of its own.
     */
    private static ObdanexNotificationGmailActivity gmailHelper;

    public static void updateLastNotificationTime() {
        lastNotificationTime = System.currentTimeMillis();
    }

    /**
     * Clearing the map makes getCheckTime return this same new time for every account.
     */
    public static void updateAllGmailNotificationCheckTime() {
        allCheckTime = System.currentTimeMillis();
        checkTimeMap.clear();
    }

    private static long getCheckTime(String account) {
        Long time = checkTimeMap.get(account);
        return time == null ? allCheckTime : time;
    }

    /**
     * Gmailトリガー実行
     */
    public static void runGmailNotificationToWatch(Context context) {
        ObdanexTriggerUtil.INSTANCE.executeGmailTrigger(context);
    }

    /**
     * Gmail通知受信時：通知設定がオンなら、フィルタ無しはそのまま、フィルタ有りは差出人を確認してトリガーを実行する
     */
    public static void actionGmailAfterVersionWithFiltering(Context context, Notification notification) {
        // The main Gmail switch is checked first, so the filter setting matters only when Gmail
        // notifications are on.
        if (!SharedPrefs.getNotificationGmail(context)) {
            return;
        }
        if (!SharedPrefs.getNotificationFilterEnableGmail(context)) {
            updateLastNotificationTime();
            runGmailNotificationToWatch(context);
            return;
        }
        List<String> filteringList = getFilteringAddressList(context);
        // An empty list (no chosen ids, or none still found among contacts) can never match, so no
        // API call is made; offline, the notification is dropped rather than retried.
        if (filteringList.isEmpty() || !isConnectedNetwork(context)) {
            return;
        }
        // The filter screen's own helper, once the screen has set it up: with no Gmail account it turns the screen's filter off
        ObdanexNotificationGmailActivity helper = ObdanexNotificationDetailGMailActivity.notificationGmailActivity;
        if (helper == null) {
            if (gmailHelper == null) {
                gmailHelper = new ObdanexNotificationGmailActivity();
            }
            helper = gmailHelper;
        }
        helper.setupAndCallGmailApi(context, notification, filteringList);
    }

    /**
     * フィルタに選ばれた連絡先のメールアドレス（小文字）
     */
    private static List<String> getFilteringAddressList(Context context) {
        // The stored filter is comma-separated contact ids; the set drops empty pieces and
        // duplicates, e.g. "12,,12,7" gives {12, 7}.
        Set<String> ids = new HashSet<>();
        for (String id : SharedPrefs.getNotificationGmailFilter(context).split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        List<String> list = new ArrayList<>();
        for (ContactData data : getMailContactList(context)) {
            // A contact with several addresses has one row per address, all sharing its _id, so
            // every address is added; Locale.US lowercasing matches getFromAddress.
            if (ids.contains(data._id) && data.subText != null) {
                list.add(data.subText.toLowerCase(Locale.US));
            }
        }
        return list;
    }

    public static boolean isConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * メールアドレスのある連絡先（subTextはメールアドレス）
     */
    public static List<ContactData> getMailContactList(Context context) {
        return getMailContactList(context, null);
    }

    /**
     * メールアドレスのある連絡先のうち、名前かアドレスにfilterを含むもの
     */
    public static List<ContactData> getMailContactList(Context context, String filter) {
        List<ContactData> list = new ArrayList<>();
        String selection = null;
        String[] args = null;
        // A null or empty filter queries every email row; otherwise name or address must contain
        // it, and any '%' or '_' in it acts as a LIKE wildcard.
        if (filter != null && !filter.isEmpty()) {
            selection = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " LIKE ? OR "
                    + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?";
            args = new String[]{"%" + filter + "%", "%" + filter + "%"};
        }
        // One row per email address, sorted by display name; try-with-resources closes the cursor,
        // and the query may return null, hence the check below.
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS},
                selection, args, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                ContactData data = new ContactData();
                data._id = c.getString(0);
                data.displayName = c.getString(1);
                data.subText = c.getString(2);
                list.add(data);
            }
        } catch (SecurityException e) {
            Logger.printStackTrace(e);
        }
        return list;
    }

    /**
     * Gmail APIの呼び出し情報
     */
    public static class CallGmailApi {
        private Context context;
        private List<String> filteringList;
        private String[] gmailAccounts;
        private HashMap<String, Gmail> gmailMap;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setFilteringList(List<String> filteringList) {
            this.filteringList = filteringList;
        }

        public void setGmailAccounts(String[] gmailAccounts) {
            this.gmailAccounts = gmailAccounts;
        }

        public void setGmailMap(HashMap<String, Gmail> gmailMap) {
            this.gmailMap = gmailMap;
        }
    }

    /**
     * 各アカウントの受信箱で未確認の新着メールの差出人を調べ、フィルタの差出人がいればトリガーを実行する
     */
    public static void onCallGmailApi(final CallGmailApi api) {
        // The Gmail API calls are network I/O and must not run on the main thread; every account
        // is checked even after a match so each one's seen ids are saved, and the trigger runs at
        // most once per call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean matched = false;
                for (String account : api.gmailAccounts) {
                    Gmail gmail = api.gmailMap.get(account);
                    if (gmail != null && checkAccount(api, account, gmail)) {
                        matched = true;
                    }
                }
                if (matched) {
                    updateLastNotificationTime();
                    runGmailNotificationToWatch(api.context);
                }
            }
        }).start();
    }

    private static boolean checkAccount(CallGmailApi api, String account, Gmail gmail) {
        boolean matched = false;
        try {
            ListMessagesResponse response = gmail.users().messages().list(account)
                    .setQ("in:inbox").setMaxResults(MAX_MESSAGES).execute();
            // With an empty inbox listing, the stored ids stay as they were.
            if (response.getMessages() == null) {
                return false;
            }
            String key = PREF_KEY_CHECK_IDS + account;
            Set<String> checked = SharedPrefs.getGmailNotificationCheckIds(api.context, key);
            // The listed ids replace the stored set, so ids that fall out of the newest page are
            // forgotten and the stored set never holds more than one page.
            Set<String> listed = new HashSet<>();
            long checkTime = getCheckTime(account);
            for (Message item : response.getMessages()) {
                listed.add(item.getId());
                if (checked != null && checked.contains(item.getId())) {
                    continue;
                }
                // Only the From header's metadata is requested, one request for each unseen id.
                Message message = gmail.users().messages().get(account, item.getId())
                        .setFormat("metadata").setMetadataHeaders(Collections.singletonList("From")).execute();
                // A message with no internal date is not filtered by time.
                if (message.getInternalDate() != null && message.getInternalDate() <= checkTime) {
                    continue;
                }
                String from = getFromAddress(message);
                if (from != null && api.filteringList.contains(from)) {
                    matched = true;
                }
            }
            // Ids skipped for age count as seen too; if an exception comes first, nothing is
            // stored and the same messages are examined again next time.
            SharedPrefs.storeGmailNotificationCheckIds(api.context, key, listed);
        } catch (Exception e) {
            // A match found before a failure still counts, since matched is returned after the
            // catch.
            Logger.printStackTrace(e);
        }
        return matched;
    }

    /**
     * Fromヘッダーのメールアドレス（"名前 &lt;addr&gt;"の形ならaddr、小文字）
     */
    private static String getFromAddress(Message message) {
        if (message.getPayload() == null || message.getPayload().getHeaders() == null) {
            return null;
        }
        for (MessagePartHeader header : message.getPayload().getHeaders()) {
            // Only the first From header is used.
            if ("From".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
                String value = header.getValue();
                int start = value.lastIndexOf('<');
                int end = value.lastIndexOf('>');
                if (start >= 0 && end > start) {
                    value = value.substring(start + 1, end);
                }
                return value.trim().toLowerCase(Locale.US);
            }
        }
        return null;
    }
}

/*
 * Process-wide store for notification data, held in two static maps: the first gives each string
 * key a numeric UID, and the second keeps one NotificationAttributes object per UID. Both getters
 * create and store an entry when their key is missing, so callers usually get the UID for a key
 * first and then use it to fetch that notification's attributes.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import java.util.HashMap;
import java.util.Map;

import jp.co.norvazo.cal.w770riiiver.model.NotificationAttributes;

public class ShareDataAccess {

    private static Map<String, Long> notificationUIDMap = new HashMap<String, Long>();
    private static Map<Long, NotificationAttributes> notificationAttributesMap = new HashMap<Long, NotificationAttributes>();

    public static long getNotificationUID(String key) {
        if (notificationUIDMap.containsKey(key)) {
            return notificationUIDMap.get(key);
        }
        // 未登録の場合は 1 から順番に UID を割り当てる
        long uid = (long)(notificationUIDMap.size() + 1);
        putNotificationUID(key, uid);
        return uid;
    }
    public static void putNotificationUID(String key, long value) {
        notificationUIDMap.put(key, value);
    }
    public static NotificationAttributes getNotificationAttributes(long uid) {
        if (notificationAttributesMap.containsKey(uid)) {
            return notificationAttributesMap.get(uid);
        }
        // A missing UID gets a fresh attributes object that is stored, so later calls return the
        // same instance and the caller's changes to it are kept.
        NotificationAttributes attributes = new NotificationAttributes();
        putNotificationAttributes(uid, attributes);
        return attributes;
    }
    public static void putNotificationAttributes(long uid, NotificationAttributes attributes) {
        notificationAttributesMap.put(uid, attributes);
    }
}

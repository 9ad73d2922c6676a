/*
 * Plain holder pairing a notification UID with the id of an action on it.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class PerformNotificationAction {
    public long notificationUID;
    public int actionId;
}

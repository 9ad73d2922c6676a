package jp.co.norvazo.cal.w770riiiver.model;

import java.util.ArrayList;

/**
 * Get Notification Attributes
 */
public class GetNotificationAttributes {

    /** Notification UID */
    public long notificationUID;

    /** Notification Attribute IDs */
    public ArrayList<NotificationAttribute> notificationAttributeList;

    /** inner class: Notification Attributes */
    public class NotificationAttribute {
        /**
         * A non-static inner class, so each instance holds a reference to the
         * GetNotificationAttributes that created it.
         */
        public int id;
        public int length;
    }

    /**
     * add Notification Attribute
     * @param id Attribute Id
     * @param length Attribute Length
     */
    public void addAttribute(int id, int length) {
        // The list stays null until the first addAttribute, so readers must handle null.
        // Attributes keep their call order.
        if (notificationAttributeList == null) {
            notificationAttributeList = new ArrayList<>();
        }

        NotificationAttribute notificationAttribute = new NotificationAttribute();
        notificationAttribute.id = id;
        notificationAttribute.length = length;

        notificationAttributeList.add(notificationAttribute);
    }
}

/*
 * Plain holder for one notification's app id, action flag, time, titles, message and message
 * length.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class NotificationAttributes {
    public String appId;
    public boolean action;
    public String dateTime;
    public String title;
    public String subTitle;
    public int messageLength;
    public String message;
}

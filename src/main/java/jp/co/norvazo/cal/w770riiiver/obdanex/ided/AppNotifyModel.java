/*
 * Plain data holder for one app's entry in a notification list, with its checked state, order
 * number and icon.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.ided;

import android.graphics.drawable.Drawable;

public class AppNotifyModel {
    public Boolean isChecked;
    public String bundleId;
    public String appName;
    public int orderNumber;
    public Drawable appIcon;
}

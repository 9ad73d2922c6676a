/*
 * Notification listener service whose callbacks only log. The posted and removed hooks pass
 * straight through to the base class and keep nothing. A static helper asks the system whether the
 * user has granted this component notification access.
 */
package com.obdanex.sdk.ersdk.util;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import timber.log.Timber;

public class NotificationAccessListener extends NotificationListenerService {
    public static boolean isNotificationListenerAccessGranted(Context context){
        // The system grants access per component, so the name must match this service's package
        // and class exactly.
        ComponentName cn=new ComponentName(context.getPackageName(), NotificationAccessListener.class.getCanonicalName());
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager is treated as access not granted.
        if(nm==null){ return false; }
        return nm.isNotificationListenerAccessGranted(cn);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Timber.d("NotificationAccessListener service onCreate");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Timber.d("NotificationAccessListener service onDestroy");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        Timber.d("NotificationAccessListener onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn){
        super.onNotificationRemoved(sbn);
        Timber.d("NotificationAccessListener onNotificationRemoved");
    }

}

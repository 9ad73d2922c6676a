/*
 * Singleton that reports whether any running process has foreground importance, using the
 * processes that ActivityManager returns.
 */
package com.obdanex.sdk.ersdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStatusObserver {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final AppStatusObserver INSTANCE = new AppStatusObserver();

    private AppStatusObserver() {

    }

    public static AppStatusObserver getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true as soon as any listed process has IMPORTANCE_FOREGROUND and at least one
     * pkgList entry; the package names themselves are never compared, so the inner loop only
     * requires a non-empty list.
     */
    public Boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : list) {
            for (String activeProcess : app.pkgList) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

}

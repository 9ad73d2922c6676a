/*
 * Logs a snapshot of PowerManager state each time the broadcast arrives: idle (Doze) mode,
 * battery-optimization exemption, interactive state and power-save mode.
 */
package jp.co.norvazo.cal.w770riiiver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class DozeStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = context.getSystemService(PowerManager.class);

        Logger.d(">>> DEVICE INFORMATION >>>>>>>>>>>>>>>>>>>>>>>");
        Logger.d("===   isDeviceIdleMode                    : " + pm.isDeviceIdleMode());
        // The exemption is queried for the application object's package name, so it reports this
        // app's own standing on the battery-optimization allow list.
        Logger.d("===   isIgnoringBatteryOptimizations      : " + pm.isIgnoringBatteryOptimizations(WatchAppApplication.getApp().getPackageName()));
        Logger.d("===   isInteractive                       : " + pm.isInteractive());
        Logger.d("===   isPowerSaveMode                     : " + pm.isPowerSaveMode());
        Logger.d("<<< DEVICE INFORMATION <<<<<<<<<<<<<<<<<<<<<<<");
    }
}

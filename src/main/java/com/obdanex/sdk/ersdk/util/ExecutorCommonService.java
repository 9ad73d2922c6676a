/*
 * Foreground service that hosts background executor work (geofence, battery) for applet pieces.
 * The static start, update and end methods add or remove a "function_pieceType_id" key in a shared
 * static list, then send an intent to the service. onStartCommand brings up the foreground
 * notification and the receiver once, then dispatches the intent by action and function, with
 * geofence work going to a GeoFenceServiceReceiver. ACTION_NOTIFY broadcasts reach the same
 * dispatch through a non-exported receiver. After each dispatch the service stops itself once no
 * keys remain, so a key must be in the list before its START intent is handled.
 */
package com.obdanex.sdk.ersdk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obdanex.sdk.R;

import java.util.ArrayList;

import org.json.JSONObject;

import timber.log.Timber;

public class ExecutorCommonService extends Service {
    /**
     * Kinds of work that can be dispatched; only GeoFence is routed to a handler, and Battery is
     * accepted but does nothing.
     */
    public enum Function {
        GeoFence,
        Battery,
    }

    public enum PieceType {
        Trigger,
        Service,
        Action,
    }

    public static final String ACTION_NOTIFY = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.NOTIFY";           // 내부 Receiver용 쓰지 않는것을 권장함
    public static final String EXTRA_IIIDEA_ID = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.ID";
    public static final String EXTRA_PREFERENCE = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.PREFERENCE";
    public static final String EXTRA_BUNDLE = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.BUNDLE";
    public static final String BUNDLE_PIECE_TYPE = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.TYPE";
    public static final String BUNDLE_FUNCTION = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.FUNCTION";
    private static final String ACTION_START = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.START";
    private static final String ACTION_END = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.END";
    private static final String mChannelId = "RBCCommonBackground";
    private static final int mNotifyId = 9999;
    /**
     * Keys of active pieces, shared by all callers. start appends even when the key already
     * exists, and end removes a single occurrence, so each duplicate needs its own end call.
     */
    private static ArrayList<String> mActiveList = new ArrayList<>();


    /**
     * Also acts as the started flag: non-null means startUp has already run for this instance.
     */
    private NotificationManager mNotificationManager = null;
    /**
     * One instance for the service's lifetime handles geofence start, update and end.
     */
    private final GeoFenceServiceReceiver mGeoFenceTriggerExecutorReceiver = new GeoFenceServiceReceiver();
    ExecutorCommonServiceReceiver mReceiver = null;


    private class ExecutorCommonServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                Timber.e("onReceive: intent is null");
                return;
            }

            functionExecution(intent);
        }
    }

    /**
     * Registers the high-importance channel used by the foreground notification; registering the
     * same id again only updates it. NotificationChannel needs API 26 or later.
     */
    private String createNotificationChannel() {
        String channelId = mChannelId;
        CharSequence channelName = this.getString(R.string.obdanex_notification_background);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

        notificationChannel.setDescription(getString(R.string.executor_notification_description));
        notificationChannel.setShowBadge(false);

        mNotificationManager.createNotificationChannel(notificationChannel);

        return channelId;
    }

    /**
     * Removes the key first and still sends ACTION_END, so the geofence handler can tear down; if
     * this was the last key, the service stops after handling it. Because it uses
     * startForegroundService, the service is expected to reach startForeground through startUp.
     */
    public static synchronized void end(Context context, String iiideaId, PieceType pieceType, Function func) {
        Timber.d("end: in");
        Timber.d("remove = %s_%s_%s", func, pieceType, iiideaId);
        if (context == null || iiideaId == null || pieceType == null || func == null) {
            Timber.e("end: parameter error");
            return;
        }

        // The key has the form function_pieceType_id, e.g. "GeoFence_Trigger_abc", and must match
        // the one start built.
        mActiveList.remove(func + "_" + pieceType + "_" + iiideaId);
        Timber.d("mActiveList = %s", mActiveList);


        Intent intent = new Intent(context, ExecutorCommonService.class);
        intent.setAction(ACTION_END);
        intent.putExtra(EXTRA_IIIDEA_ID, iiideaId);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_PIECE_TYPE, pieceType);
        bundle.putSerializable(BUNDLE_FUNCTION, func);

        intent.putExtra(EXTRA_BUNDLE, bundle);

        context.startForegroundService(intent);
    }

    private void functionExecution(Intent intent) {
        Timber.d("functionExecution: in intent(%s)", intent);

        // The function comes from the bundle; without one, nothing is dispatched and the
        // empty-list stop check below is skipped as well.
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        Function func = null;

        if (bundle != null) {
            func = (Function) bundle.getSerializable(BUNDLE_FUNCTION);
        }

        if (func == null) {
            Timber.e("functionExecution: func is null");
            return;
        }

        // START and NOTIFY are handled only while some key is active; END is handled regardless,
        // because end removes its key before sending.
        if (ACTION_START.equals(intent.getAction()) && mActiveList.size() != 0) {  // ACTIVATE (START)
            switch (func) {
                case GeoFence:
                    mGeoFenceTriggerExecutorReceiver.startGeoFence(getApplicationContext(), intent);
                    break;
                case Battery:
                    break;
                default:
                    Timber.e("functionExecution: unknown EXTRA_FUNCTION %s", func);
                    ExecutorCommonService.this.stopSelf();
                    break;
            }
        } else if (ACTION_NOTIFY.equals(intent.getAction()) && mActiveList.size() != 0) { // ACTIVATE (NOTIFY)
            switch (func) {
                case GeoFence:
                    mGeoFenceTriggerExecutorReceiver.updateAlarm(getApplicationContext(), intent);
                    break;
                case Battery:
                    break;
                default:
                    Timber.e("functionExecution: unknown EXTRA_FUNCTION %s", func);
                    ExecutorCommonService.this.stopSelf();
                    break;
            }
        } else if (ACTION_END.equals(intent.getAction())) { // DEACTIVATE
            switch (func) {
                case GeoFence:
                    mGeoFenceTriggerExecutorReceiver.endGeoFence(getApplicationContext(), intent);
                    Timber.d("mActiveList.size() == %s",mActiveList.size());
                    break;
                case Battery:
                    break;
                default:
                    Timber.e("functionExecution: unknown EXTRA_FUNCTION %s", func);
                    ExecutorCommonService.this.stopSelf();
                    break;
            }

        }

        // Stops once no keys remain, e.g. start followed by end for one piece leaves the list
        // empty after the END dispatch.
        if (mActiveList.size() == 0) {
            Timber.d("functionExecution: All done");
            ExecutorCommonService.this.stopSelf();
        }
    }

    /**
     * Adds the key before sending, so the START dispatch finds a non-empty list; a null preference
     * is sent as "{}".
     */
    public static synchronized void start(Context context, String iiideaId, PieceType pieceType, Function func, JSONObject preference) {
        Timber.d("start: in");
        if (context == null || iiideaId == null || pieceType == null || func == null) {
            Timber.e("start: parameter error");
            return;
        }

        if (preference == null) {
            Timber.d("start: not preference");
            preference = new JSONObject();
        }

        mActiveList.add(func + "_" + pieceType + "_" + iiideaId);
        Timber.d("mActiveList = %s", mActiveList);


        Intent intent = new Intent(context, ExecutorCommonService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_IIIDEA_ID, iiideaId);
        intent.putExtra(EXTRA_PREFERENCE, preference.toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_PIECE_TYPE, pieceType);
        bundle.putSerializable(BUNDLE_FUNCTION, func);

        intent.putExtra(EXTRA_BUNDLE, bundle);

        context.startForegroundService(intent);
    }

    /**
     * Runs once per service instance: it registers the NOTIFY receiver and enters the foreground;
     * onDestroy clears both fields, so a new instance repeats this.
     */
    private void startUp() {
        Timber.d("startUp: in");
        if (mNotificationManager != null) {
            Timber.d("CommonService is already.");
            return;
        }

        if (mReceiver == null) {
            mReceiver = new ExecutorCommonServiceReceiver();
            // Not exported, so only broadcasts from within this app reach the receiver.
            ContextCompat.registerReceiver(this, mReceiver, new IntentFilter(ACTION_NOTIFY), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        String channelId = createNotificationChannel();
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(ExecutorCommonService.this, channelId)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_stat_r_icon)
                .setContentText(getString(R.string.executor_notification_description));

        // onDestroy cancels the notification by this same fixed id.
        startForeground(mNotifyId, notifyBuilder.build());
    }

    /**
     * Sends a START with new preferences only for pieces whose key is already active; unlike
     * start, it never adds a key, so updating an inactive piece does nothing. Each duplicate key
     * sends its own intent.
     */
    public static synchronized void update(Context context, String iiideaId, PieceType pieceType, Function func, JSONObject preference) {
        Timber.d("update: in");
        if (context == null || iiideaId == null || pieceType == null || func == null) {
            Timber.e("update: parameter error");
            return;
        }

        if (preference == null) {
            Timber.d("update: not preference");
            preference = new JSONObject();
        }
        Timber.d("mActiveList = %s", mActiveList);

        String updateTriggerKey = func + "_" + pieceType + "_" + iiideaId;

        if (!mActiveList.isEmpty()) {
            for (String key : mActiveList) {
                if (key.equals(updateTriggerKey)) {
                    Intent intent = new Intent(context, ExecutorCommonService.class);
                    intent.setAction(ACTION_START);
                    intent.putExtra(EXTRA_IIIDEA_ID, iiideaId);
                    intent.putExtra(EXTRA_PREFERENCE, preference.toString());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BUNDLE_PIECE_TYPE, pieceType);
                    bundle.putSerializable(BUNDLE_FUNCTION, func);
                    intent.putExtra(EXTRA_BUNDLE, bundle);
                    Timber.d("send Update geofence Intent");
                    context.startForegroundService(intent);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters and clears the receiver, so the startUp of a later instance registers it
        // again.
        if (mReceiver != null) {
            ExecutorCommonService.this.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotifyId);
            mNotificationManager = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand: in");
        // An intent that is null or has no action is ignored; START_NOT_STICKY means the system
        // will not recreate the service after killing it.
        if (intent == null || intent.getAction() == null) {
            Timber.e("onStartCommand: intent is null");


            return START_NOT_STICKY;
        }

        // Foreground setup runs before dispatch, so a dispatch that stops the service does so
        // after startForeground.
        startUp();
        functionExecution(intent);

        return START_NOT_STICKY;
    }


}

/*
 * Turns an action block's definition into a high-priority notification that opens a map search
 * when tapped. execute takes text from blockDefinition as the search query and builds a geo: view
 * intent limited to one app package. It then registers a notification channel and posts a
 * notification whose tap launches that intent. Results reach the caller only through the
 * completion callback: a one-entry map on success, or an invalid-argument error. endpoint, type
 * and payload are never read.
 */
package com.obdanex.sdk.block.executor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.obdanex.sdk.R;
import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RBCMapOpenActionExecutor implements ERActionBlockExecutor {

    /**
     * Created lazily by getInstance, so the first caller's context is kept for every later call
     * through it.
     */
    private static RBCMapOpenActionExecutor sInstance = null;
    private Context mContext;

    public RBCMapOpenActionExecutor(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance only when none exists yet; contexts passed on later calls are ignored.
     */
    public static RBCMapOpenActionExecutor getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new RBCMapOpenActionExecutor(context);
        }
        return sInstance;
    }

    @Override
    public void execute(String endpoint, String type, JSONObject payload, JSONObject blockDefinition, Completion1<Map<String, Object>> completion) {
        // A null definition fails through the completion before anything is built or posted.
        if (blockDefinition == null){
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }
        Timber.d("MapOpenActionExecutor: execute");

        try{
            // The value of the last key becomes the map search query
            Iterator<String> keys = blockDefinition.keys();
            // Stays empty when the definition has no keys, so the search query is then empty text.
            String destName = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (blockDefinition.get(key) instanceof String){
                    destName = (String) blockDefinition.get(key);
                }else {
                    // Non-string values such as numbers or booleans become their text form, e.g.
                    // 42 gives "42".
                    destName = String.valueOf( blockDefinition.get(key) );
                }
            }

            // Uri.encode escapes the query so spaces and symbols survive, e.g. "Tokyo Station"
            // becomes "Tokyo%20Station"; the 0,0 coordinates leave the place to the query text.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(destName));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage("com.google.android.apps.maps");

            String contentBody= "Tap to open Google Maps.";
            String defaultLocale = Locale.getDefault().getLanguage();
            if (defaultLocale == Locale.JAPANESE.getLanguage()) {
                contentBody="通知をタップしてGoogle Mapを開きます。";
            }
            String channelName = mContext.getString(R.string.obdanex_notification_RBCMapOpenActionExecutor);
            // A random id makes each call post a separate notification instead of replacing the
            // last one, though two calls can collide by chance.
            int notifyId = new Random().nextInt();

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id must match the one passed to the builder below, or the notification
            // has no channel to post on.
            NotificationChannel notificationChannel = new NotificationChannel("RBCMapOpenActionExecutor", channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(mContext, "RBCMapOpenActionExecutor")
                            .setSmallIcon(R.drawable.ic_stat_r_icon)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentTitle("Obdanex")
                            .setContentText(contentBody)
                            .setDefaults(Notification.DEFAULT_VIBRATE);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // FLAG_ONE_SHOT lets the tap launch only once, and FLAG_IMMUTABLE keeps the receiver
            // from changing the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            // Building through the style builds the attached builder too, so the full text shows
            // when the notification is expanded.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.setBigContentTitle("Obdanex");
            bigTextStyle.bigText(contentBody);
            notificationManager.notify(notifyId, bigTextStyle.build());

            Timber.d("MapOpenActionExecutor: Ended");

            Map<String, Object> result = new HashMap<>();
            // Callers get a single "result" entry holding a fixed string.
            result.put("result", "成功");
            completion.accept(result, null);
        } catch(JSONException e) {
            Timber.e(e);
            // A JSONException from reading the definition is reported the same way as a null
            // definition.
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
        }
    }
}

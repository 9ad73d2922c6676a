/*
 * Turns an action block's data into notification text and posts it on a high-importance channel,
 * then returns a success map to the callback. The text comes either from substituting `$key$`
 * placeholders in the required `format` preference or from wrapping a data value in the optional
 * `beginText`/`endText` preferences. Null data, or a JSON read failure, is reported as an
 * invalid-argument error instead, and no notification is posted.
 */
package com.obdanex.sdk.block.executor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.obdanex.sdk.R;
import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Action block that shows the block's data as a high-priority notification titled "Obdanex", then
 * reports {"result": "成功"} to the callback.
 */
public class RBCNotificationActionExecutor implements ERActionBlockExecutor {

  /**
   * Created lazily by getInstance, so the context from the first call is kept for every later
   * call.
   */
  private static RBCNotificationActionExecutor sInstance;
  private Context mContext;

  public RBCNotificationActionExecutor(Context context) {
    mContext = context;
  }

  public static RBCNotificationActionExecutor getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new RBCNotificationActionExecutor(context);
    }
    return sInstance;
  }

  @Override
  public void execute(String blockJsonString ,String blockId, JSONObject preference, JSONObject data, Completion1<Map<String, Object>> callback) {
    // Null data is rejected before any preference is read.
    if (data == null) {
      callback.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
      return;
    }

    Timber.d("execute");

    // A random id per call makes each execution post its own notification rather than replace the
    // previous one.
    int notificationId = new Random().nextInt();
    try {
      // `format` is required, so a missing key throws and ends in the invalid-argument branch;
      // `beginText` and `endText` fall back to empty when absent or null.
      String format = preference.getString("format");
      String beginText = "";
      if (!preference.isNull("beginText")){
        beginText = preference.getString("beginText");
      }
      String endText = "";
      if (!preference.isNull("endText")){
        endText = preference.getString("endText");
      }
      Iterator<String> keys = data.keys();
      String out_text = "";
      while (keys.hasNext()){
        String key = keys.next();
        String value;
        if (data.get(key) instanceof String){
          value = (String) data.get(key);
        }else {
          // Non-string values are stringified, for example the number 42 becomes "42".
          value = String.valueOf(data.get(key));
        }
        // With no begin or end text, every key's placeholder is replaced cumulatively: format
        // "Speed $speed$" with {speed: 60} gives "Speed 60". Otherwise out_text is overwritten on
        // each key, so only the last key iterated is shown. Empty data leaves out_text as "".
        if (beginText.isEmpty() && endText.isEmpty()){
          out_text = format = format.replace("$"+key+"$",value);
        }else {
          out_text = beginText+value+endText;
        }

      }

      NotificationManager notificationManager =
              (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

      int importance = NotificationManager.IMPORTANCE_HIGH;
      String Channel_id = "RBCNotificationActionExecutor";
      NotificationChannel mChannel = new NotificationChannel(
              Channel_id,
              mContext.getString(R.string.obdanex_notification_RBCNotificationActionExecutor),
              importance);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      // Configure the notification channel.
      mChannel.enableVibration(true);
      mChannel.enableLights(true);
      mChannel.setShowBadge(false);
      notificationManager.createNotificationChannel(mChannel);

      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,Channel_id);
      mBuilder.setSmallIcon(R.drawable.ic_stat_r_icon);
      mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
      mBuilder.setContentTitle("Obdanex");
      mBuilder.setContentText(out_text);
      mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

      // The big-text style lets long text expand, and building through the style produces the
      // builder's notification.
      NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(mBuilder);
      bigText.setBigContentTitle("Obdanex");
      bigText.bigText(out_text);
      notificationManager.notify(notificationId, bigText.build());

      Map<String, Object> response = new HashMap<>();
      response.put("result", "成功");
      callback.accept(response, null);
    } catch (JSONException e) {
      Timber.e(e);
      callback.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
    }
  }
}

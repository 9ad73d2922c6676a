/*
 * Speaks `beginText` + `inputText` + `endText` through the shared Tts instance in the device's
 * default locale. On success this method never calls the handler itself; it only hands the handler
 * to Tts before starting speech.
 */
package com.obdanex.sdk.block.executor;

import android.content.Context;

import com.obdanex.sdk.block.tts.Tts;
import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RBCTextToSpeechActionExecutor implements ERActionBlockExecutor {

  private Context mContext;
  private static RBCTextToSpeechActionExecutor sInstance;

  public RBCTextToSpeechActionExecutor(Context context) {
    mContext = context;
  }

  public static RBCTextToSpeechActionExecutor getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new RBCTextToSpeechActionExecutor(context);
    }
    return sInstance;
  }

  @Override
  public void execute(String blockJsonString ,String blockId, JSONObject preference, JSONObject data, Completion1<Map<String, Object>> ttsHandler) {
    if (data == null) {
      ttsHandler.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
      return;
    }

    Timber.d("execute");

    // The handler is stored on the shared Tts instance, replacing any handler set by an earlier
    // call.
    Tts.getInstance().ttsHandler = ttsHandler;

    String beginText = null;
    String endText = null;
    String inputText = null;

    try {
      // All three keys are required here, unlike the notification block, where begin and end text
      // are optional.
      beginText = preference.getString("beginText");
      inputText = data.getString("inputText");
      endText = preference.getString("endText");

    } catch (JSONException e) {
      // A missing key is logged and reported to the handler as an invalid argument.
      e.printStackTrace();
      ttsHandler.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
      return;
    }

    // For example "Speed " + "60" + " km/h" gives "Speed 60 km/h".
    String out_text = beginText + inputText + endText;

    Locale locale = Locale.getDefault();

    if(locale != null && out_text != null) {
      Tts.getInstance().boot(mContext, locale, out_text);
    }
  }
}

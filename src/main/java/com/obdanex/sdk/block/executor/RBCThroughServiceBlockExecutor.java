/*
 * Service-block version of the pass-through: it returns the input data as a map.
 */
package com.obdanex.sdk.block.executor;

import android.content.Context;

import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor;
import com.obdanex.sdk.ersdk.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class RBCThroughServiceBlockExecutor implements ERServiceBlockExecutor {

  public RBCThroughServiceBlockExecutor(Context context) {

  }

  @Override
  public void execute(String blockJsonString ,String blockId, JSONObject preference, JSONObject data, Completion1<Map<String, Object>> callback) {
    // Null data yields a null result and no error, as in the action variant.
    if (data == null) {
      callback.accept(null, null);
      return;
    }
    callback.accept(Utils.convertToMap(Utils.convertFromJSONObject(data)), null);
  }
}

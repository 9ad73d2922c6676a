/*
 * Executes a service block from method, path, params and preferences, and passes the result map to
 * the completion.
 */
package com.obdanex.sdk.ersdk.executor;

import com.obdanex.sdk.ersdk.Completion1;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface ERServiceBlockExecutor {
    void execute(String method, String path, JSONObject params, JSONObject pref, Completion1<Map<String, Object>> completion) throws JSONException;
}

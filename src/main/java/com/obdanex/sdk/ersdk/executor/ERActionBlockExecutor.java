/*
 * Runs an action block for the given id and event, and reports a result map through the
 * completion.
 */
package com.obdanex.sdk.ersdk.executor;

import com.obdanex.sdk.ersdk.Completion1;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface ERActionBlockExecutor {
    void execute(String id, String event, JSONObject args, JSONObject pref, Completion1<Map<String, Object>> completion) throws JSONException;
}

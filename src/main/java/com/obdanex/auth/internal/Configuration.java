/*
 * Reads the app's raw resource named erconfiguration into a static JSONObject, then returns its
 * nested objects by key. load must run before any lookup.
 */
package com.obdanex.auth.internal;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import org.json.JSONObject;

import java.io.InputStream;

public class Configuration {



    private static final String PRODUCTION_USER_SERVER = "https://store.example/";

    /**
     * Stays null until load succeeds, so calling getJSONObject first throws a
     * NullPointerException.
     */
    private static JSONObject config;

    public static JSONObject getJSONObject(String key) {
        // optJSONObject returns null when the key is absent or its value is not an object.
        return config.optJSONObject(key);
    }

    public static void load(Context context) {
        try {
            Resources resources = context.getResources();
            InputStream is = resources.openRawResource(resources.getIdentifier("erconfiguration", "raw", context.getPackageName()));
            byte[] configBytes = IOUtils.readInputStreamFully(is);
            String json = new String(configBytes, "UTF-8");
            config = new JSONObject(json);
        } catch (Exception e) {
            Log.e("FATAL:", e.toString());
            // Any failure, a missing resource for example, is logged and then rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Contract for element renderers: build one HTML fragment from block type, key, schema element and
 * default values.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;

import org.json.JSONObject;

public interface ERPreferencesElement {
    String getHtml(ERPreferencesConstants.BlockType blockType, String key, JsonElement element,JSONObject defaultValue) throws Exception;
}

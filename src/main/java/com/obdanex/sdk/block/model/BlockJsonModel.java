/*
 * Maps a preferences JSON block and turns one named entry of its properties object into a
 * PropertyModel on request.
 */
package com.obdanex.sdk.block.model;

import com.google.gson.JsonObject;
import com.obdanex.sdk.ersdk.util.Utils;

public class BlockJsonModel {
    public PreferenceBlock preferences;

    public static class PreferenceBlock {
        JsonObject properties;

        public PropertyModel getPropertyModel(final String key) {
            JsonObject node = properties.getAsJsonObject(key);
            // A missing key gives a null node, and Gson then returns null for it.
            PropertyModel property = Utils.createGson().fromJson(node, PropertyModel.class);
            return property;
        }
    }
}

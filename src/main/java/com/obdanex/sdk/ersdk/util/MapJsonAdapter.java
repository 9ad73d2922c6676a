/*
 * Gson deserializer that flattens one level of a JSON object into a map. Scalars become strings,
 * and nested values are kept as raw JSON.
 */
package com.obdanex.sdk.ersdk.util;

import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class MapJsonAdapter implements JsonDeserializer<Map<String, Object>> {
    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Arrays, bare primitives and JSON null all yield a null map instead of an error.
        if (!json.isJsonObject()) {
            return null;
        }
        // HashMap does not keep the key order of the JSON source.
        Map<String, Object> map = Maps.newHashMap();
        JsonObject obj = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            JsonElement value = entry.getValue();
            String key = entry.getKey();
            if (value.isJsonNull()) {
                map.put(key, null);
                continue;
            }
            if (value.isJsonPrimitive()) {
                // Scalars are stored in string form, so 42 becomes "42" and true becomes "true".
                map.put(key, context.deserialize(value, String.class));
            } else {
                // Nested objects and arrays are stored untouched as JsonElement, for the caller to
                // decode.
                map.put(key, value);
            }
        }
        return map;
    }
}

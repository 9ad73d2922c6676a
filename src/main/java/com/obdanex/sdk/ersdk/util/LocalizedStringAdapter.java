/*
 * Gson adapter that turns a LocalizedString into a JSON object of keys and strings, and back
 * again. It uses its own plain Gson for the inner map, so that work never loops back into this
 * adapter.
 */
package com.obdanex.sdk.ersdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obdanex.sdk.ersdk.LocalizedString;

import java.lang.reflect.Type;
import java.util.Map;

class LocalizedStringAdapter implements JsonDeserializer<LocalizedString>, JsonSerializer<LocalizedString> {

    private Gson mGson = new GsonBuilder().create();

    @Override
    public LocalizedString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<String, String> map = mGson.fromJson(json, Map.class);
        // The parsed map is handed straight to LocalizedString, with no extra checks on its keys
        // or values.
        return new LocalizedString(map);
    }

    @Override
    public JsonElement serialize(LocalizedString src, Type typeOfSrc, JsonSerializationContext context) {
        // A null source is written as JSON null rather than as an empty object.
        if (src == null) {
            return new JsonNull();
        }
        return mGson.toJsonTree(src.map());
    }
}

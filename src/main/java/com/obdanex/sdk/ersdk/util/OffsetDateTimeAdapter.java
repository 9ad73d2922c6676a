/*
 * Gson adapter that reads and writes OffsetDateTime values as ISO strings that include a zone
 * offset such as +09:00.
 */
package com.obdanex.sdk.ersdk.util;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

class OffsetDateTimeAdapter implements JsonDeserializer<OffsetDateTime>, JsonSerializer<OffsetDateTime> {

    @Override
    public OffsetDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string maps to null instead of causing a parse error.
        if (TextUtils.isEmpty(json.getAsString())) {
            return null;
        }
        // The default parse expects the same ISO offset form that serialize writes, so values
        // round-trip. Any other text throws a parse exception.
        return OffsetDateTime.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(OffsetDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return new JsonNull();
        }
        // Keeps the value's own offset rather than converting it to UTC.
        return new JsonPrimitive(src.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }
}

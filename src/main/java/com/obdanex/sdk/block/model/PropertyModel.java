/*
 * Gson target for one preference property's schema entry, with the x-prefixed, enum and default
 * JSON keys mapped to fields, plus a helper that rescales a value according to the declared unit.
 */
package com.obdanex.sdk.block.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obdanex.sdk.ersdk.LocalizedString;

public class PropertyModel {
    public String type;
    @SerializedName("x-description")
    public LocalizedString x_description;
    @SerializedName("x-unit")
    public String x_unit;
    @SerializedName("x-title")
    public LocalizedString x_title;
    @SerializedName("x-enum-titles")
    public JsonObject x_enum_titles;
    @SerializedName("enum")
    public JsonArray _enum;
    @SerializedName("default")
    public JsonElement _default;

    /**
     * Returns null when the unit is empty or not one of three handled strings; m/s and m pass
     * through, km/h is scaled to m/s, e.g. 36 km/h gives 36 * 1000 / 3600 = 10.
     */
    public Float valueWithUnit(final float value) {
        if (TextUtils.isEmpty(x_unit)) return null;
        switch (x_unit) {
            case "m/s": return value;
            case "km/h": return (value * 1000.0f) / 3600.0f;
            case "m": return value;
            default: return null;
        }
    }
}

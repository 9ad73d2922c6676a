/*
 * Holds a JSON-Schema-style preferences description that Gson fills by reflection, since there are
 * no setters. The hyphenated keys "x-field-order" and "x-custom-order" are mapped to Java fields
 * through @SerializedName. properties and x_custom_order stay as raw JsonObject trees, so callers
 * read their entries by key. Any absent key leaves its field null.
 */
package com.obdanex.sdk.ersdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Preferences implements Serializable
{
    private String type;
    private List<String> required;
    @SerializedName("x-field-order")
    private List<String> x_field_order;
    private JsonObject properties;
    @SerializedName("x-custom-order")
    private JsonObject x_custom_order;

    public JsonObject getProperties() {
        return this.properties;
    }

    public List<String> getRequired() {
        return this.required;
    }

    public String getType() {
        return type;
    }

    public JsonObject getXCustomOrder() {
        return this.x_custom_order;
    }

    public List<String> getXFieldOrder() {
        return this.x_field_order;
    }

    @Override
    public String toString()
    {
        return "{type='" + type + '\'' +
                ", required=" + required +
                ", x-field-order=" + x_field_order +
                ", properties=" + properties +
                ", x-custom-order" + x_custom_order +
                '}';
    }
}

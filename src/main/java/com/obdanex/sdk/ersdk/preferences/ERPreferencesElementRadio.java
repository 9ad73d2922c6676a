/*
 * Renders a radio-button group from one property definition by filling placeholders in a template
 * loaded once per instance. The allowed values come from a string enum, a number enum, or a
 * numeric minimum-to-maximum range stepped by multipleOf. One value is preselected: the default
 * from defaultValues, or else the first item or the minimum. Any definition it cannot use produces
 * an empty string instead of an exception.
 */
package com.obdanex.sdk.ersdk.preferences;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ERPreferencesElementRadio implements ERPreferencesElement{
    private String htmlName = "radio";
    private String elementHtmlPath = "element/radio/";

    /**
     * Template read once in the constructor and never modified, so one instance can render many
     * properties from replaced copies.
     */
    private String baseHtml;

    /**
     * Looks for a file named radio_ plus uiType plus .html at the URL's local path, and if it
     * exists loads that file through the full URL string. For example, uiType A selects
     * element/radio/radio_A.html, otherwise radio.html. An unreadable template throws here, so
     * getHtml can rely on baseHtml being non-null.
     */
    ERPreferencesElementRadio(URL basePath, String uiType){
        String tempPath = basePath.toString() + "/" + elementHtmlPath + htmlName;
        String path = tempPath + ".html";
        String tempPath2 = basePath.getPath() + "/" + elementHtmlPath + htmlName + "_" + uiType;

        File file = new File(tempPath2 + ".html");
        if(file.exists()){
            path = tempPath + "_" + uiType + ".html";
        }
        baseHtml = ERPreferencesUtils.getHtmlString(path);
        if(baseHtml == null) {
            throw new NullPointerException("radio HTML is null");
        }
    }

    @Override
    public String getHtml(ERPreferencesConstants.BlockType blockType, String key, JsonElement jsonElement, JSONObject defaultValues) {

        String setHtml = this.baseHtml;
        // Used both as the group name, which lets only one radio be checked, and as the id prefix:
        // blockType X with key mode gives X_mode, then X_mode_0, X_mode_1 and so on.
        String rootName = blockType.toString() + "_" + key;
        setHtml = setHtml.replace("__idArea__", rootName);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if(jsonObject == null){
            return setHtml;
        }

        JsonObject title = null;
        JsonObject desc= null;
        if(jsonObject.get("x-title") != null){
            title = jsonObject.get("x-title").getAsJsonObject();
        }
        if(jsonObject.get("x-description") != null) {
            desc = jsonObject.get("x-description").getAsJsonObject();
        }
        setHtml = setHtml.replace("__titleArea__", ERPreferencesUtils.getLocalizedString(title));
        setHtml = setHtml.replace("__descriptionArea__", ERPreferencesUtils.getLocalizedString(desc));
        setHtml = setHtml.replace("__pieceTypeArea__", ERPreferencesUtils.getPieceType(blockType));

        List<Object> itemList = new ArrayList<>();
        Map<String, JsonObject> enumTitles = new ArrayMap<>();


        String type = null;
        if(jsonObject.get("type") != null) {
            type = jsonObject.get("type").getAsString();
        }
        if(type != null) {
            setHtml = setHtml.replace("__valueTypeArea__", type);
        }

        String defaultLabel = null;

        /** type is null **/
        if(type == null){
            Timber.e("[SDK] type error");
            return "";

            /** type is boolean **/
        }else if(type.equals("boolean")){
            Timber.e("[SDK] type error");
            return "";

            /** type is string **/
        } else if(type.equals("string")){
            if(jsonObject.get("enum") != null && jsonObject.get("enum").getAsJsonArray() != null) {
                itemList = ERPreferencesUtils.convertToList(jsonObject.get("enum").getAsJsonArray());
            }else{
                Timber.e("[SDK] setInfo error");
                return "";
            }
            // An enum with more than 500 entries rejects the whole element; it is not cut down.
            if(500 < itemList.size()){
                Timber.e("[SDK] enum element is over 500");
                return "";
            }
            for(Object item : itemList){
                if(!(item instanceof String)){
                    Timber.e("[SDK] type error");
                    return "";
                }
            }

            try {
                // getString throws when the key is absent, which leaves defaultLabel null. That
                // case, like an empty string, falls back to the first enum item.
                defaultLabel = defaultValues.getString(key);
            } catch (JSONException e) {
                Timber.w("[SDK] No defaultValue Key=%s", key);
            }
            if(defaultLabel == null || defaultLabel.equals("")){
                if(itemList.isEmpty()){
                    Timber.e("[SDK] setInfo error");
                    return "";
                }
                defaultLabel = itemList.get(0).toString();
            }

            /** type is number **/
        }else if(type.equals("number")){

            try {
                // The default goes through the same numberFormat helper as every item, so the
                // string comparison that sets checked can match. For example, a default of 2 and
                // an enum item 2 produce the same text.
                double defaultLabelInt = defaultValues.getDouble(key);
                defaultLabel = ERPreferencesUtils.numberFormat(defaultLabelInt);
            } catch (JSONException e) {
                Timber.w("[SDK] No defaultValue Key=%s", key);
            }

            if(jsonObject.get("enum") != null && jsonObject.get("enum").getAsJsonArray() != null) {
                List<Object> list = ERPreferencesUtils.convertToList(jsonObject.get("enum").getAsJsonArray());
                if(500 < list.size()){
                    Timber.e("[SDK] enum element is over 500");
                    return "";
                }
                for(Object item : list){
                    // Any item that is not a Double ends rendering with an empty string, and
                    // nothing is logged.
                    if(item instanceof Double) {
                        itemList.add(ERPreferencesUtils.numberFormat((double) item));
                    }else {
                        return "";
                    }
                }
                if(defaultLabel == null || defaultLabel.equals("")){
                    if(itemList.isEmpty()){
                        Timber.e("[SDK] setInfo error");
                        return "";
                    }
                    // itemList already holds formatted strings, so the first item is parsed back
                    // to a double before it becomes the default.
                    defaultLabel = ERPreferencesUtils.numberFormat(Double.parseDouble((String) itemList.get(0)));
                }
            }else{
                // Without an enum, a range is required. A missing maximum returns empty, and a
                // missing minimum counts as 0.0.
                if(jsonObject.get("maximum") == null) {
                    return "";
                }

                Number max = jsonObject.get("maximum").getAsNumber();
                Number min = jsonObject.get("minimum") != null ? jsonObject.get("minimum").getAsNumber() : null;
                if(min == null){
                    min = 0.0;
                }
                // This case is only logged. When maximum is below minimum, the loop below simply
                // adds no items.
                if(max.intValue() < min.intValue()){
                    Timber.e("[SDK] maximum is less than minimum");
                }
                if(defaultLabel == null || defaultLabel.equals("") || min.doubleValue() > Double.parseDouble(defaultLabel)){
                    defaultLabel = min.toString();
                }

                Number multiplex = jsonObject.get("multipleOf") != null ? jsonObject.get("multipleOf").getAsNumber() : null;
                if(multiplex == null){
                    multiplex = 0.1;
                }
                // BigDecimal.valueOf keeps each step an exact decimal, so repeated additions do
                // not drift. For example, min 0, max 1 and multipleOf 0.5 yield 0, 0.5 and 1, and
                // the inclusive compare keeps max.
                for(BigDecimal i = BigDecimal.valueOf(min.doubleValue()); i.compareTo(BigDecimal.valueOf(max.doubleValue())) <= 0; i = i.add(BigDecimal.valueOf(multiplex.doubleValue()))){
                    itemList.add(ERPreferencesUtils.numberFormat(i.doubleValue()));
                }
            }
        }else{
            Timber.e("[SDK] type error");
            return "";
        }

        // The default is encoded because it is inserted into the template's markup.
        setHtml = setHtml.replace("__valueArea__", TextUtils.htmlEncode(defaultLabel));

        if(jsonObject.get("x-enum-titles") != null && jsonObject.get("x-enum-titles").getAsJsonObject() != null){
            Map<String, JsonObject> map = ERPreferencesUtils.convertToMap(jsonObject.get("x-enum-titles").getAsJsonObject());
            for(String mapkey : map.keySet()){
                enumTitles.put(mapkey, map.get(mapkey));
            }
        }

        StringBuilder temHtml = new StringBuilder();
        int counter = 0;
        for(Object item : itemList){
            String selected = "";
            // Exact string equality with defaultLabel marks the preselected item; if nothing
            // matches, no radio starts checked.
            if(item.toString().equals(defaultLabel)) {
                selected = "checked";
            }
            // An item without an entry in x-enum-titles uses its own value as its label.
            JsonObject itemTitle = enumTitles.get(item.toString());
            String value = null;
            if(itemTitle != null) {
                value = ERPreferencesUtils.getLocalizedString(itemTitle);
            }
            if(itemTitle == null){
                value = item.toString();
            }
            // The running counter gives the input and its label the same id and for value, so
            // clicking the label selects that radio.
            temHtml.append("<input type=\"radio\" name=")
                    .append(rootName)
                    .append(" id=")
                    .append(rootName)
                    .append("_")
                    .append(counter)
                    .append(" value=\"")
                    .append(TextUtils.htmlEncode(item.toString()))
                    .append("\" ")
                    .append(selected)
                    .append("><label for=")
                    .append(rootName)
                    .append("_")
                    .append(counter)
                    .append(">")
                    .append(TextUtils.htmlEncode(value))
                    .append("</label><br>");
            counter ++;

        }
        setHtml = setHtml.replace("__inputArea__", temHtml.toString());
        return setHtml;
    }
}

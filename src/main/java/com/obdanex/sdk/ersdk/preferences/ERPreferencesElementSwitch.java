/*
 * Renders an on/off switch from a property definition by filling a template loaded once per
 * instance. The only value taken from defaultValues decides whether the switch starts checked.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ERPreferencesElementSwitch implements ERPreferencesElement{
    private String htmlName = "switch";
    private String elementHtmlPath = "element/switch/";

    /**
     * Template read once; every call replaces placeholders in a copy.
     */
    private String baseHtml;

    /**
     * Prefers element/switch/switch_ plus uiType .html when that file exists locally, otherwise
     * switch.html. A template that cannot be read throws at construction.
     */
    ERPreferencesElementSwitch(URL basePath, String uiType){
        String tempPath = basePath.toString() + "/" + elementHtmlPath + htmlName;
        String path = tempPath + ".html";
        String tempPath2 = basePath.getPath() + "/" + elementHtmlPath + htmlName + "_" + uiType;

        File file = new File(tempPath2 + ".html");
        if(file.exists()){
            path = tempPath + "_" + uiType + ".html";
        }
        baseHtml = ERPreferencesUtils.getHtmlString(path);
        if(baseHtml == null) {
            throw new NullPointerException("switch HTML is null");
        }
    }

    @Override
    public String getHtml(ERPreferencesConstants.BlockType blockType, String key, JsonElement jsonElement, JSONObject defaultValues) {

        String setHtml = this.baseHtml;
        setHtml = setHtml.replace("__idArea__", blockType.toString() + "_" + key);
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
        setHtml = setHtml.replace("__typeArea__", "text");

        String type = null;
        if(jsonObject.get("type") != null) {
            type = jsonObject.get("type").getAsString();
        }
        // With no type key, the __valueTypeArea__ placeholder stays in the output unchanged.
        if(type != null) {
            setHtml = setHtml.replace("__valueTypeArea__", type);
        }

        boolean tempIf = false;
        try {
            // getBoolean throws for a missing key or a value it cannot read as boolean, and in
            // both cases the switch starts unchecked.
            boolean tempValueInt = defaultValues.getBoolean(key);
            if(tempValueInt){
                tempIf = true;
            }
        } catch (JSONException e) {
            Timber.w("[SDK] No defaultValue Key=%s", key);
        }
        // The placeholder receives the attribute word itself: checked for a true default, and an
        // empty string otherwise.
        setHtml = setHtml.replace("__valueArea__", tempIf ? "checked" : "");
        return setHtml;
    }
}

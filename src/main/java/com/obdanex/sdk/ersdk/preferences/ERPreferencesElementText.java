/*
 * Renders a single-line text input from a property definition. It fills a template read once per
 * instance with id, title, description, piece type, input type text, limits and the starting
 * value. The limits come from maximum and minimum as strings, defaulting to 5000 and 0. The
 * starting value comes from defaultValues and is empty when the key is absent.
 */
package com.obdanex.sdk.ersdk.preferences;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ERPreferencesElementText implements ERPreferencesElement{
    private String htmlName= "text";
    private String elementHtmlPath = "element/text/";

    /**
     * Template read once; never changed, so every call starts from the same text.
     */
    private String baseHtml;

    /**
     * Chooses element/text/text_ plus uiType .html when that file exists at the URL's local path,
     * otherwise text.html. It throws if neither can be loaded.
     */
    ERPreferencesElementText(URL basePath, String uiType){

        String tempPath = basePath.toString() + "/" + elementHtmlPath + htmlName;
        String path = tempPath + ".html";
        String tempPath2 = basePath.getPath() + "/" + elementHtmlPath + htmlName + "_" + uiType;

        File file = new File(tempPath2 + ".html");
        if(file.exists()){
            path = tempPath + "_" + uiType + ".html";
        }
        baseHtml = ERPreferencesUtils.getHtmlString(path);
        if(baseHtml == null) {
            throw new NullPointerException("text HTML is null");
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
        // No pattern is taken from the definition, so this placeholder is always cleared.
        String pattern = "";

        setHtml = setHtml.replace("__patternArea__", pattern);

        String type = null;
        if(jsonObject.get("type") != null) {
            type = jsonObject.get("type").getAsString();
        }
        if(type != null) {
            setHtml = setHtml.replace("__valueTypeArea__", type);
        }

        // Each bound is read as a string, encoded, and quoted as both a length and a value limit.
        // For example, maximum 20 gives maxlength="20" max="20"; without a maximum the limit is
        // 5000.
        String max = (jsonObject.get("maximum") != null) ? "maxlength=\"" + TextUtils.htmlEncode(jsonObject.get("maximum").getAsString()) + "\" max=\"" + TextUtils.htmlEncode(jsonObject.get("maximum").getAsString()) + "\"" : "maxlength=\"5000\" max=\"5000\"";
        String min = (jsonObject.get("minimum") != null) ? "minlength=\"" + TextUtils.htmlEncode(jsonObject.get("minimum").getAsString()) + "\" min=\"" + TextUtils.htmlEncode(jsonObject.get("minimum").getAsString()) + "\"" : "minlength=\"0\" min=\"0\"";
        setHtml = setHtml.replace("__maxLengthArea__", max);
        setHtml = setHtml.replace("__minLengthArea__", min);

        // Stays empty when getString throws for a missing key, so the input starts blank. The
        // value is encoded because it lands inside markup.
        String tempValueInt = "";
        try {
            tempValueInt = defaultValues.getString(key);
        } catch (JSONException e) {
            Timber.w("[SDK] No defaultValue Key=%s", key);
        }
        setHtml = setHtml.replace("__valueArea__", TextUtils.htmlEncode(tempValueInt));
        return setHtml;
    }
}

/*
 * Renders a numeric slider from a property definition by filling a template loaded once per
 * instance. getHtml requires both maximum and minimum, writes them as length and range attributes,
 * and sets the step from multipleOf, defaulting to 0.1. The starting value comes from
 * defaultValues and is raised to minimum when it is lower. Missing or unreadable bounds, or a
 * maximum below minimum, yield an empty string.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ERPreferencesElementSlider implements ERPreferencesElement{
    private String htmlName = "slider";
    private String elementHtmlPath = "element/slider/";

    /**
     * Shared template that is never modified; each call substitutes into a copy.
     */
    private String baseHtml;

    /**
     * Uses element/slider/slider_ plus uiType .html when that file exists locally, otherwise
     * slider.html. An unreadable template throws here.
     */
    ERPreferencesElementSlider(URL basePath, String uiType){
        String tempPath = basePath.toString() + "/" + elementHtmlPath + htmlName;
        String path = tempPath + ".html";
        String tempPath2 = basePath.getPath() + "/" + elementHtmlPath + htmlName + "_" + uiType;

        File file = new File(tempPath2 + ".html");
        if(file.exists()){
            path = tempPath + "_" + uiType + ".html";
        }
        baseHtml = ERPreferencesUtils.getHtmlString(path);
        if(baseHtml == null) {
            throw new NullPointerException("slider HTML is null");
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
        if(type != null) {
            setHtml = setHtml.replace("__valueTypeArea__", type);
        }

        String max = "";
        Number maxValue;
        int maxInt;
        try {
            // getAsInt also serves as the presence check: a missing key makes get return null. The
            // resulting exception, like a parse failure, is caught and turns into an empty result.
            maxInt = jsonObject.get("maximum").getAsInt();
        }catch (Exception e){
            Timber.e("[SDK] maximum error");
            return "";
        }
        // The attribute uses the original number rather than the int. For example, maximum 2.5
        // writes max=2.5 while maxInt is 2.
        maxValue = jsonObject.get("maximum").getAsNumber();
        max = "maxlength=" + maxValue + " max=" + maxValue;

        String min = "";
        Number minValue;
        int minInt;
        try {
            minInt = jsonObject.get("minimum").getAsInt();
        }catch (Exception e){
            Timber.e("[SDK] minimum error");
            return "";
        }
        minValue = jsonObject.get("minimum").getAsNumber();
        min = "minlength=" + minValue + " min=" + minValue;

        // The bounds are compared as ints, so 2.5 and 2.2 count as equal and pass.
        if(maxInt < minInt){
            Timber.e("[SDK] maximum is less than minimum");
            return "";
        }

        setHtml = setHtml.replace("__maxLengthArea__", max);
        setHtml = setHtml.replace("__minLengthArea__", min);
        String step = "step=";
        if(jsonObject.get("multipleOf") != null) {
            step += jsonObject.get("multipleOf").getAsNumber();
        }else{
            step += "0.1";
        }

        setHtml = setHtml.replace("__stepArea__", step);

        // Starting at minimum gives a valid position even without a default. A default below
        // minimum is raised, so minimum 5 with default 3 renders 5.
        double tempValueInt = minValue.doubleValue();
        try {
            tempValueInt = defaultValues.getDouble(key);
            if(minValue.doubleValue() > tempValueInt){
                tempValueInt = minValue.doubleValue();
            }
        } catch (JSONException e) {
            Timber.w("[SDK] No defaultValue Key=%s", key);
        }
        String tempValue = ERPreferencesUtils.numberFormat(tempValueInt);

        setHtml = setHtml.replace("__valueArea__", tempValue);

        return setHtml;
    }
}

/*
 * Renders an hours-and-minutes picker from a default pair of numbers by writing two digits for
 * each into four placeholders of a template loaded once per instance. splitInteger turns each
 * number into its decimal digits, and getHtml pads a single digit with a leading zero before
 * substitution. A missing default shows every digit as 0.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ERPreferencesElementTime implements ERPreferencesElement{
    private String htmlName = "time";
    private String elementHtmlPath = "element/time/";

    /**
     * Template loaded once; each call fills a copy.
     */
    private String baseHtml;

    /**
     * Uses element/time/time_ plus uiType .html when that file exists locally, otherwise
     * time.html. An unreadable template throws here.
     */
    ERPreferencesElementTime(URL basePath, String uiType){

        String tempPath = basePath.toString() + "/" + elementHtmlPath + htmlName;
        String path = tempPath + ".html";
        String tempPath2 = basePath.getPath() + "/" + elementHtmlPath + htmlName + "_" + uiType;

        File file = new File(tempPath2 + ".html");
        if(file.exists()){
            path = tempPath + "_" + uiType + ".html";
        }
        baseHtml = ERPreferencesUtils.getHtmlString(path);
        if(baseHtml == null) {
            throw new NullPointerException("time HTML is null");
        }
    }

    /**
     * Returns the decimal digits, most significant first, by taking number % 10 and inserting it
     * at the front on each pass. For example, 45 gives [4, 5] and 7 gives [7]. Zero is
     * special-cased to [0, 0] because the loop would not run for it.
     */
    private List<Integer> splitInteger(int number){
        List<Integer> result = new ArrayList<>();

        if(number == 0){
            result.add(0);
            result.add(0);
            return result;
        }

        while( number > 0){
            int digit = number % 10;
            result.add(0, digit);
            number /= 10;
        }
        return result;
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
        JsonObject desc = null;
        if(jsonObject.get("x-title") != null){
            title = jsonObject.get("x-title").getAsJsonObject();
        }
        if(jsonObject.get("x-description") != null){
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

        // Both values start at 0. If the array has only one element, getInt(1) throws after the
        // hour is stored, so the minute stays 0.
        int[] value = {0, 0};
        try {
            JSONArray tmpArrayJson = defaultValues.getJSONArray(key);
            value[0] = tmpArrayJson.getInt(0);
            value[1] = tmpArrayJson.getInt(1);
        } catch (JSONException e) {
            Timber.w("[SDK] No defaultValue Key=%s", key);
        }

        List<Integer> timeHour = splitInteger(value[0]);
        List<Integer> timeMinutes = splitInteger(value[1]);
        // Padding ensures two entries: 9 becomes [0, 9], so the first-digit placeholder shows 0.
        if(timeHour.size() == 1){
            timeHour.add(0, 0);
        }
        if(timeMinutes.size() == 1){
            timeMinutes.add(0, 0);
        }

        setHtml = setHtml.replace("__timeHourFirstDigit__", timeHour.get(0).toString());
        setHtml = setHtml.replace("__timeHourSecondDigit__", timeHour.get(1).toString());
        setHtml = setHtml.replace("__timeMinutesFirstDigit__", timeMinutes.get(0).toString());
        setHtml = setHtml.replace("__timeMinutesSecondDigit__", timeMinutes.get(1).toString());

        return setHtml;
    }
}

/*
 * Builds the HTML for a map settings element from a template loaded once in the constructor,
 * preferring map_<lang>.html over map.html when the localized file exists. getHtml replaces the
 * id, title, description and piece type, and substitutes the schema type only when the property
 * declares one. It writes the saved value for the key as a JSON array string, defaulting to "[]".
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 設定画面マップ要素クラス
 */
public class ERPreferencesElementMap implements ERPreferencesElement {

    // element名
    private String htmlName = "map";

    // 読み込みhtmlのパス
    private String elementHtmlPath = "element/map/";

    // ベースhtml
    private String baseHtml;

    /**
     * A null template throws at construction, so getHtml can rely on baseHtml.
     */
    ERPreferencesElementMap(URL baseUrl, String lang) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl.toString());
        sb.append("/");

        String htmlFileName;
        File file = new File(baseUrl.getPath() + "/" + elementHtmlPath + htmlName + "_" + lang + ".html");
        if (file.exists()) {
            htmlFileName = htmlName + "_" + lang + ".html";
        } else {
            htmlFileName = htmlName + ".html";
        }
        sb.append(elementHtmlPath);
        sb.append(htmlFileName);

        baseHtml = ERPreferencesUtils.getHtmlString(sb.toString());
        if (baseHtml == null) {
            throw new NullPointerException("map HTML is null");
        }
    }

    /**
     * HTMLの取得
     * @param blockType ブロック種別
     * @param key 対象キー名
     * @param property プロパティ情報
     * @param defaultValue 既存設定値
     * @return HTML
     */
    @Override
    public String getHtml(ERPreferencesConstants.BlockType blockType, String key, JsonElement property, JSONObject defaultValue) {

        String html = baseHtml.replace("__idArea__", blockType.toString() + "_" + key);
        JsonObject propertyObject = property.getAsJsonObject();
        if (propertyObject == null) {
            return html;
        }

        JsonObject xTitle = propertyObject.get("x-title") != null ? propertyObject.get("x-title").getAsJsonObject() : null;
        JsonObject xDescription = propertyObject.get("x-description") != null ? propertyObject.get("x-description").getAsJsonObject() : null;
        html = html.replace("__titleArea__", ERPreferencesUtils.getLocalizedString(xTitle));
        html = html.replace("__descriptionArea__", ERPreferencesUtils.getLocalizedString(xDescription));
        html = html.replace("__pieceTypeArea__", ERPreferencesUtils.getPieceType(blockType));

        String valueType = null;
        // typeの取得
        if (propertyObject.get("type") != null) {
            valueType = propertyObject.get("type").getAsString();
        }
        // When the property has no type, the __valueTypeArea__ placeholder is left in the output
        // unchanged.
        if (valueType != null) {
            html = html.replace("__valueTypeArea__", valueType);
        }


        String value = "[]";
        // 設定値の取得
        try {
            // A missing key or a non-array value throws JSONException, which is logged as a
            // warning, and the value stays "[]". A saved [35.6, 139.7] is written as
            // "[35.6,139.7]".
            value = defaultValue.getJSONArray(key).toString();
        } catch (JSONException e) {
            Timber.w("[SDK] No defaultValue Key=%s", key);
        }
        html = html.replace("__valueArea__", value);

        return html;
    }
}

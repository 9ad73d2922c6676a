/*
 * Builds the HTML for a "use current location" settings element from a template loaded once in the
 * constructor, with the same language-specific-file fallback as the other elements. getHtml fills
 * the id, title, description and piece type, and fixes the input type to text and the value type
 * to array. When the property gives no title or description, a built-in Japanese or English text
 * is chosen from the device locale. The current value is the JSON array stored under
 * x-Obdanex__currentLocation in the saved settings, or "[]" when absent.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 設定画面位置情報要素クラス
 */
public class ERPreferencesElementLocation implements ERPreferencesElement {

    // element名
    private String htmlName = "location";

    // 読み込みhtmlのパス
    private String elementHtmlPath = "element/location/";

    // ベースhtml
    private String baseHtml;

    ERPreferencesElementLocation(URL baseUrl, String lang) {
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
            throw new NullPointerException("text HTML is null");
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

        // The language is read from the default Locale on every call, so a locale change takes
        // effect on the next render. Only "ja" selects the Japanese fallback texts.
        String lang = Locale.getDefault().getLanguage();

        String html = baseHtml.replace("__idArea__", blockType.toString() + "_" + key);

        // A null property is treated as an empty object, so both fallback texts are used instead
        // of failing.
        JsonObject propertyObject = new JsonObject();
        if (property != null) {
            propertyObject = property.getAsJsonObject();
        }
        if (propertyObject == null) {
            return html;
        }

        String title = propertyObject.get("x-title") != null ? ERPreferencesUtils.getLocalizedString(propertyObject.get("x-title").getAsJsonObject()) : (lang.equals("ja") ? "現在位置情報の指定" : "Use Current Location?");
        String subTitle = propertyObject.get("x-description") != null ? ERPreferencesUtils.getLocalizedString(propertyObject.get("x-description").getAsJsonObject()) : (lang.equals("ja") ? "チェックボックスをONにすると現在の位置情報を利用します。(位置情報を利用する場合は実行に時間がかかります。)\n位置情報を利用しない場合はチェックボックスをOFFにして、下記に表示されるマップから位置を選択してください。" : "Check this box to use your current location.  If you don't want to use your current location, please leave this box un-checked and instead select the location you would like to use from the map below. (Note: When using current location, iiidea execution may take a little longer).");
        html = html.replace("__titleArea__", title);
        html = html.replace("__descriptionArea__", subTitle);
        html = html.replace("__pieceTypeArea__", ERPreferencesUtils.getPieceType(blockType));
        html = html.replace("__typeArea__", "text");

        String valueType = null;
        // typeの取得
        if (propertyObject.get("type") != null) {
            valueType = propertyObject.get("type").getAsString();
        }
        // The value type is always "array" whatever the property's type, matching the JSON array
        // written into the value area.
        html = html.replace("__valueTypeArea__", "array");

        String value = "[]";
        // isNull is true both for a missing key and for a JSON null, so either leaves "[]". A
        // non-array value throws JSONException, which is logged and also leaves "[]".
        if (defaultValue != null && !defaultValue.isNull("x-Obdanex__currentLocation")) {
            try {
                value = defaultValue.getJSONArray("x-Obdanex__currentLocation").toString();
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        html = html.replace("__valueArea__", value);

        return html;
    }
}

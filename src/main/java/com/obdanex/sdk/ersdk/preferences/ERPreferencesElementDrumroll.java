/*
 * Builds the HTML for a drop-down settings element from a JSON-schema-like property description.
 * The constructor loads a template once, picking a language-specific file when one exists beside
 * the base URL, and getHtml fills its __xxxArea__ placeholders on each call. getHtml turns a
 * string enum, a number enum or a numeric minimum/maximum/multipleOf range into a list of option
 * values. It then picks the selected value from the saved settings or a fallback and emits one
 * option tag per value. Any schema it cannot render (boolean, unknown or missing type, wrong enum
 * entry types, more than 500 options) yields an empty string instead of a partial element.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 設定画面ドラムロール要素クラス
 */
public class ERPreferencesElementDrumroll implements ERPreferencesElement {

    // element名
    private String htmlName = "drumroll";

    // 読み込みhtmlのパス
    private String elementHtmlPath = "element/drumroll/";

    // ベースhtml
    private String baseHtml;

    /**
     * Composes the template URL as baseUrl + "/element/drumroll/" + file name. The existence check
     * uses baseUrl.getPath() on the local file system, so for lang "en" it tries drumroll_en.html
     * and falls back to drumroll.html. A null template aborts construction, so baseHtml is
     * non-null for every instance.
     */
    ERPreferencesElementDrumroll(URL baseUrl, String lang) {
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
            throw new NullPointerException("drumroll HTML is null");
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

        // The id is the block type's string plus "_" plus the key, so the same key under two block
        // types yields distinct ids.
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
        List<Object> values = new ArrayList<>();
        Map<String, JsonObject> xEnumTitles = new ArrayMap<>();

        // typeの取得
        if (propertyObject.get("type") != null) {
            valueType = propertyObject.get("type").getAsString();
        }
        // Without a type nothing else can be decided, so the whole element is dropped by returning
        // an empty string.
        if (valueType != null) {
            html = html.replace("__valueTypeArea__", valueType);
        } else {
            return "";
        }

        String value = null;

        if (!valueType.equals("boolean")) {
            if (valueType.equals("string")) {
                // A string drop-down requires an enum array, every entry must be a String, and
                // there may be at most 500 entries; otherwise the element is dropped.
                if (propertyObject.get("enum") != null && propertyObject.get("enum").getAsJsonArray() != null) {
                    values = ERPreferencesUtils.convertToList(propertyObject.get("enum").getAsJsonArray());
                    if (500 < values.size()) {
                        Timber.e("[SDK] enum element is over 500");
                        return "";
                    }
                    for (Object obj : values) {
                        if (obj instanceof String) {
                        } else {
                            Timber.e("[SDK] type error");
                            return "";
                        }
                    }
                } else {
                    Timber.e("[SDK] setInfo error");
                    return "";
                }

                // 設定値の取得
                try {
                    // A missing key throws JSONException, which is only logged. The value then
                    // stays null and the first enum entry is used below; for example, enum
                    // ["low","high"] with no saved value selects "low".
                    value = defaultValue.getString(key);
                } catch (JSONException e) {
                    Timber.w("[SDK] No defaultValue Key=%s", key);
                }

                if (value == null || value.equals("")) {
                    if (values.isEmpty()) {
                        Timber.e("[SDK] setInfo error");
                        return "";
                    }
                    value = (String)values.get(0);
                }
            } else if (valueType.equals("number")) {
                // 設定値の取得
                try {
                    // Saved numbers go through numberFormat so they compare as strings against the
                    // option values, which come from the same formatter.
                    value = ERPreferencesUtils.numberFormat(defaultValue.getDouble(key));
                } catch (JSONException e) {
                    Timber.w("[SDK] No defaultValue Key=%s", key);
                }

                if (propertyObject.get("enum") != null && propertyObject.get("enum").getAsJsonArray() != null) {
                    List<Object> enum_list = ERPreferencesUtils.convertToList(propertyObject.get("enum").getAsJsonArray());
                    // Each enum entry must be a Double after conversion and is stored as its
                    // formatted string, so values holds Strings here. That is why the fallback
                    // below parses values.get(0) back to a double before formatting it again.
                    for (Object obj : enum_list) {
                        if (obj instanceof Double) {
                            if (500 < enum_list.size()) {
                                Timber.e("[SDK] enum element is over 500");
                                return "";
                            }
                            values.add(ERPreferencesUtils.numberFormat((Double) obj));
                        } else {
                            Timber.e("[SDK] type error");
                            return "";
                        }
                    }

                    if (value == null || value.equals("")) {
                        if (values.isEmpty()) {
                            Timber.e("[SDK] setInfo error");
                            return "";
                        }
                        value = ERPreferencesUtils.numberFormat(Double.parseDouble((String)values.get(0)));
                    }
                } else {
                    // Without an enum the options come from a range. Maximum is required, minimum
                    // defaults to 0.0, and a saved value below the minimum is raised to it.
                    if (propertyObject.get("maximum") != null) {
                        Number max = propertyObject.get("maximum").getAsNumber();
                        Number min = propertyObject.get("minimum") != null ? propertyObject.get("minimum").getAsNumber() : null;
                        min = min != null ? min : 0.0;

                        if (value == null || value.equals("")) {
                            value = min.toString();
                        } else if (min.doubleValue() > Double.parseDouble(value)) {
                            value = min.toString();
                        }

                        Number multipleOf = propertyObject.get("multipleOf") != null ? propertyObject.get("multipleOf").getAsNumber() : null;
                        multipleOf = multipleOf != null ? multipleOf : 0.1;
                        // Stepping uses BigDecimal so repeated additions stay exact decimal sums.
                        // With min 0, max 1 and multipleOf 0.25 the loop yields 0, 0.25, 0.5, 0.75
                        // and 1 (five options). With the default step 0.1 from 0 to 100 it would
                        // need 1001 options, so the 500 check below aborts it.
                        BigDecimal tmpValue = BigDecimal.valueOf(min.doubleValue());
                        while (tmpValue.compareTo(BigDecimal.valueOf(max.doubleValue())) <= 0) {
                            values.add(ERPreferencesUtils.numberFormat(tmpValue.doubleValue()));
                            tmpValue = tmpValue.add(BigDecimal.valueOf(multipleOf.doubleValue()));

                            if (500 < values.size()) {
                                Timber.e("[SDK] enum element is over 500");
                                return "";
                            }
                        }
                    } else {
                        Timber.e("[SDK] maximum value none");
                        return "";
                    }
                }
            } else {
                return "";
            }

            html = html.replace("__valueArea__", value);

            // Enum titles are copied into xEnumTitles keyed by option string, so a key such as
            // "0.5" must match the formatted option text exactly to supply a label.
            if (propertyObject.get("x-enum-titles") != null && propertyObject.get("x-enum-titles").getAsJsonObject() != null) {
                Map<String, JsonObject> enumTitles = ERPreferencesUtils.convertToMap(propertyObject.get("x-enum-titles").getAsJsonObject());
                for (String key1 : enumTitles.keySet()) {
                    xEnumTitles.put(key1, enumTitles.get(key1));
                }
            }

            // option文の作成
            StringBuilder optionTag = new StringBuilder();
            // An option is marked selected when its string equals value. Its label is the
            // localized enum title if one exists, else the raw value, and both value and label are
            // HTML-encoded before insertion.
            Iterator i = values.iterator();
            while (i.hasNext()) {
                Object obj = i.next();
                String _valueSelect = obj.toString().equals(value) ? "selected" : "";
                JsonObject xEumTitle = xEnumTitles.get(obj.toString());
                String _value = xEumTitle != null ? ERPreferencesUtils.getLocalizedString(xEumTitle) : null;
                String _label = xEumTitle == null ? obj.toString() : _value;
                optionTag.append("<option ")
                        .append(_valueSelect)
                        .append(" value=\"")
                        .append(TextUtils.htmlEncode(obj.toString()))
                        .append("\">")
                        .append(_label == null ? null : TextUtils.htmlEncode(_label))
                        .append("</option>");
            }

            html = html.replace("__optionArea__", optionTag.toString());

        } else {
            // Boolean properties are not rendered by this element and give an empty string.
            return "";
        }

        return html;
    }
}

/*
 * Renders a calendar input element by filling a cached HTML template. The constructor loads the
 * template once, preferring a flavor-specific file. getHtml then fills in the id, escaped title
 * and description, piece type, value type and escaped default value.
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

public class ERPreferencesElementCalendar implements ERPreferencesElement {
    private String htmlName = "calendar";
    private String elementHtmlPath = "element/calendar/";
    private String baseHtml = null;

    /**
     * The flavor file is checked on the local file system under url's path but is loaded through
     * the URL string. A template that cannot be loaded throws at construction.
     */
    ERPreferencesElementCalendar(URL url, String erFlavor) {
        String flavor = erFlavor;

        // htmlの存在を確認
        String root = url.toString() + "/";
        String baseHtmlPath = root + elementHtmlPath + htmlName +".html";
        // flavor別のHTMLが存在する場合はそちらを使う
        File file = new File(url.getPath() + "/" + elementHtmlPath + htmlName + "_" + flavor + ".html");
        if(file.exists()) {
            baseHtmlPath = root + elementHtmlPath + htmlName + "_" +  flavor +".html";
        }

        //ベースのHTMLを読み込む
        baseHtml = ERPreferencesUtils.getHtmlString(baseHtmlPath);
        if(baseHtml==null) {
            throw new NullPointerException("calendar HTML is null");
        }
    }

    @Override
    public String getHtml(ERPreferencesConstants.BlockType blockType, String key, JsonElement element, JSONObject defaultValue) {
        // The id joins the enum name and key, for example trigger and date give trigger_date.
        String html = baseHtml.replace(ERPreferencesConstants.ElementTag.id, blockType.toString() + "_" + key);

        JsonObject obj = element.getAsJsonObject();
        if(obj == null){
            return html;
        }

        // x-title and x-description must be JSON objects when present; when missing, null is
        // passed to getLocalizedString.
        JsonObject with = obj.get("x-title") != null ? obj.get("x-title").getAsJsonObject() : null;
        JsonObject des = obj.get("x-description") != null ? obj.get("x-description").getAsJsonObject() : null;

        // Title and description are HTML-escaped. The type marker is always set to text, whatever
        // the schema says.
        html = html.replace(ERPreferencesConstants.ElementTag.title, htmlEncode(ERPreferencesUtils.getLocalizedString(with)))
                .replace(ERPreferencesConstants.ElementTag.description, htmlEncode(ERPreferencesUtils.getLocalizedString(des)))
                .replace(ERPreferencesConstants.ElementTag.pieceType, ERPreferencesUtils.getPieceType(blockType))
                .replace(ERPreferencesConstants.ElementTag.type, "text");
        // Without a type field, the valueType marker stays in the HTML unreplaced.
        String type = obj.get("type") != null ? obj.get("type").getAsString() : null;
        if (type != null) {
            html = html.replace(ERPreferencesConstants.ElementTag.valueType, type);
        }

        String value = null;
        try {
            // A missing key becomes an empty value and a warning. The value is escaped before
            // insertion.
            value = defaultValue.getString(key);
        } catch (JSONException e) {
            //getが失敗した場合　＝＞　KEYが存在しない場合は戻り値"";
            value = "";
            Timber.w("[SDK] No defaultValue Key=%s", key);
        }
        html = html.replace(ERPreferencesConstants.ElementTag.value, htmlEncode(value));
        return html;
    }

    private static String htmlEncode(String text) {
        // Null becomes an empty string.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}

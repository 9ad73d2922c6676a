/*
 * Fills a caller-supplied HTML template with an element id, a localized title and description, and
 * a piece type derived from the block type. Unlike the file-backed elements, it loads nothing
 * itself and takes no saved value.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 設定画面Html要素クラス
 */
public class ERPreferencesElementHtml {

    // ベースhtml
    private String baseHtml;

    ERPreferencesElementHtml(String baseHtml) {
        this.baseHtml = baseHtml;
    }

    /**
     * HTMLの取得
     * @param blockType ブロック種別
     * @param key 対象キー名
     * @param property プロパティ情報
     * @return HTML
     */
    public String getHtml(ERPreferencesConstants.BlockType blockType, String key, JsonElement property) {

        // Only these four placeholders are replaced; any other placeholder in the template is
        // returned as it is.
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

        return html;
    }
}

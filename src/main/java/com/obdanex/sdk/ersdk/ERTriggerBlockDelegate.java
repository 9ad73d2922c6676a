/*
 * Callback the host receives when a trigger block fires, with any personal-information data.
 */
package com.obdanex.sdk.ersdk;

import android.content.Context;

import java.util.Map;

public interface ERTriggerBlockDelegate {

    /**
     * トリガーブロック起動時callback
     * @param context
     * @param piData pi付きの場合該当情報 無しの場合null
     */
    void didTrigger(final Context context, final Map<String, Object> piData);
}

/*
 * English and Japanese default title and description text for the current-location element.
 */
package com.obdanex.sdk.ersdk.preferences;

public class ERPreferencesDefaultText {
    /**
     * The _en and _ja suffixes mark the language. The Japanese description contains a line break.
     */
    class elementLocation {
        static final String title_en = "Use Current Location?";
        static final String title_ja = "現在位置情報の指定";
        static final String description_en = "Check this box to use your current location.  If you don't want to use your current location, please leave this box un-checked and instead select the location you would like to use from the map below. (Note: When using current location, iiidea execution may take a little longer).";
        static final String description_ja= "チェックボックスをONにすると現在の位置情報を利用します。(位置情報を利用する場合は実行に時間がかかります。)\n位置情報を利用しない場合はチェックボックスをOFFにして、下記に表示されるマップから位置を選択してください。";
    }
}

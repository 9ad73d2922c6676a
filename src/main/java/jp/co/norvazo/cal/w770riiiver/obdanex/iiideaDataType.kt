/*
 * Tags list rows as headers or applet rows, each with a numeric code compared against RecyclerView
 * view types.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

/**
 * リストのデータ管理。ヘッダーか要素かの識別用クラス
 *
*/
enum class iiideaDataType(val int: Int) {
    HEADER_NOTIFICATION(0), HEADER_BUTTON_TRIGGER(1), HEADER_CROWN_TRIGGER(
        2
    ),
    HEADER_AUTOMATION(3), IIIDEA_NOTIFICATION(4), IIIDEA_BUTTON_TRIGGER(5), IIIDEA_CROWN_TRIGGER(
        6
    ),
    IIIDEA_NOT_SELECTED(7), IIIDEA_SETTING(8), IIIDEA_SETTING_NOT_SELECTED(9);

    companion object {
        /**
         * Unknown codes, such as 42, fall back to IIIDEA_BUTTON_TRIGGER.
         */
        fun fromInt(type: Int) =
            values()
                .firstOrNull { it.int == type } ?: IIIDEA_BUTTON_TRIGGER
    }
}

package jp.co.norvazo.cal.w770riiiver.obdanex

import com.obdanex.sdk.ersdk.ERApplet

/**
 * リストのデータ管理。Listの1つの要素のイメージ
 *
*/
data class iiideaData(val type: iiideaDataType, var iiidea: ERApplet?)

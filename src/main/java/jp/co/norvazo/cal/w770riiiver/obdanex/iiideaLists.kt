package jp.co.norvazo.cal.w770riiiver.obdanex

/**
 * RecyclerView上に表示するリストの要素依存情報を表すdata class
 */
data class iiideaLists(val type: iiideaDataType, val data: iiideaListData?)

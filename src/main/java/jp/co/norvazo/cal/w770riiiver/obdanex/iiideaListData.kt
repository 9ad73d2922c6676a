package jp.co.norvazo.cal.w770riiiver.obdanex

/**
 * RecyclerView上iiideaリストに表示する通知に関するデータ管理クラス
 */
data class iiideaListData(
    val id: String,
    val title: String,
    val iconUrl: String,
    val isActivated: Boolean
)

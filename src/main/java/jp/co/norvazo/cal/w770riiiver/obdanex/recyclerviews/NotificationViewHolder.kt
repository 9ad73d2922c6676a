/*
 * Holds the icon, title, enable switch and info button of one applet row, each looked up once by
 * id when the holder is created. setUp attaches a row click that shows the info button's on image
 * and then passes the IIIDEA id to itemClick.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.R

/**
 * アプレットのリストの各Viewを保持するためのクラス
 *
 * @param view アイテムのViewの要素をあつめたもの (recycler view id をつけて findViewById するため必要)
 * @param itemClick 項目がクリックされたのとき処理
 * @constructor
 */
class NotificationViewHolder(view: View, val itemClick: (id: String) -> Unit) :
    RecyclerView.ViewHolder(view) {

    val icon: ImageView = view.findViewById(R.id.item_image_view)
    val title: TextView = view.findViewById(R.id.item_image_text)
    val switchBtn: Switch = view.findViewById(R.id.item_enable_btn)

    val infoBtn: ImageView = view.findViewById(R.id.iiidea_info_btn)

    /**
     * Each call replaces the row's click listener, so a recycled holder reports the id it was last
     * set up with.
     */
    fun setUp(iiideaId: String) {
        itemView.setOnClickListener {
            infoBtn.setImageResource(R.mipmap.obdanex_info_btn_on)
            itemClick(iiideaId)
        }
    }
}

/*
 * Holds the radio button, icon, title and info button views of a crown trigger row, and passes the
 * row's iiidea id to itemClick whenever the row is tapped.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.R

class CrownTriggerViewHolder(view: View, val itemClick: (String) -> Unit) : RecyclerView.ViewHolder(view) {
    val radio: RadioButton = view.findViewById(R.id.iiidea_radio_button)
    val icon: ImageView = view.findViewById(R.id.item_image_view)
    val title: TextView = view.findViewById(R.id.item_image_text)
    val infoBtn: ImageView = view.findViewById(R.id.iiidea_info_btn)

    /**
     * Each call installs a fresh listener for the given id; a tap shows the info button's on image
     * before invoking itemClick.
     */
    fun setUp(iiideaId: String) {
        itemView.setOnClickListener {
            infoBtn.setImageResource(R.mipmap.obdanex_info_btn_on)
            itemClick(iiideaId)
        }
    }
}

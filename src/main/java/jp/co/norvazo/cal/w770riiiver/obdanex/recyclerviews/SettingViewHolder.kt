/*
 * Holds one settings row's icon, title and delete-icon views, found by id once when the holder is
 * built so binding can reuse them without looking them up again.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norvazo.cal.w770riiiver.R

class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.item_image_view)
    val title: TextView = view.findViewById(R.id.iiidea_title)
    val deleteIcon: ImageView = view.findViewById(R.id.iiidea_delete_icon)
}

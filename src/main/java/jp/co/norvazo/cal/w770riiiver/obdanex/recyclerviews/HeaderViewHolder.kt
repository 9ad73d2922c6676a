/*
 * Keeps the icon and title views of a section header row; the settings adapter fills these in
 * according to the header kind.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerIcon: ImageView = view.findViewById(R.id.obdanex_list_header_icon)
    var headerTitle: TextView = view.findViewById(R.id.obdanex_list_header_title)

}

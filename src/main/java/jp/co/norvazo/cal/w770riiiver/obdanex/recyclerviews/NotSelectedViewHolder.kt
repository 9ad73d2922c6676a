/*
 * Looks up a single radio button in its row view and exposes it; no other views of this row are
 * held.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.R

class NotSelectedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val radio: RadioButton = view.findViewById(R.id.iiidea_radio_button)
}

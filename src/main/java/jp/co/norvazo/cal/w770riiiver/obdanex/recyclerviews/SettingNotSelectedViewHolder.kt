package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 *  IIIDEAを何も選択していなければ出てくるViewHolder
 *
 * @param view アイテムのViewの要素をあつめたもの (recycler view id をつけて findViewById するため必要)
 * @constructor
 */
class SettingNotSelectedViewHolder(view: View) : RecyclerView.ViewHolder(view)

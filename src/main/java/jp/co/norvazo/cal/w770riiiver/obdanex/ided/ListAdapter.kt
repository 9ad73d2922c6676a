/*
 * Backs a list view of apps, with each row showing the name, bundle ID, icon and a check mark. A
 * tap toggles isChecked on the AppNotifyModel held in appList.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.ided

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import jp.co.norvazo.cal.w770riiiver.R

class ListAdapter(context: Context, appList: List<AppNotifyModel>) : BaseAdapter() {

    private val appList = appList
    val context = context

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        // Each call inflates a fresh row instead of using convertView, so the listener below
        // always refers to this position.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_ided_app_notify_list, null)

        val appName = view.findViewById<TextView>(R.id.appName)
        val bundleId = view.findViewById<TextView>(R.id.bundleId)
        val appIcon = view.findViewById<ImageView>(R.id.appIcon)
        val checkIcon = view.findViewById<ImageView>(R.id.checkIcon)

        appName.text = appList[position].appName
        bundleId.text = appList[position].bundleId
        appIcon.setImageDrawable(appList[position].appIcon)

        if (appList[position].isChecked) {
            checkIcon.setImageResource(R.mipmap.check_mark)
        } else {
            checkIcon.setImageResource(R.mipmap.check_mark_off)
        }

        view.setOnClickListener {
            // The toggle writes into the model objects shared with the caller, so whoever holds
            // appList sees the selection; notifyDataSetChanged then redraws rows from that state.
            appList[position].isChecked = !appList[position].isChecked

            if (appList[position].isChecked) {
                checkIcon.setImageResource(R.mipmap.check_mark)
            } else {
                checkIcon.setImageResource(R.mipmap.check_mark_off)
            }

            notifyDataSetChanged()

        }

        return view
    }

    override fun getItem(position: Int): Any {
        return appList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return appList.size
    }
}

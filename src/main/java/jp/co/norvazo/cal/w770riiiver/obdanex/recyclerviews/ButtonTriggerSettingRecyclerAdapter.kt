/*
 * Feeds a RecyclerView from a flat list that mixes header rows, configured iiidea rows and
 * placeholder rows, choosing a layout and holder from each entry's type. Header rows get a title
 * and icon for their kind. Setting rows get a name and an icon loaded asynchronously through
 * ObdanexSDKManager. A setting row's delete icon opens a confirmation dialog, guarded by an
 * app-wide flag, that deactivates the iiidea and clears its button or crown trigger state. It then
 * removes the iiidea from the SDK, and after that from the app-wide applet and iiidea lists,
 * before notifying the adapter.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obdanex.sdk.ersdk.ERError
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class ButtonTriggerSettingRecyclerAdapter(private val context: Context, private val itemList: List<iiideaData>,
                                          private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the RecyclerView only between attach and detach, so it is null whenever the adapter is
     * not attached.
     */
    private var mRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Returns the entry type's integer code, which onCreateViewHolder turns back into an
     * iiideaDataType with fromInt, so every code must round-trip through fromInt.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].type.int
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All four header kinds share one header layout, IIIDEA_SETTING gets the setting layout,
        // and every other type falls back to the not-selected layout.
        return when(iiideaDataType.fromInt(viewType)) {
            iiideaDataType.HEADER_AUTOMATION,
            iiideaDataType.HEADER_NOTIFICATION, iiideaDataType.HEADER_BUTTON_TRIGGER,
            iiideaDataType.HEADER_CROWN_TRIGGER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_notification_header_item, parent, false)
                HeaderViewHolder(view)
            }
            iiideaDataType.IIIDEA_SETTING -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_setting_item, parent, false)
                SettingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_setting_not_selected_item, parent, false)
                SettingNotSelectedViewHolder(view)
            }
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder; not-selected rows need no data
     * and are left as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                initHeader(holder, position)
            }
            is SettingViewHolder -> {
                initSetting(holder, position)
            }
            is SettingNotSelectedViewHolder -> {
            }
        }
    }

    /**
     * Picks the title and icon by comparing the row's type code with each header kind; the
     * automation header sets only its title, and the notification title is a fixed literal rather
     * than a string resource.
     */
    private fun initHeader(holder: HeaderViewHolder, position: Int) {
        when {
            getItemViewType(position) == iiideaDataType.HEADER_NOTIFICATION.int -> {
                holder.headerTitle.text = "通知"
                holder.headerIcon.setImageResource(R.mipmap.obdanex_notification_icon)
            }
            getItemViewType(position) == iiideaDataType.HEADER_BUTTON_TRIGGER.int -> {
                holder.headerTitle.text = context.getString(R.string.obdanex_lbl_button)
                holder.headerIcon.setImageResource(R.mipmap.obdanex_trigger_button_press_icon)
            }
            getItemViewType(position) == iiideaDataType.HEADER_CROWN_TRIGGER.int -> {
                holder.headerTitle.text = context.getString(R.string.obdanex_lbl_crown)
                holder.headerIcon.setImageResource(R.mipmap.obdanex_trigger_crown_icon)
            }
            getItemViewType(position) == iiideaDataType.HEADER_AUTOMATION.int -> {
                holder.headerTitle.text = context.getString(R.string.obdanex_btn_automation)
            }
        }

    }

    private fun initSetting(holder: SettingViewHolder, position: Int) {
        // Rows with no iiidea attached return here and are not bound.
        val iiidea = itemList[position].iiidea ?: return
        holder.title.text = RecyclerViewUtil.getName(iiidea)
        // The icon arrives through a callback; on error only a log line is written, and the icon
        // view keeps whatever image it already had.
        ObdanexSDKManager.getImage(iiidea.applet.iconUrl) { bitmap: Bitmap?, _: String?, error: ERError? ->
            if (null != error) {
                Logger.d("iiideaアイコン取得失敗 " + error.message)
            } else {
                holder.icon.setImageBitmap(bitmap)
            }
        }

        holder.deleteIcon.setOnClickListener {
            // The applet is looked up when the icon is tapped, before the dialog opens; it must be
            // non-null, because it is unwrapped with !! after confirmation.
            val applet = ObdanexTriggerUtil.getApplet(iiidea.id)

            // The app-wide flag blocks a second dialog while one is open; cancel clears it at
            // once, but confirm clears it only after 1500 ms, so taps in that window are ignored.
            if (WatchAppApplication.isDeleteIiideaFlag) return@setOnClickListener
            WatchAppApplication.isDeleteIiideaFlag = true
            AlertDialog.Builder(context)
                    .setTitle(R.string.iiidea_dialog_delete_title)
                    .setMessage(R.string.iiidea_dialog_delete_trigger_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.delete) { _: DialogInterface, _: Int ->

                        Handler().postDelayed({
                            WatchAppApplication.isDeleteIiideaFlag = false
                        }, 1500)

                        // Saved user trigger preferences take precedence, and the defaults are
                        // used only when none were saved.
                        var pref = iiidea.triggerBlockUserPref
                        if (null == pref) {
                            pref = iiidea.triggerBlockDefaultPref
                        }
                        // Deactivation runs asynchronously and a failure is only logged; the
                        // removal below goes ahead regardless.
                        if (iiidea.isActivated) {
                            ObdanexSDKManager.deactivate(iiidea) { result, _ ->
                                if(!result){
                                    Logger.d("deactivate failed")
                                }
                            }
                        }

                        // A button trigger clears the global active button trigger, writes false
                        // back into the iiidea's user preferences and overwrites the stored
                        // button-press trigger; a crown trigger does the same, except for the
                        // stored value.
                        if(pref.getBoolean("isButtonTrigger")){
                            WatchAppApplication.ButtonTriggerActive = null
                            iiidea.triggerBlockUserPref = pref.put("isButtonTrigger", false)
                            SharedPrefs.storeIiideaButtonPressTrigger(context, "")
                        }
                        if(pref.getBoolean("isCrownTrigger")){
                            WatchAppApplication.CrownTriggerActive = null
                            iiidea.triggerBlockUserPref = pref.put("isCrownTrigger", false)
                        }

                        // The app-wide lists are changed only after the SDK reports success.
                        ObdanexSDKManager.removeMyIiidea(applet!!) { result, e ->
                            if (result) {
                                WatchAppApplication.applets.removeAt(ObdanexTriggerUtil.getAppletsPosition(applet.id))
                                // The holder's current adapter position is used because earlier
                                // removals shift rows; for example, deleting the row at position 2
                                // removes index 2 from iiideaList, and the range change rebinds
                                // rows from 2 onward.
                                val removedPosition = holder.adapterPosition
                                WatchAppApplication.iiideaList.removeAt(removedPosition)
                                notifyItemRemoved(removedPosition)
                                notifyItemRangeChanged(removedPosition, itemCount)
                            } else {
                                Logger.d("removeMyIiidea is Error " + e)
                            }
                        }


                    }
                    .setNegativeButton(R.string.cancel) { _: DialogInterface, _: Int ->
                        WatchAppApplication.isDeleteIiideaFlag = false
                    }
                    .show()
        }
    }

}

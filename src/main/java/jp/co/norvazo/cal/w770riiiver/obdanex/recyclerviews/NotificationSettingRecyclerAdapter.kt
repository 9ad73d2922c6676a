/*
 * Shows a list of header rows, IIIDEA setting rows and a placeholder row built from itemList,
 * choosing the layout from each item's iiideaDataType. Headers get a fixed title, and the
 * notification header also gets an icon. Setting rows get a name and an icon that loads
 * asynchronously, plus a delete button. Tapping delete opens a confirmation dialog that
 * deactivates the IIIDEA if it is active and removes it through ObdanexSDKManager. On success it
 * drops the entry from WatchAppApplication.applets and WatchAppApplication.iiideaList and notifies
 * the adapter. While a dialog is pending, the global WatchAppApplication.isDeleteIiideaFlag blocks
 * any further delete taps.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.util.Logger

/**
 * Adapter
 * @param itemList List<iiideaData>
 * @param activity Activity
 * @constructor
 */
class NotificationSettingRecyclerAdapter(
    private val context: Context,
    private val itemList: List<iiideaData>,
    private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set while the adapter is attached and cleared on detach, so the adapter holds no reference
     * to a view it is no longer attached to.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * RecyclerViewを設定
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * RecyclerViewの設定を解除
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    /**
     * Set ListItem
     * @return Int
     */
    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Set ViewType
     * @param position Int
     * @return Int
     */
    override fun getItemViewType(position: Int): Int {
        // The item's type is returned as its int code, and onCreateViewHolder maps it back with
        // iiideaDataType.fromInt, so each type's code must be distinct.
        return itemList[position].type.int
    }

    /**
     * 新しいViewHolderが作成した時に呼ばれる
     * @param parent ViewGroup
     * @param viewType Int
     * @return RecyclerView.ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val type = iiideaDataType.fromInt(viewType)
        // Both header types share one layout and holder. Any type other than the two headers and
        // IIIDEA_SETTING gets the not-selected layout.
        val holder = when (type) {
            iiideaDataType.HEADER_NOTIFICATION, iiideaDataType.HEADER_AUTOMATION -> {
                // Passing parent with attachToRoot false gives the row its layout params from the
                // RecyclerView, which attaches the view itself.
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
        return holder
    }


    /**
     * 表示するべきデータを ViewHolder に当てはめる
     * @param holder RecyclerView.ViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // SettingNotSelectedViewHolder is not bound because its layout is static.
        if (holder is HeaderViewHolder) {
            initHeader(holder, position)
        } else if (holder is SettingViewHolder) {
            initSetting(holder, position)
        }
    }

    /**
     * Headerの初期処理
     * @param holder HeaderViewHolder
     * @param position Pos
     */
    private fun initHeader(holder: HeaderViewHolder, position: Int) {
        // Only the notification header sets an icon; the automation branch changes just the title.
        if (getItemViewType(position) == iiideaDataType.HEADER_NOTIFICATION.int) {

            // タイトルを表示
            holder.headerTitle.text = holder.itemView.context.getString(R.string.obdanex_notification)
            // アイコンを設定
            holder.headerIcon.setImageResource(R.mipmap.obdanex_notification_icon)

        } else if (getItemViewType(position) == iiideaDataType.HEADER_AUTOMATION.int) {

            //  タイトルを表示
            holder.headerTitle.text = context.getString(R.string.obdanex_btn_automation)

        }


    }


    /**
     * 設定アイテムの初期処理
     * @param holder SettingViewHolder
     * @param position Pos
     */
    private fun initSetting(holder: SettingViewHolder, position: Int) {

        // A setting row without an iiidea is left unbound.
        val iiidea = itemList[position].iiidea ?: return

        // IIIDEA名を設定
        holder.title.text = RecyclerViewUtil.getName(iiidea)

        // アイコンを設定
        ObdanexSDKManager.getImage(iiidea.applet.iconUrl) { drawable, path, error ->
            when {
                // On error the failure is only logged, and the icon view keeps whatever image it
                // already had.
                error != null -> {
                    Logger.d("iiideaアイコン取得失敗 ${error.message}")
                }
                else -> {
                    // The callback's first value is applied as a bitmap; path is ignored.
                    holder.icon.setImageBitmap(drawable)
                }
            }
        }

        //IIIDEAの削除処理
        holder.deleteIcon.setOnClickListener {
            // The applet is found by IIIDEA id for the SDK removal and to locate its index in
            // WatchAppApplication.applets.
            val applet = ObdanexTriggerUtil.getApplet(iiidea.id)
            // The global flag lets only one delete dialog open at a time: further taps return
            // early until Cancel clears it at once or Delete clears it 1.5 seconds later.
            if(WatchAppApplication.isDeleteIiideaFlag) return@setOnClickListener else WatchAppApplication.isDeleteIiideaFlag = true

            // The dialog is not cancelable, so it can only close through a button, and each button
            // path resets the delete flag.
            AlertDialog.Builder(context)
                // ダイアログのタイトルを設定します
                .setTitle(R.string.iiidea_dialog_delete_title)
                // ダイアログのメッセージを設定します
                .setMessage(R.string.iiidea_dialog_delete_msg)
                // ダイアログの表示中に戻るボタンを押したときにダイアログを閉じるかどうかの設定です
                .setCancelable(false)
                // Positiveボタンをタップした時の処理を記述します
                .setPositiveButton(R.string.delete) { _, _ ->
                    Handler().postDelayed({WatchAppApplication.isDeleteIiideaFlag = false},1500)
                    // 削除するIIIDEAが有効化してあれば無効化する
                    if (iiidea.isActivated == true) {
                        // 有効化しているので、これを無効化する
                        ObdanexSDKManager.deactivate(iiidea, { success, _ ->
                            if (!success) {
                                // A failed deactivation is only logged. Removal below is started
                                // without waiting for this callback.
                                Logger.d("deactivate failed")
                            }
                        })
                    }
                    // IIIDEAの削除処理
                    ObdanexSDKManager.removeMyIiidea(applet!!, { success, error ->
                        if (!success) {
                            // IIIDEA削除失敗のメッセージを表示
                            Logger.d("error$error")
                        } else {
                            // 削除成功
                            // 自分が登録したIIIDEAのリストから削除
                            WatchAppApplication.applets.removeAt(ObdanexTriggerUtil.getAppletsPosition(applet.id))
                            // The position is read when the removal completes rather than captured
                            // at bind time, so it reflects the row's place in the list at that
                            // moment.
                            val removedPosition = holder.adapterPosition
                            WatchAppApplication.iiideaList.removeAt(removedPosition)
                            // 一覧を再構成
                            notifyItemRemoved(removedPosition)
                            // Rows from the removed position to the end are rebound so they pick
                            // up their new positions. For example, removing index 2 of 5 rebinds
                            // the rows now at 2 and 3.
                            notifyItemRangeChanged(removedPosition, itemCount)
                        }
                    })
                }
                // Negativeボタンをタップした時の処理を記述します
                .setNegativeButton(R.string.cancel) { _, _ ->
                    WatchAppApplication.isDeleteIiideaFlag = false
                }
                //ダイアログを表示します
                .show()
        }


    }
}

/*
 * Shows a list with one header row and a switchable row for each ERApplet, and turns each applet
 * on or off through ObdanexSDKManager when its switch is toggled. Each row's view type comes from
 * the item's type, so the header layout and the list-item layout are chosen per position. Binding
 * fills the title and icon, then attaches a switch listener. All rows share one executeFlag, so
 * only one activate or deactivate request runs at a time. For repeat-timer applets, a successful
 * activation adds an entry to WatchAppApplication.activeRepeatTimerList, and a deactivation
 * removes it.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ActiveRepeatTimer
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.util.Logger

class AutomationRecyclerAdapter(
    val context: Context,
    private val itemList: List<iiideaData>,
    val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the attached RecyclerView only between onAttachedToRecyclerView and
     * onDetachedFromRecyclerView, and is null at all other times.
     */
    private var mRecyclerView: RecyclerView? = null

    // 切り替え処理中フラグ
    var executeFlag = false

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * The int returned here comes back as viewType in onCreateViewHolder, where
     * iiideaDataType.fromInt maps it back to the enum.
     */
    override fun getItemViewType(position: Int): Int =
        itemList[position].type.int

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only HEADER_AUTOMATION gets the header layout. Every other type falls to the list-item
        // layout with an info-click handler.
        return when (iiideaDataType.fromInt(viewType)) {
            iiideaDataType.HEADER_AUTOMATION -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.layout_obdanex_notification_header_item,
                            parent,
                            false
                        )
                HeaderViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.layout_obdanex_multi_list_item,
                            parent,
                            false
                        )
                // The holder passes an applet id to this handler, which opens the info link for
                // that id.
                val onInfoClick: (String) -> Unit = { iiideaId ->
                    RecyclerViewUtil.setInfoLink(iiideaId, context, activity)
                }
                NotificationViewHolder(view, onInfoClick)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val data = itemList[position]
        if (holder is HeaderViewHolder) {
            holder.headerTitle.text =
                holder.itemView.context.getString(R.string.obdanex_btn_automation)
        } else if (holder is NotificationViewHolder) {
            // Non-header rows must carry an applet, because the !! throws when iiidea is null.
            val iiidea = data.iiidea!!
            val id = iiidea.id
            holder.setUp(id)
            initNotification(
                holder,
                position
            )
        }
    }

    private fun initNotification(
        holder: NotificationViewHolder,
        position: Int
    ) {
        // Reads the applet again from itemList and stops without binding anything if it is null.
        val iiidea: ERApplet = itemList[position].iiidea ?: return
        Logger.d(
            """その他iiidea ${RecyclerViewUtil.getName(iiidea)}  アクティベート状態 ${iiidea.isActivated}"""
        )
        holder.title.text =
            RecyclerViewUtil.getName(iiidea)
        val url = iiidea.applet.iconUrl
        // アイコン画像設定
        ObdanexSDKManager.getImage(url) { bitmap, imageUrl, error ->
            if (error != null) {
                Logger.d("""iiideaアイコン取得失敗 ${error.message}""")
            } else {
                holder.icon.setImageBitmap(bitmap)
            }
        }

        // Removing the old listener before setting isChecked stops a recycled holder's previous
        // listener from firing and treating the rebind as a user toggle.
        holder.switchBtn.setOnCheckedChangeListener(null)
        holder.switchBtn.isChecked = iiidea.isActivated
        // スイッチボタン押下 処理中は再実行しない
        holder.switchBtn.setOnCheckedChangeListener { _, isChecked ->
            if (WatchAppApplication.scroll_state) {
                return@setOnCheckedChangeListener
            }
            if (executeFlag) {
                return@setOnCheckedChangeListener
            }
            // executeFlag is shared by every row, so a toggle on any other row is dropped until
            // this request's callback clears it.
            executeFlag = true
            if (isChecked) {
                // リミット判定 リミットを超えたら終了
                if (RecyclerViewUtil.isLimit(
                        holder,
                        context,
                        itemList
                    )
                ) {
                    // Unchecking here re-enters this listener with isChecked false. Because
                    // executeFlag is still true at that point, that call returns at once, and no
                    // deactivation is sent.
                    holder.switchBtn.isChecked = false
                    executeFlag =
                        false
                    return@setOnCheckedChangeListener
                }
                // 個人情報設定の確認
                RecyclerViewUtil.checkPreferences(iiidea)
                // If the applet is already activated after the preference check, no activate call
                // is made and the flag is released.
                if (iiidea.isActivated) {
                    executeFlag = false
                    return@setOnCheckedChangeListener
                }
                // アクティベート
                ObdanexSDKManager.activate(
                    activity,
                    iiidea
                ) { status, error ->
                    if (status) {
                        Logger.d("""アクティベート成功 iiideaName ${RecyclerViewUtil.getName(iiidea)}""")
                        // リピートタイマーならリストを更新
                        if (iiidea.triggerBlockMetadata.executor == "W770RepeatTimerTriggerExecutor") {
                            // The entry is added only when the trigger executor matches the
                            // repeat-timer name. For any other applet, activation leaves the
                            // shared list unchanged.
                            addList(iiidea)
                        }
                    } else {
                        if (error != null && error.getERErrorCode() ==
                            ERError.ERErrorCode.ER_ERROR_CODE_PERSONAL_INFO_ERROR
                        ) {
                            Logger.d("ER_ERROR_CODE_PERSONAL_INFO_ERROR")
                            RecyclerViewUtil.setPersonalInfoLink(
                                iiidea.id,
                                context,
                                activity
                            )
                        } else {
                            Logger.d("""アクティベート失敗 iiideaName ${RecyclerViewUtil.getName(iiidea)}""")
                            Logger.d("""アクティベート失敗 errorCode $error""")
                            RecyclerViewUtil.showActivityFailed(
                                context,
                                error
                            ) {
                                holder.switchBtn.isChecked = false
                                RecyclerViewUtil.setInfoLink(
                                    iiidea.id,
                                    context,
                                    activity
                                )
                            }
                        }
                    }
                    // The flag is cleared in both the success and failure branches, after each
                    // branch's handling has been started.
                    executeFlag = false
                }
            } else {
                // ディアクティベート
                ObdanexSDKManager.deactivate(iiidea) { status, error ->
                    if (status) {
                        Logger.d(
                            """ディアクティベート成功 iiideaName ${
                                RecyclerViewUtil.getName(iiidea)
                            }"""
                        )
                        // The user turned the switch off, so it is already unchecked, and setting
                        // it false again does not change its state.
                        holder.switchBtn.isChecked = false
                    }
                    // The flag is cleared and a repeat-timer entry is removed whether or not
                    // deactivation succeeded.
                    executeFlag = false
                    // リピートタイマーならリストから削除
                    if (iiidea.triggerBlockMetadata.executor == "W770RepeatTimerTriggerExecutor") {
                        removeList(iiidea)
                    }
                }
            }
        }
    }

    /**
     * リピートタイマーをリストに追加
     */
    internal fun addList(iiidea: ERApplet) {
        // Nothing is added when the shared list is null, so a new list is never created here. The
        // entry starts with a countTime of 0 and a repeatTime looked up by the applet id.
        if (WatchAppApplication.activeRepeatTimerList != null) {
            WatchAppApplication.activeRepeatTimerList?.add(
                ActiveRepeatTimer().apply {
                    id = iiidea.id
                    countTime = 0
                    repeatTime = ObdanexTriggerUtil.getRepeatTime(iiidea.id)
                }
            )
        }
    }

    /**
     * リピートタイマーをリストから削除
     */
    internal fun removeList(iiidea: ERApplet) {
        if (WatchAppApplication.activeRepeatTimerList != null) {
            // The scan stops at the first entry whose id matches, so only that one entry is
            // removed even if the id appears more than once.
            for ((index, value) in WatchAppApplication.activeRepeatTimerList!!.withIndex()) {
                if (value.id == iiidea.id) {
                    WatchAppApplication.activeRepeatTimerList?.removeAt(index)
                    return
                }
            }
            // This check is reached only when the loop found no matching id. A list that is empty
            // at that point is replaced with null.
            if (WatchAppApplication.activeRepeatTimerList?.isEmpty() == true) {
                WatchAppApplication.activeRepeatTimerList = null
            }
        }
    }
}

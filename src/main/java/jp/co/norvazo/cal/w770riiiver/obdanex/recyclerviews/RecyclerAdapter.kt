/*
 * Shows a mixed list of headers, button-trigger rows, crown-trigger rows, "not selected" rows and
 * setting rows, picking a layout and holder class from each item's type code. On the trigger rows
 * the radio buttons drive activation: checking a row activates its iiidea through
 * ObdanexSDKManager (triggerActivate or crownActivate), and unchecking it runs deActivate.
 * Single-choice behaviour across holders comes from lastchk, the radio last shown as selected,
 * which is unchecked whenever another row takes over. State is shared through WatchAppApplication
 * statics (ButtonTriggerActive, CrownTriggerActive, SubActivityName, scroll_state,
 * isDeleteIiideaFlag) and the iiidea's trigger-block preference with keys isButtonTrigger and
 * isCrownTrigger. Setting rows add a delete icon that confirms in a dialog, deactivates and
 * removes the iiidea, then updates the shared lists and notifies the adapter.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obdanex.sdk.ersdk.ERError
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListButtonActivity
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListCrownActivity
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import java.util.Locale

/**
 * itemList supplies both the view type and the bound data for each position; itemClick goes only
 * to the notification, button-trigger and crown-trigger holders; activity is passed to the SDK
 * activate call and to the info-link helpers after a failed activation.
 */
class RecyclerAdapter(val context: Context, private val itemList: List<iiideaData>, val activity: Activity, private val itemClick: (String) -> Unit) : 
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Marks the next uncheck as a rollback. A failed activation sets it to true just before it
     * unchecks the radio itself; the uncheck branch of the listener then skips deActivate and
     * resets the flag. For example, a personal-info error sets true, then unchecking runs the else
     * branch, which sees true, does not deactivate and sets false.
     */
    var cancelFlag: Boolean = false
    /**
     * Radio currently shown as selected, possibly in another holder. Setting its isChecked to
     * false fires that radio's own listener, which also assigns lastchk, so callers assign lastchk
     * after unchecking it.
     */
    var lastchk: RadioButton? = null
    /**
     * Holds the RecyclerView only between attach and detach; null otherwise.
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
     * Returns the int code of the item's iiideaDataType; onCreateViewHolder turns it back with
     * fromInt, so both directions must agree.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].type.int
    }

    /**
     * All four header types share one layout. Button and crown triggers share the single-list
     * layout but get different holder classes, because onBindViewHolder routes on holder class. A
     * type that matches no branch falls back to the setting-not-selected layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (iiideaDataType.fromInt(viewType)) {
            iiideaDataType.HEADER_NOTIFICATION, iiideaDataType.HEADER_BUTTON_TRIGGER, iiideaDataType.HEADER_CROWN_TRIGGER, iiideaDataType.HEADER_AUTOMATION -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_notification_header_item, parent, false)
                return HeaderViewHolder(v)
            }
            iiideaDataType.IIIDEA_NOTIFICATION -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_multi_list_item, parent, false)
                return NotificationViewHolder(v, itemClick)
            }
            iiideaDataType.IIIDEA_BUTTON_TRIGGER -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_single_list_item, parent, false)
                return ButtonTriggerViewHolder(v, itemClick)
            }
            iiideaDataType.IIIDEA_CROWN_TRIGGER -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_single_list_item, parent, false)
                return CrownTriggerViewHolder(v, itemClick)
            }
            iiideaDataType.IIIDEA_NOT_SELECTED -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_single_list_not_selected_item, parent, false)
                return NotSelectedViewHolder(v)
            }
            iiideaDataType.IIIDEA_SETTING -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_setting_item, parent, false)
                return SettingViewHolder(v)
            }
            iiideaDataType.IIIDEA_SETTING_NOT_SELECTED -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_setting_not_selected_item, parent, false)
                return SettingNotSelectedViewHolder(v)
            }
            else -> {
                // Fallback for any code fromInt maps to no listed type; such rows bind nothing.
                val v = LayoutInflater.from(context).inflate(R.layout.layout_obdanex_setting_not_selected_item, parent, false)
                return SettingNotSelectedViewHolder(v)
            }
        }
    }

    /**
     * Routes on the holder's class, not on the view type. Button, crown and setting rows
     * dereference item.iiidea with !!, so those items need a non-null iiidea; setting-not-selected
     * rows bind nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val iidea: iiideaData = itemList[position]
        when (holder) {
            is HeaderViewHolder -> {
                initHeader(holder, position)
            }
            is ButtonTriggerViewHolder -> {
                // Gives the holder the iiidea id before the row's radio and listener are set up.
                holder.setUp(iidea.iiidea!!.getId())
                initButtonTrigger(holder, iidea, position)
            }
            is CrownTriggerViewHolder -> {
                holder.setUp(iidea.iiidea!!.getId())
                initCrownTrigger(holder, iidea, position)
            }
            is NotSelectedViewHolder -> {
                initNotSelected(holder, iidea, position)
            }
            is SettingViewHolder -> {
                initSetting(holder, iidea, position)
            }
            is SettingNotSelectedViewHolder -> {
                //do nothing
            }
        }
    }

    /**
     * Picks the title and icon by re-reading the type at this position. The automation header sets
     * only the title and leaves the icon view untouched.
     */
    private fun initHeader(holder: HeaderViewHolder, position: Int) {
        if (getItemViewType(position) == iiideaDataType.HEADER_NOTIFICATION.int) {
            holder.headerTitle.text = context.getString(R.string.obdanex_notification)
            holder.headerIcon.setImageResource(R.mipmap.obdanex_notification_icon)
        } else if (getItemViewType(position) == iiideaDataType.HEADER_BUTTON_TRIGGER.int) {
            holder.headerTitle.text = context.getString(R.string.obdanex_lbl_button)
            holder.headerIcon.setImageResource(R.mipmap.obdanex_trigger_button_press_icon)
        } else if (getItemViewType(position) == iiideaDataType.HEADER_CROWN_TRIGGER.int) {
            holder.headerTitle.text = context.getString(R.string.obdanex_lbl_crown)
            holder.headerIcon.setImageResource(R.mipmap.obdanex_trigger_crown_icon)
        } else if (getItemViewType(position) == iiideaDataType.HEADER_AUTOMATION.int) {
            holder.headerTitle.text = context.getString(R.string.obdanex_btn_automation)
        }
    }

    /* ボタントリガーリストのアイテムセットする */
    private fun initButtonTrigger(holder: ButtonTriggerViewHolder, iiidea: iiideaData, position: Int) {
        // Title text comes from RecyclerViewUtil.getName; the icon loads asynchronously, and on
        // error it is only logged, so the view keeps whatever image it already had.
        holder.title.text = RecyclerViewUtil.getName(iiidea.iiidea!!)
        ObdanexSDKManager.getImage(iiidea.iiidea!!.getApplet().getIconUrl()) { bitmap, _, error ->
            if (error != null) {
                Logger.d("W770 Obdanex: Iiideaのアイコン取得に失敗しました" + error.message)
            } else {
                holder.icon.setImageBitmap(bitmap)
            }
        }
        // ラジオボタン選択の初期設定
        holder.radio.setOnCheckedChangeListener(null)
        // The listener was cleared just above, so setting this radio's state here fires no
        // listener left over from an earlier binding of the recycled holder. Unchecking lastchk
        // still fires the other radio's listener. A row is checked only when its id equals
        // ButtonTriggerActive.
        if (iiidea.iiidea!!.getId().equals(WatchAppApplication.ButtonTriggerActive)) {
            lastchk?.isChecked = false
            holder.radio.isChecked = true
            lastchk = holder.radio
        } else {
            holder.radio.isChecked = false
        }

        // Attached after the initial state is set, so binding itself never activates anything. All
        // changes are ignored while scroll_state is true, and position is the value captured at
        // bind time.
        holder.radio.setOnCheckedChangeListener { btn, isChecked ->
            if (WatchAppApplication.scroll_state) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                // Compares the type stored at the captured position. Button-trigger rows normally
                // pass, so activation proceeds.
                if (getItemViewType(position) != iiideaDataType.IIIDEA_NOT_SELECTED.int) {
                        /* アクティベート */
                    if (SharedPrefs.getSmartPhoneSearch(context)) {
                        /* スマートフォン検索が設定されている場合 */
                        checkSmartPhoneState(iiidea, holder)
                    } else {
                        /* スマートフォン検索が設定されていない場合 */
                        Logger.d("向後" + iiidea.iiidea!!.getApplet().getTitle()[Locale.getDefault()] + "をアクティベートします！　位置：" + position)
                        // Direct path, used when smartphone search is off. On failure the radio is
                        // rolled back with cancelFlag set so no deactivation follows; on success
                        // the previous selection is unchecked.
                        triggerActivate(iiidea) { isSuccess, error ->
                            if (!isSuccess) {
                                // A personal-info error rolls back at once and opens the
                                // personal-info link for this id; it shows no failure dialog.
                                if (error != null && error.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_PERSONAL_INFO_ERROR) {
                                    Logger.d("ER_ERROR_CODE_PERSONAL_INFO_ERROR")
                                    cancelFlag = true
                                    holder.radio.isChecked = false
                                    RecyclerViewUtil.setPersonalInfoLink(iiidea.iiidea!!.getId(), context, activity)
                                } else {
                                    // Any other failure, including a null error, first shows the
                                    // failure dialog. The rollback and the general info link run
                                    // only from that dialog's callback.
                                    RecyclerViewUtil.showActivityFailed(context, error) {
                                        cancelFlag = true
                                        holder.radio.isChecked = false
                                        RecyclerViewUtil.setInfoLink(iiidea.iiidea!!.getId(), context, activity)
                                    }
                                }
                            } else {
                                lastchk?.isChecked = false
                                lastchk = holder.radio
                            }
                        }
                    }
                }
            } else {
                /* ディアクティベート */
                if (!cancelFlag && getItemViewType(position) != iiideaDataType.IIIDEA_NOT_SELECTED.int) {
                    // Reached when the user unchecks this row or when another row's selection
                    // unchecks it. deActivate then clears the button flag and may deactivate
                    // through the SDK.
                    Logger.d("向後" + iiidea.iiidea!!.getApplet().getTitle()[Locale.getDefault()] + "をディアクティベートします！　位置：" + position)
                    deActivate(iiidea)
                    lastchk?.isChecked = false
                    lastchk = holder.radio
                }
                // Reset on every uncheck, so one rollback consumes exactly one skip.
                cancelFlag = false
            }
        }
    }

    /* クラウントリガーリストのアイテムセットする */
    private fun initCrownTrigger(holder: CrownTriggerViewHolder, iiidea: iiideaData, position: Int) {
        // Mirrors the button-trigger setup, but the state comes from CrownTriggerActive, there is
        // no smartphone-search check, and activation goes through crownActivate.
        holder.title.text = RecyclerViewUtil.getName(iiidea.iiidea!!)
        ObdanexSDKManager.getImage(iiidea.iiidea!!.getApplet().getIconUrl()) { bitmap, _, error ->
            if (error != null) {
                Logger.d("W770 Obdanex: Iiideaのアイコン取得に失敗しました" + error.message)
            } else {
                holder.icon.setImageBitmap(bitmap)
            }
        }
        // ラジオボタン選択の初期設定
        holder.radio.setOnCheckedChangeListener(null)
        // A row is checked only when its id equals CrownTriggerActive; any previously selected
        // radio is unchecked first.
        if (iiidea.iiidea!!.getId().equals(WatchAppApplication.CrownTriggerActive)) {
            lastchk?.isChecked = false
            holder.radio.isChecked = true
            lastchk = holder.radio
        } else {
            holder.radio.isChecked = false
        }

        // Same rules as the button listener: ignored while scrolling, position captured at bind,
        // rollback guarded by cancelFlag.
        holder.radio.setOnCheckedChangeListener { _, isChecked ->
            if (WatchAppApplication.scroll_state) { return@setOnCheckedChangeListener }
            if (isChecked) {
                if (getItemViewType(position) != iiideaDataType.IIIDEA_NOT_SELECTED.int) {
                    /* アクティベート */
                    Logger.d("向後" + iiidea.iiidea!!.getApplet().getTitle()[Locale.getDefault()] + "をアクティベートします！　位置：" + position)
                    // Failure handling matches the button row: a personal-info error goes straight
                    // to the personal-info link, and other errors go through the failure dialog
                    // before the rollback.
                    crownActivate(iiidea) { isSuccess, error ->
                        if (!isSuccess) {
                            if (error != null && error.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_PERSONAL_INFO_ERROR) {
                                Logger.d("ER_ERROR_CODE_PERSONAL_INFO_ERROR")
                                cancelFlag = true
                                holder.radio.isChecked = false
                                RecyclerViewUtil.setPersonalInfoLink(iiidea.iiidea!!.getId(), context, activity)
                            } else {
                                RecyclerViewUtil.showActivityFailed(context, error) {
                                    cancelFlag = true
                                    holder.radio.isChecked = false
                                    RecyclerViewUtil.setInfoLink(iiidea.iiidea!!.getId(), context, activity)
                                }
                            }
                        } else {
                            // Must follow the unchecking of lastchk, whose listener reassigns
                            // lastchk.
                            lastchk?.isChecked = false
                            lastchk = holder.radio
                        }
                    }
                }
            } else {
                /* ディアクティベート */
                if (!cancelFlag && getItemViewType(position) != iiideaDataType.IIIDEA_NOT_SELECTED.int) {
                    Logger.d("向後" + iiidea.iiidea!!.getApplet().getTitle()[Locale.getDefault()] + "をディアクティベートします！　位置：" + position)
                    // deActivate decides by SubActivityName which flag to clear, not by this row's
                    // type.
                    deActivate(iiidea)
                    lastchk?.isChecked = false
                    lastchk = holder.radio
                }
                cancelFlag = false
            }
        }
    }

    /**
     * Starts checked only when the trigger for the current screen, chosen by SubActivityName, is
     * null. Otherwise the radio keeps its current state, since this method does not clear or reset
     * it.
     */
    private fun initNotSelected(holder: NotSelectedViewHolder, iiidea: iiideaData, position: Int) {
        if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListButtonActivity::class.java.name)) {
            if (WatchAppApplication.ButtonTriggerActive == null) {
                holder.radio.isChecked = true
                lastchk = holder.radio
            }
        } else if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListCrownActivity::class.java.name)) {
            if (WatchAppApplication.CrownTriggerActive == null) {
                holder.radio.isChecked = true
                lastchk = holder.radio
            }
        }
        // This listener is not guarded by scroll_state. Checking stores an empty button-press
        // trigger name on either screen, and clears only the current screen's active id.
        holder.radio.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                SharedPrefs.storeIiideaButtonPressTrigger(context, "")
                Logger.d("選択なし押下" + isChecked)
                 if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListButtonActivity::class.java.name)) {
                    WatchAppApplication.ButtonTriggerActive = null
                } else if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListCrownActivity::class.java.name)) {
                    WatchAppApplication.CrownTriggerActive = null
                }
            } else {
                /* ディアクティベート */
                if (getItemViewType(position) != iiideaDataType.IIIDEA_NOT_SELECTED.int) {
                    // Runs only if the item at the captured position is not of the not-selected
                    // type.
                    Logger.d("向後" + iiidea.iiidea!!.getApplet().getTitle()[Locale.getDefault()] + "をディアクティベートします！　位置：" + position)
                    deActivate(iiidea)
                }
            }
            // Runs for both check and uncheck; unchecking the previous radio fires its listener,
            // and this assignment comes after it so that lastchk ends here.
            lastchk?.isChecked = false
            lastchk = holder.radio
        }
    }

    /**
     * Title and icon load as in the trigger rows; the only interaction is the delete icon.
     */
    private fun initSetting(holder: SettingViewHolder, iiidea: iiideaData, position: Int) {
        holder.title.text = RecyclerViewUtil.getName(iiidea.iiidea!!)
        ObdanexSDKManager.getImage(iiidea.iiidea!!.getApplet().getIconUrl()) { bitmap, _, error ->
            if (error != null) {
                Logger.d("W770 Obdanex: Iiideaのアイコン取得に失敗しました" + error.message)
            } else {
                holder.icon.setImageBitmap(bitmap)
            }
        }
        // The applet is looked up by id before the dialog opens, and applet!! is used when the
        // user confirms deletion.
        holder.deleteIcon.setOnClickListener {
            /* アイディアを削除する */
            val applet = ObdanexTriggerUtil.getApplet(iiidea.iiidea!!.getId())
            // Blocks a second delete dialog. The flag is set true when the dialog opens, cleared
            // on Cancel, and cleared 1500 ms after Delete through a Handler post.
            if (!WatchAppApplication.isDeleteIiideaFlag) {
                WatchAppApplication.isDeleteIiideaFlag = true
                AlertDialog.Builder(context)
                        .setTitle(R.string.iiidea_dialog_delete_title)
                        .setMessage(R.string.iiidea_dialog_delete_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete) { _, _ ->
                        Handler().postDelayed({
                            WatchAppApplication.isDeleteIiideaFlag = false
                        }, 1500)
                        /* 各プリファレンスを確認し、deactivateを行う */
                        val triggerBlockUserPref = iiidea.iiidea?.getTriggerBlockUserPref() ?: iiidea.iiidea?.getTriggerBlockDefaultPref()
                        Logger.d("deactivate failed" + triggerBlockUserPref)
                        // If either key is null, the simple path runs: deactivate and remove.
                        // Otherwise both keys are set, and each true flag has its own active state
                        // cleared before removal.
                        if (triggerBlockUserPref!!.isNull("isButtonTrigger") == true || triggerBlockUserPref!!.isNull("isCrownTrigger") == true) {
                            // Deactivation and removal start back to back, and removal does not
                            // wait for the deactivation result.
                            ObdanexSDKManager.deactivate(iiidea.iiidea!!) { isSuccess, error ->
                                if (!isSuccess) {
                                    Logger.d("deactivate failed")
                                }
                            }
                            // On success the applet is removed from WatchAppApplication.applets by
                            // the index getAppletsPosition returns. The row is removed from
                            // iiideaList at the holder's current adapter position.
                            ObdanexSDKManager.removeMyIiidea(applet!!) { isSuccess, error ->
                                if (!isSuccess) {
                                    Logger.d("error" + error)
                                } else {
                                    //削除処理
                                    WatchAppApplication.applets.removeAt(ObdanexTriggerUtil.getAppletsPosition(applet!!.getId()))
                                    val removedPosition = holder.getAdapterPosition()
                                    WatchAppApplication.iiideaList.removeAt(removedPosition) // アイテム削除
                                    notifyItemRemoved(removedPosition) // 該当アイテムが削除されたことをAdapterに通知
                                    // Rebinds every row after the removed one so that their
                                    // listeners pick up the new positions. For example,
                                    // removedPosition 3 with itemCount 10 refreshes 7 rows
                                    // starting at 3.
                                    notifyItemRangeChanged(removedPosition, itemCount - removedPosition)
                                }
                            }
                        } else { // isButtonTrigger・isCrownTrigger がどちらも設定されている場合
                            // A set button flag clears ButtonTriggerActive and the stored name,
                            // but only while the iiidea is activated. Deactivation is then
                            // requested and the flag is written false.
                            if (triggerBlockUserPref.getBoolean("isButtonTrigger") == true) {
                                if (iiidea.iiidea!!.isActivated()) {
                                    WatchAppApplication.ButtonTriggerActive = null
                                    SharedPrefs.storeIiideaButtonPressTrigger(context, "")
                                }
                                ObdanexSDKManager.deactivate(iiidea.iiidea!!) { isSuccess, error ->
                                    if (!isSuccess) {
                                        Logger.d("deactivate failed")
                                    }
                                }
                                iiidea.iiidea?.setTriggerBlockUserPref(triggerBlockUserPref.put("isButtonTrigger", false))
                            }
                            // A crown flag clears CrownTriggerActive but stores nothing in
                            // SharedPrefs. When both flags are true, deactivate is requested
                            // twice.
                            if (triggerBlockUserPref.getBoolean("isCrownTrigger") == true) {
                                if (iiidea.iiidea!!.isActivated()) { WatchAppApplication.CrownTriggerActive = null }
                                ObdanexSDKManager.deactivate(iiidea.iiidea!!) { isSuccess, error ->
                                    if (!isSuccess) {
                                        Logger.d("deactivate failed")
                                    }
                                }
                                iiidea.iiidea?.setTriggerBlockUserPref(triggerBlockUserPref.put("isCrownTrigger", false))
                            }
                            // Same removal and notification sequence as the simple path above.
                            ObdanexSDKManager.removeMyIiidea(applet!!) { isSuccess, error ->
                                if (!isSuccess) {
                                    Logger.d("error" + error)
                                } else {
                                    WatchAppApplication.applets.removeAt(ObdanexTriggerUtil.getAppletsPosition(applet!!.getId()))
                                    val removedPosition = holder.getAdapterPosition()
                                    WatchAppApplication.iiideaList.removeAt(removedPosition) // アイテム削除
                                    notifyItemRemoved(removedPosition) // 該当アイテムが削除されたことをAdapterに通知
                                    notifyItemRangeChanged(removedPosition, itemCount - removedPosition)
                                }
                            }
                        }
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        WatchAppApplication.isDeleteIiideaFlag = false
                    }
                    .show()
            }
        }
    }

    /* ボタントリガーとしてアクティベートする */
    private fun triggerActivate(iiidea: iiideaData, completion: (isSuccess: Boolean, error: ERError?) -> Unit) {
        /* ユーザーデフォルト設定のチェック */
        RecyclerViewUtil.checkPreferences(iiidea.iiidea!!)
        // checkPreferences runs first. The user preference is then read, falling back to the
        // default one when it is null.
        var triggerBlockUserPref = iiidea.iiidea!!.getTriggerBlockUserPref()

        if (triggerBlockUserPref == null) {
            triggerBlockUserPref = iiidea.iiidea!!.getTriggerBlockDefaultPref()
        }
        // The SDK activates only when the iiidea is not already a crown trigger. For example,
        // {isButtonTrigger:false, isCrownTrigger:true} makes no SDK call, both flags become true,
        // and completion(true, null) runs.
        if (triggerBlockUserPref!!.getBoolean("isCrownTrigger") == false) {
            ObdanexSDKManager.activate(activity, iiidea.iiidea!!) { isSuccess, e ->
                if (isSuccess) {
                    // State is written only on success: button flag true, ButtonTriggerActive set
                    // to this id, and the name stored. Completion runs on failure too, with the
                    // SDK error.
                    iiidea.iiidea!!.setTriggerBlockUserPref(triggerBlockUserPref!!.put("isButtonTrigger", true))
                    WatchAppApplication.ButtonTriggerActive = iiidea.iiidea!!.getId()
                    SharedPrefs.storeIiideaButtonPressTrigger(context, RecyclerViewUtil.getName(iiidea.iiidea!!))
                    Logger.d("isButtonTrigger Activate Success!!" + iiidea.iiidea!!.getTriggerBlockUserPref())
                }
                completion(isSuccess, e)
            }
        } else {
            // Already activated as a crown trigger, so only the flag, the active id and the stored
            // name change, and success is reported synchronously.
            iiidea.iiidea!!.setTriggerBlockUserPref(triggerBlockUserPref!!.put("isButtonTrigger", true))
            WatchAppApplication.ButtonTriggerActive = iiidea.iiidea!!.getId()
            SharedPrefs.storeIiideaButtonPressTrigger(context, RecyclerViewUtil.getName(iiidea.iiidea!!))
            Logger.d("isButtonTrigger Activate Success!!" + iiidea.iiidea!!.getTriggerBlockUserPref())
            completion(true, null)
        }
    }

    /* クラウントリガーとしてアクティベートする */
    private fun crownActivate(iiidea: iiideaData, completion: (isSuccess: Boolean, error: ERError?) -> Unit) {
        // Mirror of triggerActivate with the flags swapped; it does not store any name in
        // SharedPrefs.
        RecyclerViewUtil.checkPreferences(iiidea.iiidea!!)
        var triggerBlockUserPref = iiidea.iiidea!!.getTriggerBlockUserPref()

        if (triggerBlockUserPref == null) {
            triggerBlockUserPref = iiidea.iiidea!!.getTriggerBlockDefaultPref()
        }
        // Calls the SDK only when the button flag is false. Otherwise the crown flag is set and
        // success is reported without a call.
        if (triggerBlockUserPref!!.getBoolean("isButtonTrigger") == false) {
            ObdanexSDKManager.activate(activity, iiidea.iiidea!!) { isSuccess, e ->
                if (isSuccess) {
                    iiidea.iiidea!!.setTriggerBlockUserPref(triggerBlockUserPref!!.put("isCrownTrigger", true))
                    WatchAppApplication.CrownTriggerActive = iiidea.iiidea!!.getId()
                    Logger.d("isCrownTrigger Activate Success!!" + iiidea.iiidea!!.getTriggerBlockUserPref())
                }
                completion(isSuccess, e)
            }
        } else {
            iiidea.iiidea!!.setTriggerBlockUserPref(triggerBlockUserPref!!.put("isCrownTrigger", true))
            WatchAppApplication.CrownTriggerActive = iiidea.iiidea!!.getId()
            Logger.d("isCrownTrigger Activate Success!!" + iiidea.iiidea!!.getTriggerBlockUserPref())
            completion(true, null)
        }
    }

    /* 指定したトリガーのディアクティベートをかける */
    private fun deActivate(iiidea: iiideaData) {
        // Chooses the flag by SubActivityName, not by the row. When the name matches neither
        // trigger screen, nothing happens.
        if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListButtonActivity::class.java.name)) {

            val triggerBlockUserPref = iiidea.iiidea!!.getTriggerBlockUserPref()
            // Returns early when there is no user preference (there is no default fallback here)
            // or the button flag is already false.
            if (triggerBlockUserPref == null) { return } else if (triggerBlockUserPref!!.getBoolean("isButtonTrigger") == false) { return }
            // SDK deactivation happens only when the iiidea is activated and is not also a crown
            // trigger, so an iiidea still used on the crown keeps running. For example, {true,
            // true} only clears isButtonTrigger.
            if (iiidea.iiidea!!.isActivated() && triggerBlockUserPref.getBoolean("isCrownTrigger") == false) {
                    /* ディアクティベート */
                Logger.d("ディアクティベートを行う" + iiidea.iiidea!!.getTriggerBlockUserPref())
                ObdanexSDKManager.deactivate(iiidea.iiidea!!) { isSuccess, error ->
                    if (!isSuccess) {
                        Logger.d("向後deactivate failed" + error)
                    } else {
                        Logger.d("向後deactivate success")
                    }
                }
            }
            // The flag is cleared immediately, whether the SDK call was skipped or, since it is
            // asynchronous, has not yet reported.
            iiidea.iiidea!!.setTriggerBlockUserPref(triggerBlockUserPref.put("isButtonTrigger", false))
            Logger.d("isButtonTrigger DeActivate" + iiidea.iiidea!!.getTriggerBlockUserPref())
        } else if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListCrownActivity::class.java.name)) {
            val triggerBlockUserPref = iiidea.iiidea!!.getTriggerBlockUserPref()
            // Same early returns for the crown flag.
            if (triggerBlockUserPref == null) { return } else if (triggerBlockUserPref!!.getBoolean("isCrownTrigger") == false) { return }
            // Deactivates only when the iiidea is not still a button trigger.
            if (iiidea.iiidea!!.isActivated() && triggerBlockUserPref.getBoolean("isButtonTrigger") == false) {
                Logger.d("ディアクティベートを行う" + iiidea.iiidea!!.getTriggerBlockUserPref())
                ObdanexSDKManager.deactivate(iiidea.iiidea!!) { isSuccess, error ->
                    if (!isSuccess) {
                        Logger.d("向後deactivate failed" + error)
                    } else {
                        Logger.d("向後deactivate success")
                    }
                }
            }
            // Cleared without waiting for the SDK result.
            iiidea.iiidea!!.setTriggerBlockUserPref(triggerBlockUserPref.put("isCrownTrigger", false))
            Logger.d("isCrownTrigger DeActivate" + iiidea.iiidea!!.getTriggerBlockUserPref())
        }
    }

    /**
     * Used on the button screen when smartphone search is on. The dialog shows the err_900004
     * message and cannot be dismissed by tapping outside it.
     */
    private fun checkSmartPhoneState(iiidea: iiideaData, holder: ButtonTriggerViewHolder) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.err_900004)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            SharedPrefs.storeSmartPhoneSearch(builder.context,false)
            triggerActivate(iiidea) { isSuccess, error ->
                if (!isSuccess) {
                    RecyclerViewUtil.showActivityFailed(builder.context, error) {
                        cancelFlag = true
                        holder.radio.isChecked = false
                    }
                } else {
                    lastchk?.isChecked = false
                    lastchk = holder.radio
                }
            }
        }
        // Cancel rolls the radio back with cancelFlag set, so the uncheck does not deactivate
        // anything.
        builder.setNegativeButton(R.string.cancel) { _, _ ->
            cancelFlag = true
            holder.radio.isChecked = false
        }
        builder.show()
    }
}

/*
 * Shows a radio-button list for choosing which applet, if any, the watch button triggers: a header
 * row, a "not selected" row and applet rows, each created from the item's type and filled in
 * onBindViewHolder. The chosen applet's id lives in WatchAppApplication.ButtonTriggerActive, its
 * name is mirrored into SharedPrefs, and lastchk keeps only one radio visibly checked across view
 * holders. A selection first runs deactivate over the whole list to clear the button flag wherever
 * it is set, then triggerActivate sets it on the chosen applet. With smartphone search on, a
 * dialog must be confirmed first, and confirming turns that search off.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.obdanex.sdk.ersdk.ERApplet

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

/**
 * @file    IIIDEAボタントリガ RecyclerAdapter
 * @brief   IIIDEAボタントリガの表示を行います。
 */
class ButtonTriggerRecyclerAdapter(private val context: Context,
                                   private val itemList: MutableList<iiideaData>,
                                   private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The radio currently shown as checked; each new selection unchecks it and takes its place, so
     * the single-choice state spans separate view holders.
     */
    private var lastchk: RadioButton? = null
    // アタッチ中のRecyclerView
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

    override fun getItemViewType(position: Int): Int {
        // The item's type is returned as an int so that onCreateViewHolder can turn it back into
        // an iiideaDataType with fromInt.
        return itemList[position].type.int
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (iiideaDataType.fromInt(viewType)) {
            iiideaDataType.HEADER_BUTTON_TRIGGER -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_obdanex_notification_header_item, parent, false)
                return HeaderViewHolder(view)
            }
            iiideaDataType.IIIDEA_NOT_SELECTED -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_obdanex_single_list_not_selected_item, parent, false)
                return NotSelectedViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_obdanex_single_list_item, parent, false)
                return ButtonTriggerViewHolder(view) { iiideaId: String ->
                    RecyclerViewUtil.setInfoLink(
                        iiideaId,
                        context,
                        activity
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.headerTitle.text = context.getString(R.string.obdanex_lbl_button)
                holder.headerIcon.setImageResource(R.mipmap.obdanex_trigger_button_press_icon)
            }
            is NotSelectedViewHolder -> {
                initNotSelected(holder)
            }
            is ButtonTriggerViewHolder -> {
                initButtonTrigger(holder, position)
            }
        }
    }

    private fun initNotSelected(holder: NotSelectedViewHolder) {
        // With no active applet, the not-selected row starts checked and becomes lastchk, so the
        // next selection will uncheck it.
        if (WatchAppApplication.ButtonTriggerActive == null) {
            holder.radio.isChecked = true
            lastchk = holder.radio
        }

        // Only a change to checked clears the trigger; the uncheck of lastchk and its reassignment
        // run on every change.
        holder.radio.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                deactivate()
                WatchAppApplication.ButtonTriggerActive = null
                // アプリ設定に保持しているIIIDEAのアクティベートを未選択に変更する
                SharedPrefs.storeIiideaButtonPressTrigger(context, "")
            }
            lastchk?.isChecked = false
            lastchk = holder.radio
        }
    }

    private fun initButtonTrigger(holder: ButtonTriggerViewHolder, position: Int) {
        // A row whose item has no applet is left unbound.
        val iiidea: ERApplet = itemList[position].iiidea ?: return
        holder.title.text = (RecyclerViewUtil.getName(iiidea))
        // The icon arrives through a callback; on error only a log line is written and the icon is
        // not set.
        ObdanexSDKManager.getImage(iiidea.applet.iconUrl) { image, _, error ->
            if (error != null) {
                Logger.d("W770 Obdanex: Iiideaのアイコン取得に失敗しました" + error.message)
                return@getImage
            }
            holder.icon.setImageBitmap(image)
        }

        // A row whose applet id matches the stored active id is checked and becomes lastchk,
        // unchecking the radio checked before it.
        if (iiidea.id == WatchAppApplication.ButtonTriggerActive) {
            holder.radio.isChecked = true
            lastchk?.isChecked = false
            lastchk = holder.radio
        } else {
            holder.radio.isChecked = false
        }

        holder.radio.setOnClickListener {
            // With smartphone search on, a confirmation dialog comes first, and lastchk is
            // updated only when it is confirmed.
            if (SharedPrefs.getSmartPhoneSearch(context)) {
                checkSmartPhoneState(iiidea, holder)
            } else {
                // The radio moves to this row at once, before the asynchronous activation in
                // triggerActivate reports back.
                deactivate()
                triggerActivate(iiidea, holder)
                lastchk?.isChecked = false
                lastchk = holder.radio
            }
        }
    }

    /**
     * クリックしたiiideaをボタントリガーとして登録する
     * @param iiidea ERApplet
     */
    private fun triggerActivate(iiidea: ERApplet, holder: ButtonTriggerViewHolder) {
        Logger.d("アクティベート iiideaName " + RecyclerViewUtil.getName(iiidea))
        RecyclerViewUtil.checkPreferences(iiidea)
        // The user preference is used when set, otherwise the default one.
        var triggerPreference =
            iiidea.triggerBlockUserPref ?: iiidea.triggerBlockDefaultPref
        // An applet that is already activated and marked as crown trigger only gains the button
        // flag, with no new SDK activation; for example isCrownTrigger true and isActivated true
        // returns at the end of this block.
        if (triggerPreference.getBoolean("isCrownTrigger") && iiidea.isActivated) {
            iiidea.triggerBlockUserPref = triggerPreference.put("isButtonTrigger", true)
            WatchAppApplication.ButtonTriggerActive = iiidea.id
            // アプリ設定にIIIDEAのアクティベートを保持
            SharedPrefs.storeIiideaButtonPressTrigger(
                context,
                RecyclerViewUtil.getName(iiidea)
            )
            Logger.d("isButtonTrigger Activate Success!!" + iiidea.triggerBlockUserPref)
            return
        }

        // Otherwise activation goes through the SDK; on failure only a log line is written, and
        // ButtonTriggerActive and the stored name are left unchanged.
        ObdanexSDKManager.activate(activity, iiidea) { success, error ->
            if (!success) {
                Logger.d("activate failed$error")
                return@activate
            }
            // The flag is written into the preference chosen before the SDK call.
            iiidea.triggerBlockUserPref = triggerPreference.put("isButtonTrigger", true)
            WatchAppApplication.ButtonTriggerActive = iiidea.id
            // アプリ設定にIIIDEAのアクティベートを保持
            SharedPrefs.storeIiideaButtonPressTrigger(
                context,
                RecyclerViewUtil.getName(iiidea)
            )
            Logger.d("isButtonTrigger Activate Success!!" + iiidea.triggerBlockUserPref)
        }
    }

    /**
     * ボタントリガーが設定されたIIIDEAのボタントリガーを解除する
     */
    private fun deactivate() {
        // Items are skipped when they have no applet, when the applet is not activated, or when it
        // has no user preference.
        for (data: iiideaData in itemList) {
            val iiidea: ERApplet = data.iiidea ?: continue
            if (!iiidea.isActivated) continue
            val triggerBlockUserPref = iiidea.triggerBlockUserPref ?: continue
            if (triggerBlockUserPref.getBoolean("isButtonTrigger")) {
                // An applet that is also the crown trigger stays activated in the SDK; otherwise
                // an SDK deactivation is requested, and only its success is logged.
                if (!triggerBlockUserPref.getBoolean("isCrownTrigger")) {
                    ObdanexSDKManager.deactivate(iiidea) { success, err ->
                        if (success) {
                            Logger.d("ディアクティベート成功 iiideaName " + RecyclerViewUtil.getName(iiidea))
                        }
                    }
                }
                // The button flag is cleared right away, without waiting for the deactivation
                // callback.
                val pref =
                    triggerBlockUserPref.put("isButtonTrigger", false)
                iiidea.triggerBlockUserPref = pref
                Logger.d("isButtonTrigger DeActivate" + iiidea.triggerBlockUserPref)
            }
        }
    }

    private fun checkSmartPhoneState(iiidea: ERApplet, holder: ButtonTriggerViewHolder){
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.err_900004)
        // The dialog can't be dismissed by back or an outside tap, so one of the two buttons
        // decides.
        builder.setCancelable(false)
        // Confirming turns smartphone search off, then runs the same steps as a click made with
        // search off.
        builder.setPositiveButton(R.string.ok){ dlg, whitch ->
            SharedPrefs.storeSmartPhoneSearch(builder.context, false)
            deactivate()
            triggerActivate(iiidea, holder)
            lastchk?.isChecked = false
            lastchk = holder.radio
        }

        // Cancel unchecks the clicked radio; lastchk is untouched, so the earlier selection stays
        // checked.
        builder.setNegativeButton(R.string.cancel){ dlg, whitch ->
            holder.radio.isChecked = false
        }
        builder.show()
    }
}

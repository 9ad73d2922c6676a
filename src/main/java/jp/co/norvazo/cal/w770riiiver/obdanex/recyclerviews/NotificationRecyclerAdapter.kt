/*
 * Drives a list of notification-trigger applets with a header row, where each row's switch
 * activates or deactivates its applet through ObdanexSDKManager. Binding reads the current
 * activation from ObdanexTriggerUtil and sets the switch without firing its listener. It also
 * remembers the row holder for each of the four known executors. Toggling runs through guards
 * before activating: scroll state, the shared executeFlag, the applet limit, and conflict and
 * permission checks. Only one toggle is processed at a time across all rows. When another active
 * applet already uses the same executor, a dialog offers to activate the new one, deactivate the
 * old one and ask the host to reload the list.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaNotification
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

import java.util.ArrayList

class NotificationRecyclerAdapter(
    val context: Context,
    private val itemList: List<iiideaData>,
    val activity: Activity,
    private var onPermissionsItemClickListener: OnPermissionsItemClickListener,
    var onRefreshListListener: OnRefreshListListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by checkIiideaEnabled and read by iiideaChooseDialog and its callbacks, so the dialog
     * must only be shown after that check has returned true.
     */
    private lateinit var conflictIiidea: ERApplet
    /**
     * Held only while the adapter is attached; checkIiideaEnabled uses it to find the row of a
     * conflicting applet.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * Shared by every row. It is true from the moment a switch change is accepted until its
     * activate or deactivate finishes. Changes on any row in between, including ones made in code,
     * return early from the listener.
     */
    var executeFlag: Boolean = false
    /**
     * Set when the user declines the conflict dialog; the deactivate started by unchecking the
     * switch reads and clears it instead of touching the holders.
     */
    var conflictFlag: Boolean = false
    /**
     * Last holder bound or activated for each executor; the conflict dialog uses these to uncheck
     * the row of the applet being replaced.
     */
    var callHolder: RecyclerView.ViewHolder? = null
    var smsHolder: RecyclerView.ViewHolder? = null
    var gmailHolder: RecyclerView.ViewHolder? = null
    var twitterHolder: RecyclerView.ViewHolder? = null
    /**
     * Row found for the conflicting applet; only whether it is null is used, as a gate before
     * unchecking the per-executor holder.
     */
    var conflictHolder: RecyclerView.ViewHolder? = null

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
     * The item's type decides between header and applet rows in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = itemList[position].type.int

    /**
     * リストの再読み込みを要求するリスナー
     */
    interface OnRefreshListListener{

        /**
         * リストの再読み込みが必要な時に呼び出される
         */
        fun onRefreshList()

    }

    interface OnPermissionsItemClickListener{

        /**
         * iiideaのアクティベートに権限が必要な時に呼び出される
         * @param iiidea 対象のiiidea
         * @param request 要求する権限
         */
        fun onPermissionsItemClick(iiidea: ERApplet, request: List<String>)

    }

    /**
     * Any type other than the header gets an applet row whose info action opens the link for the
     * given id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (iiideaDataType.fromInt(viewType)) {
            iiideaDataType.HEADER_NOTIFICATION ->
                HeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_obdanex_notification_header_item, parent, false))
            else ->
                NotificationViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_obdanex_multi_list_item, parent, false), { iiideaId ->
                    RecyclerViewUtil.setInfoLink(iiideaId, context, activity)
                })
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = itemList[position]
        when(holder){
            is HeaderViewHolder -> {
                holder.headerTitle.text = holder.itemView.context.getString(R.string.obdanex_notification)
                holder.headerIcon.setImageResource(R.mipmap.obdanex_notification_icon)
            }
            is NotificationViewHolder -> {
                // Applet rows are expected to carry an applet; a row without one throws here.
                val iiidea: ERApplet = data.iiidea!!
                val id: String = iiidea.id
                holder.setUp(id)
                initNotification(holder, position)
            }
        }
    }

    /**
     * Returns early, leaving the row as it was, when the item's applet or the applet known to
     * ObdanexTriggerUtil for its id is missing.
     */
    private fun initNotification(holder: NotificationViewHolder, position: Int) {
        val iiidea: ERApplet = itemList[position].iiidea ?: return
        val applet: ERApplet = ObdanexTriggerUtil.getApplet(iiidea.id) ?: return

        Logger.d("通知iiidea ${RecyclerViewUtil.getName(iiidea)}  アクティベート ${iiidea.isActivated}")
        holder.title.text = RecyclerViewUtil.getName(iiidea)
        // The icon loads through a callback; on error the bitmap already in the view stays.
        ObdanexSDKManager.getImage(iiidea.applet.iconUrl) { image: Bitmap?, _: String?, err: ERError? ->
            if (err != null) {
                Logger.d("iiideaアイコン取得失敗" + err.message)
                return@getImage
            }
            holder.icon.setImageBitmap(image)
        }
        // The switch follows the activation state of the applet from ObdanexTriggerUtil, not of
        // the list item.
        holder.switchBtn.setOnCheckedChangeListener(null)
        // An active applet whose runtime permissions are missing is deactivated here, and its
        // switch is unchecked once that succeeds. One that still has them registers its row as the
        // holder for its executor.
        if (applet.isActivated) {
            holder.switchBtn.isChecked = true
            //通知対象の権限を判断
            if (iiidea.triggerBlockMetadata.executor == "W770IncomingCallTriggerExecutor") {
                // Calls need both READ_PHONE_STATE and READ_CALL_LOG; missing either one leads to
                // deactivation.
                if(!(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)){
                    ObdanexSDKManager.deactivate(iiidea){ suc: Boolean, err: Exception? ->
                        if(suc) holder.switchBtn.isChecked = false
                    }
                } else{
                    Logger.d("callHolderセット${RecyclerViewUtil.getName(iiidea)}")
                    callHolder = holder
                }
            }
            if(iiidea.triggerBlockMetadata.executor == "W770ReceiveSMSTriggerExecutor"){
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED){
                    ObdanexSDKManager.deactivate(iiidea){ suc: Boolean, err: Exception? ->
                        if(suc) holder.switchBtn.isChecked = false
                    }
                } else{
                    Logger.d("smsHolderセット${RecyclerViewUtil.getName(iiidea)}")
                    smsHolder = holder
                }
            }
            // Gmail and Twitter rows get no permission check here.
            if(iiidea.triggerBlockMetadata.executor == "W770ReceiveGmailTriggerExecutor"){
                Logger.d("gmailHolderセット${RecyclerViewUtil.getName(iiidea)}")
                gmailHolder = holder
            }
            if(iiidea.triggerBlockMetadata.executor == "W770TwitterNotifyTriggerExecutor"){
                Logger.d("twitterHolderセット${RecyclerViewUtil.getName(iiidea)}")
                twitterHolder = holder
            }
        } else {
            holder.switchBtn.isChecked = false
        }

        // Attached only after isChecked has been set, so the state set during binding does not run
        // this listener.
        holder.switchBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            //iiideaが一つでも操作中ならば他の操作は出来ないようにする。
            val scroll_state = WatchAppApplication.scroll_state
            //スクロール中ならば他の操作は出来ないようにする。
            if (scroll_state) return@setOnCheckedChangeListener
            //アプレットのタップ連続防止
            if (executeFlag) return@setOnCheckedChangeListener
            // Blocks re-entry. Setting isChecked in the branches below fires this listener again,
            // and those nested calls return at the executeFlag check because the flag is still
            // true.
            executeFlag = true
            holder.switchBtn.isEnabled = false
            if (isChecked) {
                //上限チェック
                val maxiiidea = RecyclerViewUtil.isLimit(holder,context, itemList)
                // Limit reached. The switch is reverted while executeFlag is still true, so the
                // nested listener call returns early; only then is the row unlocked.
                if(maxiiidea){
                    holder.switchBtn.isChecked = false
                    executeFlag = false
                    holder.switchBtn.isEnabled = true
                    return@setOnCheckedChangeListener
                }

                // On false, canActivate has either shown the conflict dialog, whose buttons unlock
                // the row, or asked for permissions and unlocked the row itself.
                if (!canActivate(holder, iiidea)) return@setOnCheckedChangeListener
                holder.switchBtn.isChecked = true
                RecyclerViewUtil.checkPreferences(iiidea)
                // The list item's applet already reports itself active, so nothing is sent and the
                // row is only unlocked.
                if (iiidea.isActivated) {
                    executeFlag = false
                    holder.switchBtn.isEnabled = true
                    return@setOnCheckedChangeListener
                }

                //アクティベート
                ObdanexSDKManager.activate(activity, iiidea) { suc: Boolean, err: ERError? ->
                    if(suc) {//成功処理
                        setHolder(iiidea, holder)
                        executeFlag = false
                        holder.switchBtn.isEnabled = true
                    } else { //失敗処理
                        Logger.d("アクティベートに失敗しました iiidea名 ${RecyclerViewUtil.getName(iiidea)} エラーコード $err")
                        // Unchecking before clearing executeFlag keeps this revert from starting a
                        // deactivate.
                        holder.switchBtn.isChecked = false
                        executeFlag = false
                        holder.switchBtn.isEnabled = true
                        //個人情報エラーの場合、個人情報登録ページへ遷移
                        if (err?.erErrorCode == ERError.ERErrorCode.ER_ERROR_CODE_PERSONAL_INFO_ERROR) {
                            Logger.d("ER_ERROR_CODE_PERSONAL_INFO_ERROR")
                            val id = iiidea.id
                            RecyclerViewUtil.setPersonalInfoLink(id, context, activity)
                        }
                    }
                }
            } else {
                //デアクティベート
                ObdanexSDKManager.deactivate(iiidea) { suc: Boolean, err: Exception? ->
                    if(suc) {
                        holder.switchBtn.isChecked = false
                        // After the user declines the conflict dialog, the dialog's unchecking of
                        // the switch lands here with an applet that was never activated, so the
                        // flag is consumed and the executor holder is left alone. Example: "No"
                        // clears executeFlag, sets conflictFlag and unchecks. This branch then
                        // runs deactivate, and on success conflictFlag becomes false.
                        if(conflictFlag){
                            conflictFlag = false
                        }else{
                            resetHolder(iiidea)
                        }
                        executeFlag = false
                        holder.switchBtn.isEnabled = true
                    } else {
                        // On failure after a declined dialog the switch stays off; otherwise it
                        // goes back on, since the applet is still active.
                        if(conflictFlag){
                            conflictFlag = false
                        }else{
                            holder.switchBtn.isChecked = true
                        }
                        executeFlag = false
                        holder.switchBtn.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Returns true only when no conflicting applet is active and the needed permissions are
     * granted. Each false path either shows the dialog or hands the missing permission to
     * onPermissionsItemClickListener.
     */
    private fun canActivate(holder: NotificationViewHolder, iiidea: ERApplet): Boolean {
        //通知Executorに該当すれば二重チェック
        //二重チェック
        if(checkBlackList(iiidea)) {
            //通知executorのみ、ダブルチェック
            if (checkIiideaEnabled(iiidea.triggerBlockMetadata.executor)) {
                //ダイアログチェック
                iiideaChooseDialog(holder, iiidea)
                //アクティベートチェック失敗
                return false
            }
        }

        //通知iiideaにより通知に関する権限をチェック
        val request = ArrayList<String>()
        // One permission is requested per call. Example: a call applet missing both
        // READ_PHONE_STATE and READ_CALL_LOG first requests only READ_PHONE_STATE; READ_CALL_LOG
        // is asked for on a later toggle.
        if(iiidea.triggerBlockMetadata.executor == "W770ReceiveSMSTriggerExecutor"){
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED){
                request.add(Manifest.permission.RECEIVE_SMS)
                RecyclerViewUtil.checkPreferences(iiidea)
                onPermissionsItemClickListener.onPermissionsItemClick(iiidea, request)
                executeFlag = false
                holder.switchBtn.isEnabled = true
                return false
            }
        }else if(iiidea.triggerBlockMetadata.executor == "W770IncomingCallTriggerExecutor"){
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                request.add(Manifest.permission.READ_PHONE_STATE)
                RecyclerViewUtil.checkPreferences(iiidea)
                onPermissionsItemClickListener.onPermissionsItemClick(iiidea, request)
                executeFlag = false
                holder.switchBtn.isEnabled = true
                return false
            }
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED){
                request.add(Manifest.permission.READ_CALL_LOG)
                RecyclerViewUtil.checkPreferences(iiidea)
                onPermissionsItemClickListener.onPermissionsItemClick(iiidea, request)
                executeFlag = false
                holder.switchBtn.isEnabled = true
                return false
            }
        }
        return true
    }

    /**
     * True when the executor matches the str of any iiideaNotification entry; only these executors
     * go through the single-active conflict check.
     */
    private fun checkBlackList(iiidea: ERApplet): Boolean{
        enumValues<iiideaNotification>().forEach {
            if(iiidea.triggerBlockMetadata.executor == it.str) return true
        }

        return false
    }

    // 通知メディア single-media
    private fun checkIiideaEnabled(executor: String): Boolean {
        // Searches the app-wide notifyList, not itemList, for an active applet with the same
        // executor; the first match becomes the conflict.
        WatchAppApplication.notifyList.forEachIndexed { index, iiidea ->
            if (iiidea.triggerBlockMetadata.executor == executor) {
                if (iiidea.isActivated) {
                    // The row is looked up in this adapter's own list, whose row 0 is the header.
                    // The result is null when that row has no bound view, and this needs the
                    // adapter to be attached, or the !! throws.
                    conflictHolder = mRecyclerView!!.findViewHolderForAdapterPosition(itemList.indexOfFirst { it.iiidea === iiidea })
                    conflictIiidea = iiidea
                    return true
                }
            }
        }
        return false
    }

    private fun iiideaChooseDialog(holder: NotificationViewHolder, iiidea: ERApplet) {
        // The message is built from conflictIiidea's name, so checkIiideaEnabled must have set it.
        val textMsg = String.format(context.getString(R.string.msg_000040), RecyclerViewUtil.getName(conflictIiidea))
        // 通知コンフリクト
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage(textMsg)
        builder.setCancelable(false) // dialogの外をtouchしても終了しないようにする
        builder.setPositiveButton(R.string.yes) { _, _ ->
            RecyclerViewUtil.checkPreferences(iiidea)
            // The new applet is activated first. The old one is deactivated only after that
            // succeeds, so a failed activation leaves the old one active.
            ObdanexSDKManager.activate(activity, iiidea) { suc: Boolean, err: ERError? ->
                if (!suc) {//失敗処理
                    Logger.d("アクティベートに失敗しました$err")
                    holder.switchBtn.isChecked = false
                    executeFlag = false
                    holder.switchBtn.isEnabled = true
                    return@activate
                } else {//成功処理
                    holder.switchBtn.isChecked = true
                    Logger.d("アクティベートに成功しました iiidea名 ${RecyclerViewUtil.getName(iiidea)}")
                    //デアクティベート
                    ObdanexSDKManager.deactivate(conflictIiidea) { suc: Boolean, err: Exception? ->
                        if (!suc) {//失敗処理
                            Logger.d("ディアクティベートに失敗しました$err")
                            return@deactivate
                        }else{
                            //リフレッシュ
                            onRefreshListListener.onRefreshList()
                        }
                    }
                    //お知らせスイッチも連動デアクティベート
                    if (conflictHolder != null) {

                        // conflictIiidea shares the new applet's executor, so the matching holder
                        // still points at the old row here. Unchecking it fires that row's
                        // listener, which returns early because executeFlag is still true.
                        // setHolder below then points the holder at the new row.
                        when(conflictIiidea.triggerBlockMetadata.executor){
                            "W770IncomingCallTriggerExecutor" ->
                                callHolder?.itemView?.findViewById<Switch>(R.id.item_enable_btn)?.isChecked = false
                            "W770ReceiveSMSTriggerExecutor" ->
                                smsHolder?.itemView?.findViewById<Switch>(R.id.item_enable_btn)?.isChecked = false
                            "W770ReceiveGmailTriggerExecutor" ->
                                gmailHolder?.itemView?.findViewById<Switch>(R.id.item_enable_btn)?.isChecked = false
                            "W770TwitterNotifyTriggerExecutor" ->
                                twitterHolder?.itemView?.findViewById<Switch>(R.id.item_enable_btn)?.isChecked = false
                        }
                    }
                    //Holder設定
                    setHolder(iiidea, holder)
                    executeFlag = false
                    holder.switchBtn.isEnabled = true
                }
            }
        }
        // Unchecking here fires the listener with executeFlag already cleared. That starts a
        // deactivate which conflictFlag marks as coming from this dialog.
        builder.setNegativeButton(R.string.no) { _, _ ->
            executeFlag = false
            conflictFlag = true
            holder.switchBtn.isChecked = false
            holder.switchBtn.isEnabled = true
        }
        builder.show()
    }

    // お知らせのホルダーによる処理
    internal fun setHolder(iiidea: ERApplet, holder: NotificationViewHolder) {
        if(iiidea.triggerBlockMetadata.executor == "W770IncomingCallTriggerExecutor"){
            callHolder = holder
        } else if(iiidea.triggerBlockMetadata.executor == "W770ReceiveSMSTriggerExecutor"){
            smsHolder = holder
        } else if(iiidea.triggerBlockMetadata.executor == "W770ReceiveGmailTriggerExecutor"){
            gmailHolder = holder
            SharedPrefs.storeNotificationGmail(context, true)
        } else if(iiidea.triggerBlockMetadata.executor == "W770TwitterNotifyTriggerExecutor") {
            twitterHolder = holder
        }
    }

    /**
     * Counterpart of setHolder: clears the executor's holder, and for Gmail stores that Gmail
     * notifications are off.
     */
    internal fun resetHolder(iiidea: ERApplet) {
        if(iiidea.triggerBlockMetadata.executor == "W770IncomingCallTriggerExecutor"){
            callHolder = null
        } else if(iiidea.triggerBlockMetadata.executor == "W770ReceiveSMSTriggerExecutor"){
            smsHolder = null
        } else if(iiidea.triggerBlockMetadata.executor == "W770ReceiveGmailTriggerExecutor"){
            gmailHolder = null
            SharedPrefs.storeNotificationGmail(context, false)
        } else if(iiidea.triggerBlockMetadata.executor == "W770TwitterNotifyTriggerExecutor") {
            twitterHolder = null
        }
    }

}

/*
 * Routes watch, phone and timer events to activated applets and keeps three applet lists
 * (notification, button/crown trigger, automation) in step with id order lists saved in
 * SharedPrefs. The getTriggerList functions order freshly obtained applets by the saved ids and
 * append unknown ones, optionally posting a phone notification for each, then save the new order
 * back. The sort functions reorder the lists held in WatchAppApplication and drop applets missing
 * from the saved order. The execute functions share one gate: SDK authenticated, list present,
 * applet activated, BLE not updating, pairing not enabled and smartphone search not shown. When
 * the gate passes they mark the applet running and broadcast an intent carrying its id under
 * "identifier". The crown functions also write MTSS commands to the watch, and `message` is set
 * inside sort before any notification text is formatted.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.obdanex.sdk.ersdk.ERApplet
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.obdanex.ided.IDedAppNotifyManager
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import org.json.JSONException
import java.util.Calendar
import java.util.TimeZone

/**
 * Holds no applet list itself; the lists it reads and replaces are fields of WatchAppApplication,
 * and the order lists live in SharedPrefs.
 */
object ObdanexTriggerUtil {
    /**
     * Assigned only in sort, from its kind argument, and read only there when formatting
     * notification texts, so the when block must run before any format call.
     */
    private lateinit var message: String

    // 実行リスト保存
    fun saveList(list: List<iiideaData>): ArrayList<String> {
        // Builds the id strings in list order and returns them without storing them; saving is
        // left to the caller.
        val tempStr = ArrayList<String>()
        var i = 0
        for (data in list) {
            // Entries whose iiidea is null are skipped before i is incremented, so logged numbers
            // stay consecutive, e.g. [A, null, B] yields ["A","B"] logged as No.0 and No.1.
            val applet = data.iiidea ?: continue
            val rscId = applet.getId()
            Logger.d("Iiidea実行No." + i + "： 【" + rscId + "】 " + applet.applet.title.get())
            // リスト保存
            tempStr.add(applet.getId().toString())
            i++
        }
        return tempStr
    }

    /**
     * Converts applets to their id strings in the same order, logging each with index and title;
     * the three getTriggerList functions save this result as the new stored order.
     */
    private fun setIiideaList(iiideaList: List<ERApplet>): ArrayList<String> {
        val tempStr = ArrayList<String>()
        for ((i, data) in iiideaList.withIndex()) {
            Logger.d("Iiidea実行No." + i + "： 【" + data.getId() + "】 " + data.applet.title.get())
            // リスト保存
            tempStr.add(data.getId().toString())
        }
        return tempStr
    }

    // Watch用通知
    fun getTriggerListNotificationIiidea(applets: List<ERApplet>, context: Context): List<ERApplet> {
        // Orders the applets by the saved notification order, then overwrites that order with the
        // result, so ids no longer present disappear from the saved list and new applets are
        // appended at its end.
        val order = SharedPrefs.getIiideaNotificationOrderList(context)
        val tempList: List<ERApplet> = sort(order, applets, context, "notify")
        val tempStr = setIiideaList(tempList)
        SharedPrefs.storeIiideaNotificationOrderList(context, tempStr)
        return tempList
    }

    // ボタン
    fun getTriggerListButtonIiidea(applets: List<ERApplet>, context: Context): List<ERApplet> {
        // Same flow as the notification list, using the trigger order list and the "trigger"
        // message.
        val order = SharedPrefs.getIiideaTriggerOrderList(context)
        val tempList: List<ERApplet> = sort(order, applets, context, "trigger")
        val tempStr = setIiideaList(tempList)
        SharedPrefs.storeIiideaTriggerOrderList(context, tempStr)
        return tempList
    }

    // 自動化系
    fun getTriggerListAutomationIiidea(applets: List<ERApplet>, context: Context): List<ERApplet> {
        // Same flow again, using the automation order list and the "auto" message.
        val order = SharedPrefs.getIiideaAutomationOrderList(context)
        val tempList: List<ERApplet> = sort(order, applets, context, "auto")
        val tempStr = setIiideaList(tempList)
        SharedPrefs.storeIiideaAutomationOrderList(context, tempStr)
        return tempList
    }

    // データを指定した順番に並び替える
    private fun sort(order: List<String>, datalist: List<ERApplet>, context: Context, kind: String): List<ERApplet> {
        // Result follows the saved order: the outer loop walks order and, for each id, scans all
        // of datalist, so an id stored twice adds its applet twice. Work is order.size ×
        // datalist.size comparisons.
        val tempList = ArrayList<ERApplet>()
        // A separate copy collects applets not named in order; datalist itself is never modified,
        // so removing matches here does not disturb the inner loop.
        val srcList = ArrayList(datalist)
        for (orderName in order) {
            for (data in datalist ) {
                if ((orderName == data.getId().toString())) {
                    // remove takes out the first equal element of the copy; what is left
                    // afterwards keeps the original datalist order.
                    srcList.remove(data)
                    tempList.add(data)
                }
            }
        }
        // Only "trigger", "notify" and "auto" assign the template, and those are the three values
        // the callers in this object pass.
        when (kind) {
            "trigger" -> message = context.getString(R.string.msg_000038)
            "notify" -> message = context.getString(R.string.msg_000037)
            "auto" -> message = context.getString(R.string.msg_000039)
        }
        // 順番リストにないiiideaは通知した上で末尾に追加する
        if (!srcList.isEmpty()) {
            // Example: order ["B","A"] with datalist [A,B,C] leaves srcList = [C], so C may be
            // announced here and the result is [B,A,C]. Posting depends on the saved flag; the
            // append below happens either way.
            if (SharedPrefs.getIiideaDownNtfNeed(context)) {

                for (data in srcList ) {
                    // The manager and channel are fetched and created again on every pass;
                    // re-creating a channel with an existing id does not add a second channel.
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val channel = NotificationChannel("id", "iiidea通知", NotificationManager.IMPORTANCE_HIGH)
                    manager.createNotificationChannel(channel)
                    // message is a format string whose placeholder receives the applet title.
                    val text = String.format(message, data.applet.title.get())
                    val builder = NotificationCompat.Builder(context, "id")
                        .setSmallIcon(R.mipmap.ic_notify)
                        .setContentTitle(context.getString(R.string.w770_app_name))
                        .setShowWhen(false)
                        .setContentText(text)
                    // BigTextStyle shows the full text when the notification is expanded, while
                    // setContentText covers the collapsed view.
                    var style = NotificationCompat.BigTextStyle(builder)
                    style = style.bigText(text)
                    // The notification id is uptime in milliseconds truncated to Int, so posts
                    // made at different milliseconds get separate ids.
                    manager.notify(SystemClock.uptimeMillis().toInt(), style.build())
                }
            }
            // Unlisted applets always go last, whether or not a notification was posted.
            tempList.addAll(srcList)
        }
        return tempList
    }

    /**
     * Linear search of WatchAppApplication.applets; returns the first applet whose id equals
     * appletId, or null when the list is null or nothing matches.
     */
    fun getApplet(appletId: String?): ERApplet? {
        val iiideaList = WatchAppApplication.applets
        if (iiideaList == null)
            return null
        for (data in iiideaList) {
            if (data.getId() == appletId)
                return data
        }
        return null
    }

    /**
     * Same search as getApplet but returns the index of the first match, with -1 for a null list
     * or no match.
     */
    fun getAppletsPosition(appletId: String?): Int {
        val iiideaList = WatchAppApplication.applets
        if (iiideaList == null)
            return -1
        for ((cnt, data) in iiideaList.withIndex()) {
            if (data.getId() == appletId)
                return cnt
        }
        return -1
    }

    // _通知iiideaの並び替え
    fun sortNotificationIiidea(context: Context) {
        // Rebuilds notifyList in saved order while keeping only applets whose id appears in that
        // order; unlike sort, unlisted applets are dropped rather than appended.
        val tempStr = ArrayList<String>()
        val findIiidea = ArrayList<ERApplet>()
        // The outer loop over saved ids fixes the result order; ids with no matching applet add
        // nothing.
        for (orderName in SharedPrefs.getIiideaNotificationOrderList(context)) {
            for (data in WatchAppApplication.notifyList) {
                if ((orderName == data.getId().toString())) {
                    tempStr.add(data.getId().toString())
                    findIiidea.add(data)
                }
            }
        }
        // 通知iiideaを保存
        WatchAppApplication.notifyList = findIiidea
        // The saved order is rewritten with found ids only, so stale ids are pruned.
        SharedPrefs.storeIiideaNotificationOrderList(context, tempStr)
    }

    // ボタントリガーiiideaの並び替え
    fun sortTriggerIiidea(context: Context) {
        // Same rebuild as sortNotificationIiidea, applied to triggerList and the trigger order
        // list.
        val tempStr = ArrayList<String>()
        val findIiidea = ArrayList<ERApplet>()
        for (orderName in SharedPrefs.getIiideaTriggerOrderList(context)) {
            for (data in WatchAppApplication.triggerList) {
                if ((orderName == data.getId().toString())) {
                    tempStr.add(data.getId().toString())
                    findIiidea.add(data)
                }
            }
        }
        // ボタントリガーiiideaを保存
        WatchAppApplication.triggerList = findIiidea
        SharedPrefs.storeIiideaTriggerOrderList(context, tempStr)
    }

    // オートメーションiiideaの並び替え
    fun sortAutomationIiidea(context: Context) {
        // Same rebuild, applied to automationList and the automation order list.
        val tempStr = ArrayList<String>()
        val findIiidea = ArrayList<ERApplet>()
        for (orderName in SharedPrefs.getIiideaAutomationOrderList(context)) {
            for (data in WatchAppApplication.automationList) {
                if ((orderName == data.getId().toString())) {
                    tempStr.add(data.getId().toString())
                    findIiidea.add(data)
                }
            }
        }
        // オートメーションiiideaを保存
        WatchAppApplication.automationList = findIiidea
        SharedPrefs.storeIiideaAutomationOrderList(context, tempStr)
    }

    // ボタントリガーを検索し、実行する
    fun executeButtonTrigger(context: Context): Boolean {
        // Returns true only when a broadcast is sent; it looks for the applet whose id equals
        // ButtonTriggerActive and returns on the first one that passes the gate, so at most one
        // applet fires.
        if (!ObdanexSDKManager.authenticated) {
            return false
        }
        if (WatchAppApplication.triggerList == null) {
            return false
        }
        val iiideaList = WatchAppApplication.triggerList
        for (data in iiideaList) {
            if (data.getId() == WatchAppApplication.ButtonTriggerActive) {
                if (data.isActivated()) {
                    // The watch link must be idle: no update running, pairing not enabled, and the
                    // smartphone search not shown; otherwise the loop continues and the call ends
                    // up returning false.
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        // The running mark is set before the broadcast is sent.
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770riiiver.piececore.intent.action.W770WatchTriggerExecutor")
                        // The extra carries ButtonTriggerActive, which equals the matched applet's
                        // id at this point.
                        intent.putExtra("identifier", WatchAppApplication.ButtonTriggerActive)
                        context.sendBroadcast(intent)
                        return true
                    }
                }
            }
        }
        return false
    }

    // CrownTrigger中のMoveNeedle
    fun executeCrownTriggerMoveNeedle(context: Context) {
        // Under the same gate as executeCrownTrigger, sends cpc0A with second argument 0 and sets
        // isCrownTriggerMoveNeedle, without any broadcast; it does not return after a match, so
        // every matching entry sends the command.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.triggerList == null) {
            return
        }
        val iiideaList = WatchAppApplication.triggerList
        for (data in iiideaList) {
            if (data.getId() == WatchAppApplication.CrownTriggerActive) {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        val cpc0A = CmdMTSS.cpc0A(40, 0, 0, 0, 0, 0)
                        BleGattClientCentral.getInstance(context).writeMTSS(cpc0A)
                        WatchAppApplication.isCrownTriggerMoveNeedle = true
                    }
                }
            }
        }
    }

    // クラウントリガーを検索し、実行する
    fun executeCrownTrigger(context: Context) {
        // Every path that does not fire writes cpc0A with second argument 3 to the watch: not
        // authenticated, no triggerList, or no activated match with an idle link. A successful
        // fire returns before that write.
        if (!ObdanexSDKManager.authenticated) {
            val cpc0A = CmdMTSS.cpc0A(40, 3, 0, 0, 0, 0)
            BleGattClientCentral.getInstance(context).writeMTSS(cpc0A)
            return
        }
        if (WatchAppApplication.triggerList == null) {
            val cpc0A = CmdMTSS.cpc0A(40, 3, 0, 0, 0, 0)
            BleGattClientCentral.getInstance(context).writeMTSS(cpc0A)
            return
        }
        val iiideaList = WatchAppApplication.triggerList
        for (data in iiideaList) {
            if (data.getId() == WatchAppApplication.CrownTriggerActive) {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770riiiver.piececore.intent.action.W770WatchTriggerExecutor")
                        intent.putExtra("identifier", WatchAppApplication.CrownTriggerActive)
                        context.sendBroadcast(intent)
                        // Returning here skips the cpc0A write at the end, so a fired crown
                        // trigger sends only the broadcast.
                        return
                    }
                }
            }
        }
        // Reached when no applet matched CrownTriggerActive, or the match was deactivated or the
        // link was busy.
        val cpc0A = CmdMTSS.cpc0A(40, 3, 0, 0, 0, 0)
        BleGattClientCentral.getInstance(context).writeMTSS(cpc0A)
    }

    // 電話／FaceTimeトリガーiiideaを検索し、実行する
    fun executeTelTrigger(context: Context) {
        // Notification executors select applets by triggerBlockMetadata.executor rather than by a
        // stored id, and they do not stop at the first hit, so each activated applet with that
        // executor fires in one call, each with its own id.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770IncomingCallTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("電話／FaceTimeトリガiiidea実行")
                        WatchAppApplication.setIiideaRunning(data.getId())
                        // This action and the other notification and automation actions use the
                        // w770.piececore prefix, while the button and crown actions use
                        // w770riiiver.piececore.
                        val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770IncomingCallTriggerExecutor")
                        intent.putExtra("identifier", data.getId())
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    // SMS／メッセージ通知トリガーiiideaを検索し、実行する
    fun executeSmsTrigger(context: Context) {
        // Same flow as executeTelTrigger, matching the SMS executor name and broadcasting the
        // action of the same name.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770ReceiveSMSTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("SMS／メッセージ通知トリガiiidea実行")
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770ReceiveSMSTriggerExecutor")
                        intent.putExtra("identifier", data.getId())
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    // Mail通知トリガーiiideaを検索し、実行する
    fun executeMailTrigger(context: Context) {
        // Same flow as executeTelTrigger, with its own executor name and action.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770ReceiveMailTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("Mail通知トリガiiidea実行")
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770ReceiveMailTriggerExecutor")
                        intent.putExtra("identifier", data.getId())
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    // Gmail通知トリガーiiideaを検索し、実行する
    fun executeGmailTrigger(context: Context) {
        // Same flow as executeTelTrigger, with its own executor name and action.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770ReceiveGmailTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("Gmail通知トリガiiidea実行")
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770ReceiveGmailTriggerExecutor")
                        intent.putExtra("identifier", data.getId())
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    // Twitter通知トリガーiiideaを検索し、実行する
    fun executeTwitterTrigger(context: Context) {
        // Same flow as executeTelTrigger, with its own executor name and action.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770TwitterNotifyTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("Twitter通知トリガiiidea実行")
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770TwitterNotifyTriggerExecutor")
                        intent.putExtra("identifier", data.getId())
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    // アプリ通知トリガー（端末側で通知）iiideaを検索し、実行する
    fun executeAppTrigger(context: Context, appId: String) {
        // Besides the executor name, the applet's user preference "appId" must equal the appId
        // argument before it fires.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770AppNotifyTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        var appid: String? = ""
                        // org.json getString throws JSONException when the key is absent; the
                        // catch returns from the whole function, so applets later in notifyList
                        // are not checked in this call.
                        appid = try {
                            data.getTriggerBlockUserPref().getString("appId")
                        } catch (e: JSONException) {
                            Logger.d("JSONエラー$e")
                            return
                        }
                        if (appId == appid) {
                            Logger.d("Twitter通知トリガiiidea実行")
                            WatchAppApplication.setIiideaRunning(data.getId())
                            val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770AppNotifyTriggerExecutor")
                            intent.putExtra("identifier", data.getId())
                            context.sendBroadcast(intent)
                        }
                    }
                }
            }
        }
    }

    // 任意IDアプリ通知（端末上で通知）iiideaを検索し、実行する
    fun executeIDedAppTrigger(context: Context, packageName: String) {
        // The "packageName" preference may list several names; each piece is trimmed and compared
        // exactly with packageName, and each equal piece fires a broadcast, so a name listed twice
        // fires twice.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770IDedAppNotifyTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        try {
                            val tempIds =
                                data.triggerBlockUserPref.getString("packageName")
                            // Splits on slash, comma, equals, ASCII space, full-width space,
                            // question mark and ampersand; e.g. "com.a.app, com.b.app" yields
                            // ["com.a.app", "", "com.b.app"].
                            val splitPackageNames = tempIds?.split("/", ",", "=", " ", "　", "?", "&")?.toTypedArray()
                            if (splitPackageNames != null) {
                                for (splitName in splitPackageNames) {
                                    val trimmedName = splitName.trim()
                                    // Pieces of four characters or fewer, including the empty ones
                                    // left by adjacent separators, are never compared.
                                    if (trimmedName.length > 4) {
                                        if (packageName == trimmedName) {
                                            Logger.d("任意IDアプリ通知トリガiiidea実行")
                                            WatchAppApplication.setIiideaRunning(data.getId())
                                            val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770IDedAppNotifyTriggerExecutor")
                                            intent.putExtra("identifier", data.getId())
                                            context.sendBroadcast(intent)
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            Logger.d("JSONエラー$e")
                        } catch (e: Exception) {
                            Logger.d("エラー$e")
                        }
                    }
                }
            }
        }
    }

    // 任意IDアプリ通知トリガー2iiideaを検索し、実行する
    fun executeIDedAppTrigger2(context: Context, packageName: String) {
        // Candidate package names come from IDedAppNotifyManager keyed by applet id instead of the
        // user preference; each filter entry equal to packageName fires a broadcast.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.notifyList == null) {
            return
        }
        val iiideaList = WatchAppApplication.notifyList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770IDedAppNotifyTriggerExecutor2") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        val iDedAppNotifyManager = IDedAppNotifyManager()
                        val filter: List<String?> = iDedAppNotifyManager.getFilterList(context, data.getId())
                        // An empty filter skips only this applet; continue moves on to the next
                        // entry in notifyList.
                        if (filter.isEmpty()) continue

                        try {
                            for (f in filter) {
                                Logger.d("任意IDアプリ通知トリガ2iiidea実行$f")
                                if ((f == packageName)) {
                                    Logger.d("任意IDアプリ通知トリガ2iiidea実行")
                                    WatchAppApplication.setIiideaRunning(data.getId())
                                    val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770IDedAppNotifyTriggerExecutor2")
                                    intent.putExtra("identifier", data.getId())
                                    context.sendBroadcast(intent)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.d("エラー$e")
                        }
                    }
                }
            }
        }
    }

    // 時差変化トリガーiiideaを検索し、実行する
    fun executeTimezoneChangeTrigger(context: Context) {
        // Scans automationList and fires every activated applet with this executor name, with no
        // further condition.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.automationList == null) {
            return
        }
        val iiideaList = WatchAppApplication.automationList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770TimezoneChangeTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("時差変化トリガiiidea実行")
                        WatchAppApplication.setIiideaRunning(data.getId())
                        val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770TimezoneChangeTriggerExecutor")
                        intent.putExtra("identifier", data.getId())
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
    }

    // 指定時刻トリガーiiideaを検索し、実行する
    fun executeAppointedTimeTTrigger(context: Context) {
        // Compares the preference value with the current local time rounded to the nearest minute,
        // firing each activated applet of this executor whose value matches.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.automationList == null) {
            return
        }

        // 現在時刻取得
        val cal = Calendar.getInstance(TimeZone.getDefault())
        // Seconds of 30 or more count as the next minute: 09:14:45 becomes [9,14+1] = [9,15] and
        // 09:14:29 stays [9,14]. Calendar.add carries into the hour and day, so 23:59:40 becomes
        // [0,0].
        if (cal.get(Calendar.SECOND) >= 30) {
            cal.add(Calendar.MINUTE, 1)
        }
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val min = cal.get(Calendar.MINUTE)
        Logger.d("W770AppointedTimeTriggerExecutor$hour$min")
        // Built without zero padding, e.g. "[9,5]", so the stored value must print exactly like
        // that; an org.json JSONArray of 9 and 5 prints as "[9,5]".
        val now = "[$hour,$min]"
        val iiideaList = WatchAppApplication.automationList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770AppointedTimeTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        Logger.d("指定時刻トリガiiidea実行")
                        try {
                            val jsonObject = data.getTriggerBlockUserPref()
                            var time: Any? = null
                            // Keeps the value of the last key the iterator yields; with no keys
                            // time stays null, prints as "null" and never matches.
                            val iterator = jsonObject.keys()
                            while (iterator.hasNext()) {
                                time = jsonObject[iterator.next()]
                            }
                            if (now == time.toString()) {
                                Logger.d("指定時刻トリガiiidea実行")
                                WatchAppApplication.setIiideaRunning(data.getId())
                                val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770AppointedTimeTriggerExecutor")
                                intent.putExtra("identifier", data.getId())
                                context.sendBroadcast(intent)
                            }
                        } catch (e: JSONException) {
                            Logger.d("JSONエラー$e")
                            break
                        }
                    }
                }
            }
        }
    }

    // リピートタイマートリガーiiideaを検索し、実行する
    fun executeRepeatTimerTrigger(context: Context, executeId: String) {
        // Fires only the activated repeat-timer applet whose id equals executeId; applets with
        // other ids are passed over even when they have this executor.
        if (!ObdanexSDKManager.authenticated) {
            return
        }
        if (WatchAppApplication.automationList == null) {
            return
        }
        val iiideaList = WatchAppApplication.automationList
        for (data in iiideaList) {
            if (data.triggerBlockMetadata.executor == "W770RepeatTimerTriggerExecutor") {
                if (data.isActivated()) {
                    if ((BleGattClientCentral.getInstance(context).isUpdating == false) &&
                        (WatchAppApplication.smartPhoneSearchShown == false) &&
                        (BleGattClientCentral.getInstance(context).pairingEnableFlag == false)) {
                        if (data.getId() == executeId) {
                            Logger.d("リピートタイマートリガiiidea実行")
                            WatchAppApplication.setIiideaRunning(data.getId())
                            val intent = Intent("jp.co.norvazo.cal.w770.piececore.intent.action.W770RepeatTimerTriggerExecutor")
                            intent.putExtra("identifier", data.getId())
                            context.sendBroadcast(intent)
                        }
                    }
                }
            }
        }
    }

    // リピートタイマーのRepeat設定取得
    fun getRepeatTime(id: String): Int {
        // Returns the repeat value as an Int, or -1 when the list is null, the id is not found or
        // the value is not an integer string.
        if (WatchAppApplication.automationList == null) {
            return -1
        }
        val iiideaList = WatchAppApplication.automationList
        for (data in iiideaList) {
            // Matches by id alone, without checking the executor name or activation.
            if (data.getId() == id) {
                try {
                    val jsonObject = data.getTriggerBlockUserPref()
                    var repeat: Any? = null
                    val iterator = jsonObject.keys()
                    while (iterator.hasNext()) {
                        // As in the time trigger, only the value of the last key survives the
                        // loop.
                        repeat = jsonObject[iterator.next()]
                    }
                    // "15" yields 15, while "15.5" or a null value (printed as "null") yield -1.
                    return repeat.toString().toIntOrNull() ?: -1
                } catch (e: JSONException) {
                    Logger.d("JSONエラー$e")
                }
            }
        }
        return -1
    }
}

/*
 * Handles the applet list fetched at startup. On a null list it only logs, re-enables the button
 * and stops the ring animation. Otherwise it stores the list globally and activates the
 * preinstalled applets whose ids the activity lists, adding repeat timers where needed. It then
 * rebuilds the notification, button and automation trigger lists and saves the current user id as
 * the recent login account. Last, it re-enables the button and stops the animation.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import com.obdanex.sdk.ersdk.ERApplet
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

internal class FirstExecCallback(activity:ObdanexMainActivity, isSuccess:Boolean):
    (List<ERApplet>?, Exception?) -> Unit {
    private val activity = activity
    /**
     * When false, the activity is not told about the new list, though the global lists and saved
     * account are still updated.
     */
    private val isSuccess = isSuccess
    override fun invoke(result: List<ERApplet>?, error: Exception?) {
        if (result == null) {
            // A null list is handled the same whether or not an error came with it; only the log
            // text differs.
            if (error != null) {
                Logger.d("[プリイン]getMyAppletsの結果がnull error = $error")
            } else {
                Logger.d("[プリイン]getMyAppletsの結果がnull error = null")
            }
            activity.enabledBtn()
            // The animation stop is posted to crownHandler rather than run directly inside this
            // callback.
            activity.crownHandler.post {
                activity.ringAnimationImageView.stopAnimation()
            }
            return
        }
        WatchAppApplication.applets = result
        // Matching is by id across both lists: with applets A and B and active ids [B], only B is
        // activated and checked for a timer.
        for (applet in WatchAppApplication.applets) {
            activity.mPreinstallActiveIiidea?.let {
                for (activeAppletId in it) {
                    if (applet.id == activeAppletId) {
                        activity.activateIiidea(applet)
                        // A timer entry is added only when the applet's trigger executor is the
                        // repeat timer and the global timer list already exists. It starts at
                        // count 0, and its period is looked up by applet id.
                        if (applet.triggerBlockMetadata.executor == "W770RepeatTimerTriggerExecutor" && WatchAppApplication.activeRepeatTimerList != null) {
                            val watchRepeatTimer = ActiveRepeatTimer()
                            watchRepeatTimer.id = applet.id
                            watchRepeatTimer.countTime = 0
                            watchRepeatTimer.repeatTime =
                                ObdanexTriggerUtil.getRepeatTime(applet.id)
                            WatchAppApplication.activeRepeatTimerList!!.add(watchRepeatTimer)
                        }
                    }
                }
            }
        }

        ObdanexSDKManager.iiideaFilteredList(WatchAppApplication.applets)
        // 通知トリガーブロック一覧を取得
        WatchAppApplication.notifyList = ObdanexTriggerUtil.getTriggerListNotificationIiidea(WatchAppApplication.notifyList, activity)
        WatchAppApplication.triggerList = ObdanexTriggerUtil.getTriggerListButtonIiidea(WatchAppApplication.triggerList, activity)
        WatchAppApplication.automationList = ObdanexTriggerUtil.getTriggerListAutomationIiidea(WatchAppApplication.automationList, activity)
        // The user id read from preferences is stored as the most recent login account once the
        // applets are loaded.
        SharedPrefs.storeRecentLoginAccount(activity, SharedPrefs.getObdanexAcountUserId(activity))
        if (isSuccess) {
            activity.iiideaListUpdated(result)
        }
        activity.enabledBtn()
        activity.crownHandler.post {
            activity.ringAnimationImageView.stopAnimation()
        }
    }
}

/*
 * Reacts to the outcome of activating an applet as the button trigger. On success it marks the
 * applet's trigger preferences as a button trigger, shows the applet's title and icons on the
 * activity's button binding, and saves its name. On failure it shows an error notification naming
 * the applet. It then clears the stored button trigger and resets its display to the not-set
 * state.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.view.View
import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.RecyclerViewUtil
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import java.util.Locale

internal class SearchSettingCallback(button:ERApplet, activity:ObdanexMainActivity):
    (Boolean, ERError?) -> Unit {
    private val button = button
    private val activity = activity

    override fun invoke(result:Boolean, error:ERError?) {
        if (result) {
            // 有効化成功時
            val metadata = button.triggerBlockUserPref ?: button.triggerBlockDefaultPref
            metadata.put("isButtonTrigger", true)
            button.triggerBlockUserPref = metadata

            activity.setDisplayIiidea(button, activity.bindingButton.obdanexTriggerButtonIiideaTitle, activity.bindingButton.obdanexTriggerButtonIiideaIcon)
            activity.bindingButton.obdanexTriggerButtonIiideaIconActivate.visibility = View.VISIBLE
            activity.bindingButton.obdanexTriggerButtonIiideaFrame.visibility = View.VISIBLE
            // The saved name comes from RecyclerViewUtil.getName, so it matches how the applet is
            // named in the lists.
            SharedPrefs.storeIiideaButtonPressTrigger(
                activity,
                RecyclerViewUtil.getName(button)
            )
        } else {
            // エラー時
            val name = button.applet.title[Locale.getDefault()]

            // The message is the generic activation error text followed by the applet name in 「」
            // brackets.
            val notificationMessage = "${
                activity.getString(
                            R.string.activate_error_other
            )
            } 「${name}」"
            activity.notifyActivateError(activity, notificationMessage)

            // Clearing both the in-memory trigger and its stored state to an empty string leaves
            // no button trigger set.
            WatchAppApplication.ButtonTriggerActive = null
            SharedPrefs.storeButtonTriggerState(activity, "")
            activity.bindingButton.obdanexTriggerButtonIiideaTitle.text =
                activity.getString(R.string.setting_obdanex_account_not_set)

            // All three views are hidden, undoing the frame and activate icon shown on success.
            activity.bindingButton.obdanexTriggerButtonIiideaFrame.visibility = View.GONE
            activity.bindingButton.obdanexTriggerButtonIiideaIcon.visibility = View.GONE
            activity.bindingButton.obdanexTriggerButtonIiideaIconActivate.visibility = View.GONE
        }
    }
}

/*
 * Handles the result of trying to activate the crown-trigger applet and updates
 * ObdanexMainActivity's crown section to match. On success it marks the trigger preference with
 * isCrownTrigger and shows the applet's title and icons. On failure it shows an error naming the
 * applet. It also clears both the in-memory and the stored crown-trigger state and hides the
 * section.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.view.View
import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import java.util.Locale

internal class SearchSettingIiideaCallback(
    private val crown: ERApplet, private val activity: ObdanexMainActivity
) : (Boolean, ERError?) -> Unit {

    override fun invoke(isActive: Boolean, error: ERError?) {

        if (isActive) {
            // The user pref is used if it exists, otherwise the default pref. The version with
            // isCrownTrigger=true is written back as the user pref, so a user pref exists
            // afterwards even if only defaults existed before.
            val pref = (crown.getTriggerBlockUserPref()
                ?: crown.getTriggerBlockDefaultPref()).put("isCrownTrigger", true)
            crown.setTriggerBlockUserPref(pref)
            activity.setDisplayIiidea(
                crown,
                activity.bindingCrown.obdanexTriggerCrownIiideaTitle,
                activity.bindingCrown.obdanexTriggerCrownIiideaIcon
            )
            activity.bindingCrown.obdanexTriggerCrownIiideaIconActivate.visibility =
                View.VISIBLE
            activity.bindingCrown.obdanexTriggerCrownIiideaFrame.visibility =
                View.VISIBLE
        } else {
            // The title is looked up for the device's default locale. The message becomes the
            // activate_error_other text followed by " 「title」".
            val targetAppletName = crown.getApplet().getTitle()[Locale.getDefault()]
            val msg =
                activity.getString(R.string.activate_error_other) + " 「" + targetAppletName + "」"
            activity.notifyActivateError(activity, msg)

            //W770起動IIdea削除
            WatchAppApplication.CrownTriggerActive = null
            SharedPrefs.storeCrownTriggerState(activity, "")
            // This reverses the success branch: the title shows the not-set text, and the frame
            // and both icons are hidden.
            activity.bindingCrown.obdanexTriggerCrownIiideaTitle.setText(activity.getString(R.string.setting_obdanex_account_not_set))
            activity.bindingCrown.obdanexTriggerCrownIiideaFrame.visibility = View.GONE
            activity.bindingCrown.obdanexTriggerCrownIiideaIcon.visibility = View.GONE
            activity.bindingCrown.obdanexTriggerCrownIiideaIconActivate.visibility = View.GONE
        }
    }
}

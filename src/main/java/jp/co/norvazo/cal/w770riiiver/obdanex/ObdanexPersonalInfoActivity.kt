/*
 * Shows the SDK's personal-information view for the applet whose id arrives in the "id" extra.
 * Closing the view, allowing the request and pressing Back all leave through back(), which applies
 * the same custom transition.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.os.Bundle
import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERPersonalInformationView
import com.obdanex.sdk.ersdk.ERPersonalInformationViewDelegate
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexPersonalInfoBinding

class ObdanexPersonalInfoActivity : BaseActivity(), ERPersonalInformationViewDelegate {

    private lateinit var binding: ActivityObdanexPersonalInfoBinding

    private lateinit var appletId: String

    private lateinit var personalInfoView: ERPersonalInformationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityObdanexPersonalInfoBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // If the extra is missing, toString() turns the null into the text "null" rather than
        // failing here.
        appletId = intent.getStringExtra("id").toString()
        // When no applet is found, the container stays empty and personalInfoView is never
        // initialised.
        val async = ObdanexTriggerUtil.getApplet(appletId)
        if (async != null) {
            personalInfoView = ERPersonalInformationView(this)
            // Passing this as the delegate routes the view's closeView and personalInfoAllowed
            // calls back to this activity.
            personalInfoView.load(async, this)
            binding.webPersonalInfo.addView(personalInfoView)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    override fun closeView(applet: ERApplet) {
        back()
    }

    override fun personalInfoAllowed(applet: ERApplet) {
        back()
    }

    /**
     * overridePendingTransition called right after finish() sets the animation used for this
     * close.
     */
    private fun back() {
        finish()
        overridePendingTransition(R.anim.activity_obdanex_open_enter_animator, R.anim.activity_obdanex_open_exit_animator)
    }
}

/*
 * Animation listener whose callbacks for one finished cycle and for fade-out do nothing.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView

class InitLoadAnimationListener : RingAnimationImageView.AnimationListener {
    override fun onFinishOnce() {
    }

    override fun onFinishFadeOut() {
    }
}

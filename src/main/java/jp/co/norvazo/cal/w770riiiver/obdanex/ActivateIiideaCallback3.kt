/*
 * Discards the activation result and error; calling it only returns.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import com.obdanex.sdk.ersdk.ERError

internal object ActivateIiideaCallback3 : (Boolean, ERError?) -> Unit {
    override fun invoke(p1: Boolean, p2: ERError?) {
        return
    }
}

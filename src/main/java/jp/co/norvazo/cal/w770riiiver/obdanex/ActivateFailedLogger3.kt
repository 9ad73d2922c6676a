/*
 * Callback for an activation result; on failure it logs a debug line carrying the error.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import com.obdanex.sdk.ersdk.ERError
import jp.co.norvazo.cal.w770riiiver.util.Logger

internal object ActivateFailedLogger3: ((Boolean, ERError?) -> Unit) {
    override fun invoke(success: Boolean, error: ERError?) {
        if (!success)
            // When error is null, the appended text is null.
            Logger.d("activate failed" + error.toString())
    }
}

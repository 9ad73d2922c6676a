/*
 * Passes each activation result and optional SDK error straight on, unchanged, to the completion
 * function given at construction.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import com.obdanex.sdk.ersdk.ERError

internal class ActivateCallback(private val completion:(result:Boolean, error:ERError?)->Unit) :
    (Boolean, ERError?) -> Unit {
    override fun invoke(result: Boolean, error: ERError?) {
        completion(result, error)
    }

}

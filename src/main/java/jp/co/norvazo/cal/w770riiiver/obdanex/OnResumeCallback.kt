/*
 * Completion for a resume step that discards both its result and its error.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

internal object OnResumeCallback : (Boolean, Exception?) -> Unit {
    override fun invoke(p1: Boolean, p2: Exception?) {
        return
    }
}

/*
 * Runs the action by sending one fixed command through W770ActionPieceCoreUtils. It then completes
 * at once with an empty result map and null as the second argument. The applet id, block JSON,
 * preferences and input are all ignored.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context

import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor

import jp.co.norvazo.cal.w770riiiver.util.Logger

import org.json.JSONObject

class W770VibeActionExecutor(val context: Context) : ERActionBlockExecutor {

    private var completion: Completion1<Map<String, Any>>? = null
    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        completion = completion

        Logger.d("アクションピース起動！ W770VibeActionExecutor")
        W770ActionPieceCoreUtils.sendCommand(context, -1, 0, 1)
        // The handler runs synchronously, right after sendCommand returns, and only when one was
        // supplied.
        completionHandler?.accept(mutableMapOf(),null)
    }

    companion object
}

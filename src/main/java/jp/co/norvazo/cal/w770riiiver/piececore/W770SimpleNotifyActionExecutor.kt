/*
 * Forwards three preference values, "handPosition", "ringNumber" and "vibeNumber", unchanged to
 * sendCommand. It then completes with an empty result. inputJson is not read, and a null
 * preferenceJson returns without calling the completion handler.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

//この先はアクションのコネクター
class W770SimpleNotifyActionExecutor (val context: Context): ERActionBlockExecutor{
    companion object{
    }

    private var completion: Completion1<Map<String,Any>>? =null
    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String,Any>>?
    ) {
        completion=completion
        Logger.d("アクションピース起動！ W770SimpleNotifyActionExecutor")
        // Without preferences there is nothing to send, so it returns early.
        preferenceJson ?: run {
            Logger.d("W770SimpleNotifyActionExecutor: preferenceJson is null")
            return
        }

        Logger.d("W770SimpleNotifyActionExecutor preferenceJson: ${preferenceJson}")

        // getInt throws JSONException if any of the three keys is missing, and then no command is
        // sent.
        val handPositionVal:Int = preferenceJson.getInt("handPosition")
        val ringVal: Int = preferenceJson.getInt("ringNumber")
        val vibeVal: Int = preferenceJson.getInt("vibeNumber")

        W770ActionPieceCoreUtils.sendCommand(context, handPositionVal, ringVal, vibeVal)

        completionHandler?.let {

            // An empty map means this action produces no output.
            it.accept(LinkedHashMap(), null)
        }
    }
}

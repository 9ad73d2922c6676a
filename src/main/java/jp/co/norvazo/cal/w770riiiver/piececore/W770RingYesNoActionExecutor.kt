/*
 * Rings the watch with one of two ring values chosen by the boolean "input", then passes that
 * input back. It passes hand position -1 and vibration 0 to sendCommand. A null inputJson or
 * preferenceJson returns early, and the completion handler is then never called.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770RingYesNoActionExecutor (val context: Context): ERActionBlockExecutor{
    companion object{
    }

    private var completion: Completion1<Map<String,Any>>? =null
    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        completion= completion
        Logger.d("アクションピース起動！ W770RingYesNoActionExecutor")
        // Both JSON objects must be present before any command is sent.
        inputJson ?: run {
            Logger.d("W770RingYesNoActionExecutor: inputJson is null")
            return
        }

        preferenceJson ?: run {
            Logger.d("W770RingYesNoActionExecutor: preferenceJson is null")
            return
        }

        Logger.d("W770RingYesNoActionExecutor inputJson: ${inputJson}, preferenceJson: ${preferenceJson}")

        // org.json getBoolean also accepts the strings "true" and "false", and it throws
        // JSONException if the key is missing or holds some other value.
        val isTrue = inputJson.getBoolean("input")

        // For example, true sends ring value 7 and false sends 1.
        val ringVal: Int = when(isTrue){
            true->7
            false->1
        }


        //オフセット未定
        W770ActionPieceCoreUtils.sendCommand(context, -1, ringVal, 0)

        // The output echoes the original input value, keyed by the class name.
        completionHandler?.let {
            it.accept(mutableMapOf<String, Any>(
                "W770RingYesNoActionExecutor" to inputJson.get("input")
            ), null)
        }
    }
}

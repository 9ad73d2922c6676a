/*
 * Selects one of two sets of hand, buzzer and vibe settings from the preference JSON according to
 * the boolean "input" field. It sends the chosen set to the watch through
 * W770ActionPieceCoreUtils.sendCommand, then reports the input value back under the class name as
 * key. When the input or the preferences are null it returns without calling the completion
 * handler.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770ConditionalNotifyBoolActionExecutor(val context: Context) : ERActionBlockExecutor {
    companion object

    private var completion: Completion1<Map<String, Any>>? = null
    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        completion = completion
        Logger.d("アクションピース起動！ W770ConditionalNotifyBoolActionExecutor")
        // Both null checks return before any command is sent, and completionHandler is never
        // called for these requests.
        if (inputJson == null) {
            Logger.d("W770ConditionalNotifyBoolActionExecutor:inputJson is null")
            return
        }
        if (preferenceJson == null) {
            Logger.d("W770ConditionalNotifyBoolActionExecutor: preferenceJson is null")
            return
        }

        Logger.d("W770ConditionalNotifyBoolActionExecutor inputJson: " + inputJson +", preferenceJson: "+ preferenceJson)
        // inputJson {"input":true}
        // preferenceJson {trueHandPosition: 30, trueRingNumber: 2, trueVibeNumber: 2, falseHandPosition: 0, falseRingNumber: 0, falseVibeNumber: 0}

        var condition = inputJson.getBoolean("input")
        // 引数組み立てる
        val handPosition = when (condition) {
            // The true branch reads the keys prefixed "true" and the false branch those prefixed
            // "false"; a missing key makes getInt throw a JSONException.
            true -> {
                preferenceJson.getInt("trueHandPosition")
            }
            false -> {
                preferenceJson.getInt("falseHandPosition")
            }
        }
        val buzzerNumber = when (condition) {
            true -> {
                preferenceJson.getInt("trueRingNumber")
            }
            false -> {
                preferenceJson.getInt("falseRingNumber")
            }
        }
        val vibeNumber = when (condition) {
            true -> {
                preferenceJson.getInt("trueVibeNumber")
            }
            false -> {
                preferenceJson.getInt("falseVibeNumber")
            }
        }

        // With input true and trueHandPosition 30, trueRingNumber 2 and trueVibeNumber 2, the
        // command carries hand 30, vibe pattern 1 and buzzer pattern 1.
        W770ActionPieceCoreUtils.sendCommand(context, handPosition, buzzerNumber, vibeNumber)

        // Echoes the original input value, not the settings that were sent.
        completionHandler?.accept(mutableMapOf(
            "W770ConditionalNotifyBoolActionExecutor" to inputJson.get("input")
        ), null)
    }
}

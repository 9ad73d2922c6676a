/*
 * Action piece that checks an integer input against a configured threshold and drives the watch
 * with one of two preset settings. execute validates both JSON objects and gets a boolean from
 * compare. It uses that boolean to pick the true* or false* hand, ring and vibe values, sends them
 * through W770ActionPieceCoreUtils.sendCommand, then passes the input on.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770ConditionalNotifyNumberActionExecutor(val context: Context) : ERActionBlockExecutor {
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
        Logger.d("アクションピース起動！ W770ConditionalNotifyNumberActionExecutor")

        // Either missing object ends the call after logging only, so no command is sent and the
        // completion handler is not called.
        if (inputJson == null) {
            Logger.d("W770ConditionalNotifyNumberActionExecutor:inputJson is null")
            return
        }
        if (preferenceJson == null) {
            Logger.d("W770ConditionalNotifyNumberActionExecutor: preferenceJson is null")
            return
        }

        Logger.d("W770ConditionalNotifyNumberActionExecutor inputJson: $inputJson, preferenceJson: $preferenceJson")

        // A missing or non-numeric key makes getInt throw JSONException, which is not caught here,
        // so execute exits before any command is sent.
        val result = compare(inputJson, preferenceJson)
        val handPosition: Int = if (result) preferenceJson.getInt("trueHandPosition") else preferenceJson.getInt("falseHandPosition")
        val buzzerPattern: Int = if (result) preferenceJson.getInt("trueRingNumber") else preferenceJson.getInt("falseRingNumber")
        val vibePattern:Int = if (result) preferenceJson.getInt("trueVibeNumber") else preferenceJson.getInt("falseVibeNumber");

        W770ActionPieceCoreUtils.sendCommand(context, handPosition, buzzerPattern, vibePattern)

        if (completionHandler != null) {
            // The unchanged input value is keyed under the class name, so the next piece receives
            // the same number that was tested.
            completionHandler.accept(mutableMapOf("W770ConditionalNotifyNumberActionExecutor" to inputJson.get("input")), null)
        }
    }

    private fun compare(inputJson :JSONObject,preferenceJson :JSONObject): Boolean {
        val input = inputJson.getInt("input")
        val comparison = preferenceJson.getInt("comparison")
        // Example: input 7 with comparison 5 is true for moreThan and moreThanOrE and false
        // otherwise; an unrecognised discriminant yields false, which selects the false* settings.
        return when(preferenceJson.getString("discriminant")) {
            "moreThan" -> input > comparison
            "equal" -> input == comparison
            "lessThan" -> input  < comparison
            "moreThanOrE" -> input >= comparison
            "lessThanOrE" -> input <= comparison
            else -> false
        }
    }


}
